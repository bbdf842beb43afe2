/*
 * Lays out buttons from a string array three to a row, and tells the listener the tapped key's
 * index and text.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 密码软键盘：每行3个按键，点击回调按键的位置和内容。
 */
public class Keyboard extends LinearLayout {

	public interface OnClickKeyboardListener {
		void onKeyClick(int position, String value);
	}

	private OnClickKeyboardListener listener;

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setKeyboardKeys(final String[] keys) {
		// Each call replaces all earlier keys.
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			// A new row starts at indices 0, 3, 6 and so on; 10 keys give four rows, and the last
			// row holds one key.
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// Copied to a final local so each click handler keeps its own index.
			final int position = i;
			Button key = new Button(getContext());
			key.setText(keys[i]);
			key.setTextSize(22);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onKeyClick(position, keys[position]);
					}
				}
			});
			// Zero width with weight 1 splits a row evenly among its keys; a lone key fills its
			// row.
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnClickKeyboardListener(OnClickKeyboardListener listener) {
		this.listener = listener;
	}
}
