/*
 * A joystick. Each touch event takes the finger's offset from the centre, clamps it to the circle
 * radius and stores it in dx and dy for onDraw. It then reports the clamped position in view
 * coordinates: onStart on press, angle on each move, onFinish on release or cancel. Release puts
 * the knob back at the centre.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆：按下、拖动、抬起时回调摇杆位置。x,y是在控件内的坐标，限制在外圈之内(0..宽,0..高)。
 */
public class RockerView extends View {

	public interface OnAngleChangeListener {
		void onStart(int x, int y);

		void angle(double angle, int x, int y, int rockerWidth, int rockerHeight);

		void onFinish(int x, int y);
	}

	private OnAngleChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 摇杆相对圆心的偏移
	private float dx, dy;

	public RockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAngleChangeListener(OnAngleChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * The measured size, valid only once the view has been measured.
	 */
	public int getmesureWidth() {
		return getMeasuredWidth();
	}

	public int getmesureHeight() {
		return getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The outer radius is the smaller half-dimension, so the circle fits in a non-square view.
		float r = Math.min(cx, cy);
		float knob = r / 3;
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.DKGRAY);
		// Scaling the offset by (r - knob) / r keeps the knob inside the outer circle even at full
		// deflection.
		canvas.drawCircle(cx + dx * (r - knob) / r, cy + dy * (r - knob) / r, knob, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		dx = event.getX() - cx;
		dy = event.getY() - cy;
		double d = Math.sqrt(dx * dx + dy * dy);
		// An offset outside the circle is scaled back onto it. In a 200x200 view a touch at (250,
		// 100) gives dx 150, which is scaled to 100 and reported as x 200, y 100.
		if (d > r) {
			dx = (float) (dx * r / d);
			dy = (float) (dy * r / d);
		}
		int x = Math.round(cx + dx);
		int y = Math.round(cy + dy);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStart(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (listener != null) {
				// atan2 works in screen coordinates, where y grows downward: 0 is right, 90 is
				// straight down and -90 is straight up.
				listener.angle(Math.toDegrees(Math.atan2(dy, dx)), x, y, getWidth(), getHeight());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// x and y were computed before this reset, so onFinish gets the point where the finger
			// lifted while the knob is drawn back at the centre.
			dx = 0;
			dy = 0;
			if (listener != null) {
				listener.onFinish(x, y);
			}
			break;
		}
		invalidate();
		// Returning true keeps the view receiving events after ACTION_DOWN.
		return true;
	}
}
