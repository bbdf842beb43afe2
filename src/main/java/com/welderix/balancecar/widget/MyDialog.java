/*
 * A confirmation dialog built from widget_mydialog. The caller sets the message and each button's
 * text and listener. A click only calls the listener, so the listener has to dismiss the dialog
 * itself.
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
 * 确认对话框：一条消息，一个确定按钮和一个取消按钮。对话框不会自己关闭，由调用者dismiss。
 */
public class MyDialog extends Dialog {

	public interface onYesOnclickListener {
		void onYesClick();
	}

	public interface onNoOnclickListener {
		void onNoClick();
	}

	private TextView tv_message;
	private Button btn_yes, btn_no;

	public MyDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_mydialog);
		tv_message = (TextView) findViewById(R.id.widget_message);
		btn_yes = (Button) findViewById(R.id.widget_yes);
		btn_no = (Button) findViewById(R.id.widget_no);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	/**
	 * Each call replaces the earlier click handler on the yes button.
	 */
	public void setYesOnclickListener(String str, final onYesOnclickListener listener) {
		btn_yes.setText(str);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button does nothing and the dialog stays open.
				if (listener != null) {
					listener.onYesClick();
				}
			}
		});
	}

	/**
	 * Each call replaces the earlier click handler on the no button.
	 */
	public void setNoOnclickListener(String str, final onNoOnclickListener listener) {
		btn_no.setText(str);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNoClick();
				}
			}
		});
	}
}
