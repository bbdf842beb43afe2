/*
 * Six bordered boxes side by side, backed by a StringBuilder of typed characters. add and remove
 * change the text and the matching box together. The listener gets the whole string when the sixth
 * character arrives.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六位密码输入框：每输入一位点亮一格，输满六位时回调。
 */
public class PayEditText extends LinearLayout {

	public interface OnInputFinishedListener {
		void onInputFinished(String password);
	}

	private static final int COUNT = 6;
	private TextView[] boxes = new TextView[COUNT];
	private StringBuilder password = new StringBuilder();
	private OnInputFinishedListener listener;

	public PayEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < COUNT; i++) {
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			border.setStroke(2, Color.GRAY);
			boxes[i] = new TextView(context);
			boxes[i].setBackgroundDrawable(border);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextColor(Color.BLACK);
			boxes[i].setTextSize(24);
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(4, 4, 4, 4);
			addView(boxes[i], lp);
		}
	}

	public void add(String value) {
		// Input beyond six characters is ignored.
		if (password.length() < COUNT) {
			password.append(value);
			// Marks the box of the newest character; after the third add this is boxes[2].
			boxes[password.length() - 1].setText("●");
			// Fires each time the length reaches six, so a remove followed by an add fires it
			// again.
			if (password.length() == COUNT && listener != null) {
				listener.onInputFinished(password.toString());
			}
		}
	}

	public void remove() {
		if (password.length() > 0) {
			password.deleteCharAt(password.length() - 1);
			// After the delete, the length equals the index of the box to clear: going from 4
			// characters to 3 clears boxes[3].
			boxes[password.length()].setText("");
		}
	}

	public void setOnInputFinishedListener(OnInputFinishedListener listener) {
		this.listener = listener;
	}
}
