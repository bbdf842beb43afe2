/*
 * Drives the app from its launch on a Robolectric phone against a Scooter and a MakerServer, the
 * way a rider would. Each test starts the server and phone, stores a logged-in user's preferences
 * and places one scooter with a fixed address, name and PIN. The helpers poll the screen in 100 ms
 * steps up to a time limit, so a test changes a scooter field and then waits for the dashboard's
 * text to follow. Together the tests cover search, a PIN retried, the offline dashboard, locking,
 * remote driving, a lost link and fault dialogs.
 */
package com.welderix.balancecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.config.CarConfig;
import com.welderix.balancecar.util.SharePrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MakerServer;
import standin.Phone;
import standin.Scooter;

/** From the app's start (a logged-in user) through search, connect and PIN to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ScooterJobsTest {
	/**
	 * One application context, used for every preference read and write.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private MakerServer server;
	private Phone phone;
	private Scooter scooter;

	/**
	 * The preferences are stored before any test calls launch, so the app starts already holding a
	 * user.
	 */
	@Before
	public void start() throws Exception {
		server = MakerServer.start();
		phone = Phone.boot();
		SharePrefUtil.saveString(app, "first_login", "1");
		SharePrefUtil.saveString(app, "loginstate", "1");
		SharePrefUtil.saveString(app, "phone", "13800000001");
		SharePrefUtil.saveString(app, "password", "e14fcd72fc01736928c70c08a0328de5");
		scooter = Scooter.on("AA:BB:CC:DD:EE:01", "Scooter-01", "123456");
	}

	/**
	 * Stops the server and the phone so the next test starts from nothing.
	 */
	@After
	public void stop() {
		server.stop();
		phone.off();
	}

	/** Runs until the search scans, then the scooter advertises. */
	private void advertise() {
		// The shadow adapter lists no LE scan callback until the app starts scanning; each pass
		// advances the phone by 100 ms.
		while (shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) {
			phone.settle(100);
		}
		scooter.advertise();
	}

	/**
	 * Waits up to 5 s for the keypad, recognised by its "<<" key, then taps one key per digit in
	 * order.
	 */
	private void pin(String digits) {
		phone.waitForText("<<", 5000);
		for (char d : digits.toCharArray()) {
			phone.tap(String.valueOf(d));
		}
	}

	private String text(int id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	/**
	 * Rechecks every 100 ms and fails, reporting the shown text, once 5000 ms of settling has
	 * passed; a match on the third check costs 200 ms.
	 */
	private void waitFor(int id, String shown) {
		for (int t = 0; !text(id).equals(shown); t += 100) {
			assertTrue(text(id) + " instead of " + shown, t < 5000);
			phone.settle(100);
		}
	}

	/** Start, search, tap the scooter, its PIN: the dashboard, which polls. */
	private void dashboard() {
		phone.launch().waitFor(searchActivity.class, 10000);
		advertise();
		phone.waitForText("Scooter-01", 8000).tap("Scooter-01");
		pin("123456");
		phone.waitForText("连接成功", 5000);
		// This text appears only once polled replies have reached the screen, so it marks the
		// dashboard as live.
		waitFor(R.id.tv_speed_hainengxingshi, "还能行驶16.0公里");
	}

	/**
	 * Compares the resource the lock icon's drawable was made from, which is how the lock state is
	 * shown.
	 */
	private boolean lockShown(int drawable) {
		return shadowOf(((ImageView) phone.view(R.id.iv_suoche)).getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void searchListsTheScooterByNameOrSaysNoneFound() {
		phone.launch().waitFor(searchActivity.class, 10000);
		// Nothing has advertised yet, so the first scan ends empty; the button starts a second
		// scan.
		phone.waitForText("未找到车辆", 8000).tap("重新搜索");
		advertise();
		phone.waitForText("Scooter-01", 8000);
		scooter.scooterService = false; // tapped, it shows no scooter's service: the search stays
		phone.tap("Scooter-01").settle(1000);
		assertEquals(searchActivity.class, phone.top().getClass());
	}

	@Test
	public void connectAsksThePinAgainWhenWrongThenChecksWithTheServer() {
		phone.launch().waitFor(searchActivity.class, 10000);
		advertise();
		phone.waitForText("Scooter-01", 8000).tap("Scooter-01");
		// A wrong PIN is rejected with a prompt to type it again, and the right one is then
		// accepted on the same screen.
		pin("111111");
		phone.waitForText("密码错误,请重新输入", 5000);
		pin("123456");
		phone.waitForText("连接成功", 5000).waitFor(MainActivity.class, 1000);
		waitFor(R.id.tv_speed_hainengxingshi, "还能行驶16.0公里");
		// After connecting, the PIN and the device id the scooter reported are kept in
		// preferences.
		assertEquals("123456", SharePrefUtil.getString(app, "BluePassword", ""));
		assertEquals("KD2017000000001", SharePrefUtil.getString(app, "dev_id", ""));
		assertTrue("versions read after the server's checks", SharePrefUtil.getBoolean(app, "Runkaiguan", false));
	}

	@Test
	public void dashboardShowsSpeedBatteryTripAndTotalWithNoNetwork() {
		// With no active network the dashboard must still fill from the scooter alone.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		scooter.totalMeters = 100000;
		scooter.totalSeconds = 36000;
		dashboard();
		scooter.speed = 12;
		scooter.ride(1500, 600);
		waitFor(R.id.tv_carspeed_zhengshu, "12.0");
		// A 1500 m ride is expected as 1.50, kilometres to two places.
		waitFor(R.id.tv_speed_haiba_value, "1.50");
		// 101.50 matches the 100000 m total plus the 1500 m ride.
		waitFor(R.id.tv_speed_hainengxingshi_value, "101.50");
		assertEquals("10", text(R.id.tv_speed_juli_value1));
		// Two fields that together must read 1010.
		assertEquals("1010", text(R.id.tv_leijixingshishijian_value) + text(R.id.tv_leijixingshishijian_value1));
		// The light screen and back: polling must resume, as the new speed below shows.
		phone.tap(R.id.iv_fragment_speed_light).waitFor(LightSettingActivity.class, 3000);
		phone.back().waitFor(MainActivity.class, 3000);
		scooter.speed = 7;
		// The integer part is padded to two digits: 7 shows as 07.0.
		waitFor(R.id.tv_carspeed_zhengshu, "07.0");
	}

	@Test
	public void lockAndUnlockFromTheDashboardButNotWhileRidden() {
		dashboard();
		phone.tap(R.id.iv_suoche).tap("确定").settle(500);
		assertTrue(scooter.locked);
		assertTrue(lockShown(R.drawable.skateboard_suoche_press));
		phone.tap(R.id.iv_suoche).tap("确定").settle(500);
		assertFalse(scooter.locked);
		assertTrue(lockShown(R.drawable.skateboard_suoche_normal));
		// A ridden scooter moving at 6 is the case in which locking is refused.
		scooter.ridden = true;
		scooter.speed = 6;
		waitFor(R.id.tv_carspeed_zhengshu, "06.0");
		phone.tap(R.id.iv_suoche).tap("确定").waitForText("骑行状态下无法锁车", 2000);
		assertFalse(scooter.locked);
		scooter.speed = 14;
		waitFor(R.id.tv_carspeed_zhengshu, "14.0"); // the refused lock left the polling running
	}

	@Test
	public void remoteDriveSendsTheJoystickAndClosesWhenRefused() {
		dashboard();
		scooter.speed = 5;
		phone.tap("遥控").waitFor(CarControlActivity.class, 2000);
		View stick = phone.view(R.id.RockerView);
		long now = SystemClock.uptimeMillis();
		// A touch at the top centre of the stick pushes it fully forward.
		stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stick.getWidth() / 2, 0, 0));
		phone.settle(500);
		byte[] frame = scooter.joystick.get(scooter.joystick.size() - 1);
		// Byte 5 of the last joystick frame, read unsigned, lies above the 127 midpoint.
		assertTrue("forward", (frame[5] & 0xff) > 127);
		stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stick.getWidth() / 2, 0, 0));
		// On release the control screen keeps showing the scooter's speed.
		waitFor(R.id.tv_carcontrol_speed, "5.0");
		phone.settle(1000);
		// Still on the control screen with no refusal shown, since remote driving is allowed.
		assertEquals(CarControlActivity.class, phone.top().getClass());
		assertFalse(phone.shows("不能进行遥控操作"));
		// Leaving the control screen asks for confirmation.
		phone.back().tap("确定").waitFor(MainActivity.class, 2000);
		// With remote driving refused, the screen shows the refusal and returns to the dashboard
		// once it is confirmed.
		scooter.remoteAllowed = false;
		phone.tap("遥控").waitForText("不能进行遥控操作", 3000).tap("确定");
		phone.waitFor(MainActivity.class, 2000);
		scooter.remoteAllowed = true;
		phone.tap("遥控").waitFor(CarControlActivity.class, 2000);
		// The count of dialogs shown after the screen is covered and the link is then lost.
		assertEquals(1, phone.coverThenLoseTheLink(scooter));
	}

	@Test
	public void linkLostReconnectsOrSearchesAgain() {
		dashboard();
		scooter.dropLink();
		scooter.speed = 7;
		// Reconnecting reaches the same scooter, shown by the speed set while the link was down.
		phone.waitForText("与车辆的连接已断开", 2000).tap("重新连接");
		waitFor(R.id.tv_carspeed_zhengshu, "07.0");
		scooter.dropLink();
		scooter.speed = 9;
		// Searching again finds the advertising scooter and returns to the dashboard without a tap
		// on its name or a typed PIN.
		phone.waitForText("与车辆的连接已断开", 2000).tap("重新搜索");
		phone.waitFor(searchActivity.class, 2000);
		advertise();
		phone.waitFor(MainActivity.class, 8000);
		waitFor(R.id.tv_carspeed_zhengshu, "09.0");
	}

	@Test
	public void faultCodeShowsItsText() {
		dashboard();
		// Fault 3 must show entry 3 of the error list, and confirming closes it.
		scooter.fault(3);
		phone.waitForText(CarConfig.getErrorList().get(3), 2000).tap("确定");
		assertFalse(phone.shows(CarConfig.getErrorList().get(3)));
	}
}
