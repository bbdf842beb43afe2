/*
 * Stand-in for the phone itself, on Robolectric: it plays the parts of Android that a real phone gives the app
 * (launcher, activity stack and results, the bound Bluetooth service, Bluetooth and GPS switched on, permissions
 * granted) and lets a person's taps, typing and looks be scripted. Used by the start harness (AppStart) and tests.
 */
package standin;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	private static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode = -1;
		boolean stopped;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	/** Intents for other apps (browser, installer, share chooser, settings), in the order the app sent them. */
	public final List<Intent> otherApps = new ArrayList<Intent>();

	/** A phone with Bluetooth and GPS on, the app's permissions granted and its Bluetooth service bindable. */
	public static Phone boot() {
		new File("/sdcard").mkdirs();
		Phone p = new Phone();
		shadowOf(p.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(p.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// animations off, as the phone's developer setting does: the dashboard's needle then moves at once
		try {
			ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
			// a new app process: FileProvider forgets the paths of the last test's data folder
			java.lang.reflect.Field paths = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
			paths.setAccessible(true);
			((java.util.Map<?, ?>) paths.get(null)).clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf((LocationManager) p.app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		try {
			Class<?> service = Class.forName("com.welderix.balancecar.service.BluetoothLeService");
			android.app.Service s = (android.app.Service) Robolectric.buildService(service.asSubclass(android.app.Service.class)).create().get();
			IBinder binder = s.onBind(new Intent(p.app, service));
			shadowOf(p.app).setComponentNameAndServiceForBindService(new ComponentName(p.app, service), binder);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** Switches the phone off: what the app's own threads still post (they wait up to 500 ms) lands now, not in the next test. */
	public void off() {
		try {
			Thread.sleep(600);
			ShadowLooper.idleMainLooper();
			// the app's process ends with the phone: its statics go, so threads it left running write to no scooter
			Class<?> main = Class.forName("com.welderix.balancecar.MainActivity");
			main.getField("characteristic").set(null, null);
			main.getField("mBluetoothLeService").set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the app's icon: starts splashActivity as the launcher does. */
	public Phone launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launcher == null) {
			launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, "com.welderix.balancecar.splashActivity");
		}
		return open(launcher);
	}

	/** Opens one screen directly with the given intent, as another app or a notification would. */
	public Phone open(Intent intent) {
		push(intent, -1);
		return settle(200);
	}

	/** Lets the app run for about ms milliseconds (the clock and the network both move on). */
	public Phone settle(long ms) {
		for (long t = 0; t <= ms; t += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			follow();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		follow();
		return this;
	}

	/** Runs until the top screen is of the given class, or fails after timeoutMs. */
	public <T extends Activity> T waitFor(Class<T> screen, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 100) {
			if (screen.isInstance(top())) return screen.cast(top());
			settle(100);
		}
		throw new AssertionError("expected screen " + screen.getSimpleName() + " but it shows " + describe());
	}

	/** Runs until the screen or a toast shows the text, or fails after timeoutMs. */
	public Phone waitForText(String text, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 100) {
			if (shows(text)) return this;
			settle(100);
		}
		throw new AssertionError("expected \"" + text + "\" but it shows " + describe());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The dialog on top, if one is showing (a screen's dialog shows only while that screen is on top). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) return shown.get(i);
		}
		return null;
	}

	/** Taps the view that shows exactly this text (on the top dialog if one shows, else on the screen). */
	public Phone tap(String text) {
		View v = find(text);
		if (v == null) throw new AssertionError("no \"" + text + "\" to tap on " + describe());
		click(v);
		return settle(200);
	}

	/** Taps the view with this id. */
	public Phone tap(int id) {
		View v = view(id);
		if (v == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + describe());
		click(v);
		return settle(200);
	}

	/** Types into the EditText with this id. */
	public Phone type(int id, String text) {
		((EditText) view(id)).setText(text);
		return this;
	}

	/** A system prompt or a dialog-style window covers the top screen for a moment: it pauses and resumes, not stopped. */
	public Phone cover() {
		stack.get(stack.size() - 1).controller.pause();
		settle(100);
		stack.get(stack.size() - 1).controller.resume();
		return settle(100);
	}

	/**
	 * A prompt covers the top screen for a moment, then the scooter's link is lost for good: how many "connection lost"
	 * dialogs show once the app's 5 s of retrying are over.
	 */
	public int coverThenLoseTheLink(Scooter scooter) {
		cover();
		scooter.reachable = false;
		scooter.dropLink();
		waitForText("与车辆的连接已断开", 30000);
		return dialogsWith("与车辆的连接已断开");
	}

	/** How many shown dialogs, of any screen, contain this text. */
	public int dialogsWith(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			List<String> t = new ArrayList<String>();
			collect(d.getWindow().getDecorView(), t);
			if (d.isShowing() && t.toString().contains(text)) n++;
		}
		return n;
	}

	/** The phone's back key. */
	public Phone back() {
		Dialog d = dialog();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // as the key comes: onKeyDown, onKeyUp
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null) d.dispatchKeyEvent(key);
			else top().dispatchKeyEvent(key);
		}
		return settle(200);
	}

	public View view(int id) {
		Dialog d = dialog();
		View v = d == null ? null : d.findViewById(id);
		return v != null ? v : top().findViewById(id);
	}

	/** The texts that a person sees now: the top dialog's, then the screen's. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		Dialog d = dialog();
		if (d != null) collect(d.getWindow().getDecorView(), out);
		if (top() != null) collect(top().getWindow().getDecorView(), out);
		return out;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** True when a shown text, or the latest toast, contains s. */
	public boolean shows(String s) {
		for (String t : texts()) {
			if (t.contains(s)) return true;
		}
		return toast() != null && toast().contains(s);
	}

	public String describe() {
		Activity a = top();
		return (a == null ? "no screen" : a.getClass().getSimpleName()) + " " + texts()
				+ (toast() == null ? "" : " toast: " + toast());
	}

	/** Saves a picture of the top screen (and its dialog) as PNG; needs @GraphicsMode(NATIVE). */
	public void screenshot(File png) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		Dialog d = dialog();
		if (d != null) d.getWindow().getDecorView().draw(c);
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void click(View v) {
		while (v != null && !v.isClickable()) {
			if (v.getParent() instanceof AdapterView) { // a list row: the list's item click
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) throw new AssertionError("nothing clickable there on " + describe());
		v.performClick();
	}

	private View find(String text) {
		Dialog d = dialog();
		View v = d == null ? null : find(d.getWindow().getDecorView(), text);
		return v != null || top() == null ? v : find(top().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) out.add(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Plays the system's part: starts what the app started, ends what it finished, hands results back. */
	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			// A stopped screen that finishes is destroyed at once, before a screen started after it appears.
			for (int i = stack.size() - 2; i >= 0; i--) {
				if (stack.get(i).stopped && stack.get(i).controller.get().isFinishing()) {
					finish(i);
					changed = true;
				}
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				int requestCode = -1;
				if (top() != null) {
					ShadowActivity.IntentForResult r = shadowOf(top()).getNextStartedActivityForResult();
					if (r != null && r.intent == next) requestCode = r.requestCode;
				}
				if (next.getComponent() == null) {
					otherApps.add(next);
				} else {
					push(next, requestCode);
				}
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
					finish(i);
					changed = true;
					break;
				}
			}
		}
	}

	private void push(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.controller.get().isFinishing()) below.controller.pause();
		Screen s = new Screen();
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(cls, intent);
		stack.add(s);
		s.controller.setup();
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void finish(int i) {
		Screen s = stack.remove(i);
		Activity a = s.controller.get();
		if (!a.isDestroyed()) {
			if (!s.stopped) s.controller.pause().stop();
			s.controller.destroy();
		}
		if (i == stack.size() && !stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (s.requestCode >= 0) {
				ShadowActivity sa = shadowOf(a);
				shadowOf(top.controller.get()).callOnActivityResult(s.requestCode, sa.getResultCode(), sa.getResultIntent());
			}
			if (top.stopped && !top.controller.get().isFinishing()) {
				top.controller.restart().resume();
				top.stopped = false;
			}
		}
	}
}
