/*
 * Exercises the app's own widgets in a plain Robolectric Activity: Keyboard feeding PayEditText,
 * RockerView's touch callbacks, and the click wiring of MyDialog and ActionSheetDialog. Every
 * listener appends to the shared calls list, and the tests compare its string form, so the order
 * of the callbacks is checked too. The Application named in @Config keeps the manifest's own
 * Application class from being created, and setUp builds a fresh Activity for each test.
 */
package com.welderix.balancecar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welderix.balancecar.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

	private Activity activity;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The PIN dialog as MainActivity/SettingActivity wire it: keys 0-8 and 10 add, 9 removes. */
	@Test
	public void keyboardFillsPayEditTextAndFinishesAtSix() {
		final Keyboard keyboard = new Keyboard(activity, null);
		final PayEditText payEditText = new PayEditText(activity, null);
		keyboard.setKeyboardKeys(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成" });
		keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
			@Override
			public void onKeyClick(int position, String value) {
				// Position 11, the last key, matches neither branch, so it neither adds a
				// character nor ends input.
				if (position < 11 && position != 9) {
					payEditText.add(value);
				} else if (position == 9) {
					payEditText.remove();
				}
			}
		});
		payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
			@Override
			public void onInputFinished(String password) {
				calls.add(password);
			}
		});
		// Trace: 1, 2, 3, delete, 4, 5, 6 and the last key leave 12456, which is five digits, so
		// nothing fires yet; the 0 at position 10 then makes six digits and fires 124560.
		for (int position : new int[] { 0, 1, 2, 9, 3, 4, 5, 11 }) {
			key(keyboard, position).performClick();
		}
		assertTrue(calls.isEmpty());
		key(keyboard, 10).performClick();
		key(keyboard, 8).performClick(); // full: ignored
		assertEquals("[124560]", calls.toString());
		// Deleting the 0 frees a place, so the 9 completes six digits again and the listener fires
		// a second time.
		key(keyboard, 9).performClick();
		key(keyboard, 8).performClick();
		assertEquals("[124560, 124569]", calls.toString());
	}

	private static View key(Keyboard keyboard, int position) {
		// Relies on Keyboard's children being rows of three keys, so position 10 is row 3, column
		// 1.
		return ((ViewGroup) keyboard.getChildAt(position / 3)).getChildAt(position % 3);
	}

	/** CarControlActivity scales x,y by getmesureWidth()/getmesureHeight(): they stay in the view. */
	@Test
	public void rockerReportsStartAngleFinishInsideTheView() {
		RockerView rocker = new RockerView(activity, null);
		rocker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		rocker.layout(0, 0, 200, 200);
		rocker.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
			public void onStart(int x, int y) {
				calls.add("start " + x + "," + y);
			}

			public void angle(double angle, int x, int y, int rockerWidth, int rockerHeight) {
				calls.add("angle " + Math.round(angle) + " " + x + "," + y);
			}

			public void onFinish(int x, int y) {
				calls.add("finish " + x + "," + y);
			}
		});
		// On this 200 by 200 view the drag to y -300 must come back as 100,0 with angle -90, the
		// move to 150,100 as angle 0, and the release at x 500 as 200,100, so points outside the
		// view are reported on its edge.
		touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
		touch(rocker, MotionEvent.ACTION_MOVE, 100, -300);
		touch(rocker, MotionEvent.ACTION_MOVE, 150, 100);
		touch(rocker, MotionEvent.ACTION_UP, 500, 100);
		assertEquals("[start 100,100, angle -90 100,0, angle 0 150,100, finish 200,100]", calls.toString());
		assertEquals(200, rocker.getmesureWidth());
		assertEquals(200, rocker.getmesureHeight());
	}

	private static void touch(View view, int action, float x, float y) {
		// obtain takes the event from MotionEvent's recycle pool, so it is handed back as soon as
		// dispatch returns.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void myDialogButtonsCallTheirListenersAndLeaveDismissToTheCaller() {
		MyDialog dialog = new MyDialog(activity);
		dialog.setMessage("?");
		dialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				calls.add("yes");
			}
		});
		dialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				calls.add("no");
			}
		});
		// Both buttons are clicked on the same shown dialog, and it must still be showing
		// afterwards, so closing it is up to the listeners.
		dialog.show();
		dialog.findViewById(R.id.widget_yes).performClick();
		dialog.findViewById(R.id.widget_no).performClick();
		assertEquals("[yes, no]", calls.toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void actionSheetItemsAreNumberedFromOneAndCloseTheSheet() {
		ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				calls.add("" + which);
			}
		};
		ActionSheetDialog sheet = new ActionSheetDialog(activity);
		sheet.builder().setTitle("t").setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("a", ActionSheetDialog.SheetItemColor.Gray, listener)
				.addSheetItem("b", ActionSheetDialog.SheetItemColor.Blue, listener)
				.show();
		// The builder makes its own Dialog, so the test takes the latest one Robolectric recorded
		// as shown; the child at index 1 under widget_items must report which 2 and close that
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.widget_items)).getChildAt(1).performClick();
		assertEquals("[2]", calls.toString());
		assertFalse(dialog.isShowing());
	}
}
