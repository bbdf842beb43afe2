/*
 * A horizontal hue bar. onDraw paints a gradient through the HUES stops. Each press or drag maps
 * the touch x to a hue, passes the fully saturated, full-brightness colour to the listener and
 * marks that spot with a white line. pick carries the marker position from touch handling to
 * drawing.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色条：横向色相条，按下或拖动时回调所选颜色(ARGB)。
 */
public class ColorPickerLayout extends View {

	public interface OnColorChangeListener {
		void doColor(int color);
	}

	/**
	 * Seven evenly spaced stops from red back to red, matching hues 0 to 360 across the width.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
			0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
	private OnColorChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means there has been no touch yet, so no marker is drawn.
	 */
	private float pick = -1;

	public ColorPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The gradient is rebuilt on every draw so it follows the current width.
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// The shader is cleared so the marker line uses plain white.
		paint.setShader(null);
		if (pick >= 0) {
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(6);
			canvas.drawLine(pick, 0, pick, getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Clamped to [0, width], so a drag past either end pins the marker at that edge.
			pick = Math.max(0, Math.min(getWidth(), event.getX()));
			// Width 720 with a touch at x = 360 gives hue 179.5.
			float hue = pick * 359 / getWidth();
			if (listener != null) {
				listener.doColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
			}
			invalidate();
		}
		// Returning true for every event, ACTION_DOWN included, is what keeps the later move
		// events coming.
		return true;
	}
}
