/*
 * A LinearLayout fixed to vertical orientation, with no other behaviour.
 */
package com.welderix.balancecar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 竖向菜单容器。
 */
public class VerticalSlidingMenu extends LinearLayout {

	public VerticalSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
