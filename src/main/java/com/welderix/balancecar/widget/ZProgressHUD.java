/*
 * A waiting dialog built from widget_hud, showing a message and a spinner the caller can hide. It
 * is shown and closed through the inherited Dialog methods.
 */
package com.welderix.balancecar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welderix.balancecar.R;

/**
 * 等待框：转圈和一条消息。
 */
public class ZProgressHUD extends Dialog {

	private TextView tv_message;
	private View spinner;

	public ZProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_hud);
		tv_message = (TextView) findViewById(R.id.widget_message);
		spinner = findViewById(R.id.widget_spinner);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	/** 0: 只有消息；其他: 显示转圈 */
	public void setSpinnerType(int type) {
		// Any nonzero type shows the spinner; 0 hides it with GONE so it takes no space.
		spinner.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
	}
}
