/*
 * A single-button variant that reuses MyDialog's layout with the widget_no button hidden. Its
 * listener has to dismiss the dialog itself.
 */
package com.welderix.balancecar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welderix.balancecar.R;

/**
 * 提示对话框：一条消息和一个按钮。对话框不会自己关闭，由调用者dismiss。
 */
public class MyDialog_single extends Dialog {

	public interface onYesOnclickListener {
		void onYesClick();
	}

	private TextView tv_message;
	private Button btn_yes;

	public MyDialog_single(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_mydialog);
		tv_message = (TextView) findViewById(R.id.widget_message);
		btn_yes = (Button) findViewById(R.id.widget_yes);
		// GONE rather than INVISIBLE, so the hidden button takes up no room.
		findViewById(R.id.widget_no).setVisibility(View.GONE);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setYesOnclickListener(String str, final onYesOnclickListener listener) {
		btn_yes.setText(str);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the click does nothing and the dialog stays open.
				if (listener != null) {
					listener.onYesClick();
				}
			}
		});
	}
}
