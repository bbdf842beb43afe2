/*
 * Draws a static dial: a 270-degree arc and eleven ticks, sized from the view's smaller dimension.
 * Nothing in it reacts to input.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仪表盘表盘：270度的圆弧和刻度。
 */
public class carSpeedView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public carSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Kept at 90% of the half-size so the stroke is not cut off at the edges.
		float r = Math.min(cx, cy) * 0.9f;
		paint.setStrokeWidth(r / 20);
		// Canvas angles run clockwise from 3 o'clock, so the arc starts at 135 (lower left) and
		// runs over the top to 405, which is 45 (lower right).
		canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 135, 270, false, paint);
		// Eleven ticks 27 degrees apart cover the same 270 degrees with both ends included: 135 +
		// 27 * 10 = 405.
		for (int i = 0; i <= 10; i++) {
			double a = Math.toRadians(135 + 27 * i);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			canvas.drawLine(cx + cos * r * 0.85f, cy + sin * r * 0.85f, cx + cos * r, cy + sin * r, paint);
		}
	}
}
