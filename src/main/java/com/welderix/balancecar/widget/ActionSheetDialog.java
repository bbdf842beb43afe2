/*
 * Builds a list dialog anchored to the bottom of the screen, in steps: construct it, call
 * builder() to create the Dialog and look up its views, optionally set the title and cancel
 * behaviour, add items, then call show(). Every setter and show() use the Dialog or the views that
 * builder() creates, so calling them before builder() throws NullPointerException. Items are
 * numbered in the order they are added.
 */
package com.welderix.balancecar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderix.balancecar.R;

/**
 * 底部弹出的选项列表。选项从1开始编号，点击后关闭并回调。
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		/**
		 * ARGB text colours applied to an item's button.
		 */
		Blue(0xFF1565C0), Gray(0xFF424242);

		private int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.widget_actionsheet);
		// Both views are looked up in widget_actionsheet; items go into widget_items.
		txt_title = (TextView) dialog.findViewById(R.id.widget_title);
		lLayout_content = (LinearLayout) dialog.findViewById(R.id.widget_items);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window spans the full width, is as tall as its content and sits at the bottom edge.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The child count before adding plus one, so the first item is 1 and the third is 3. This
		// relies on the content layout holding nothing but items.
		final int index = lLayout_content.getChildCount() + 1;
		Button item = new Button(context, null, android.R.attr.borderlessButtonStyle);
		item.setText(strItem);
		item.setTextSize(18);
		item.setTextColor(color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes first and then the listener runs; with a null listener a tap
				// only closes the sheet.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(index);
				}
			}
		});
		lLayout_content.addView(item, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
