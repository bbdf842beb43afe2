/*
 * A horizontal bar drawn from one progress value set through setProgress: a blue reached segment,
 * the percentage text, then a gray remainder. The view's height comes from its text size.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带数字的进度条(0..100)：已完成部分、百分数、未完成部分。
 */
public class NumberProgressBar extends View {

	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 12 sp to pixels.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height needed is the text height plus the top and bottom padding.
		int h = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		float gap = textWidth / 4;
		float cy = getHeight() / 2f;
		// With width 300 and "50%" measuring 24 px, the gap is 6 and the free length is 300 - 24 -
		// 12 = 264, so reached is 132. The text starts at 138 and the gray line runs from 168 to
		// 300. Values above 100 draw a full bar, but the text still shows the given number.
		float reached = (getWidth() - textWidth - 2 * gap) * Math.min(progress, 100) / 100;
		// The line thickness is a quarter of the view height.
		paint.setStrokeWidth(cy / 2);
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(0, cy, reached, cy, paint);
		// The baseline offset centres the text vertically on cy.
		canvas.drawText(text, reached + gap, cy - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(reached + textWidth + 2 * gap, cy, getWidth(), cy, paint);
	}
}
