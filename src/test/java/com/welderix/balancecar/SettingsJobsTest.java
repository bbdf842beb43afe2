/*
 * Exercises each settings and information screen on a scooter that is already connected, together
 * with both firmware updates and the way menus depend on the car type. Each test opens the search
 * screen directly, connects with the PIN and waits until the scooter has heard the dashboard's
 * 0x04 poll. The scooter's asked list records every command it receives and its silent set holds
 * commands it hears but leaves unanswered; sent and silence use these two under the scooter's
 * lock. A settings test typically writes a value, waits for it on the scooter and on the screen,
 * then checks that unanswered reads stop once the screen is left and that a covered screen
 * followed by a lost link shows exactly one dialog.
 */
package com.welderix.balancecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welderix.balancecar.util.SharePrefUtil;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MakerServer;
import standin.Phone;
import standin.Scooter;

/** The scooter's settings, information screens and firmware updates, on a connected scooter. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * One application context, used for the preferences and for the intents the tests open.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private MakerServer server;
	private Phone phone;
	private Scooter scooter;

	@Before
	public void connect() throws Exception {
		server = MakerServer.start();
		phone = Phone.boot();
		scooter = Scooter.on("AA:BB:CC:DD:EE:01", "Scooter-01", "123456");
		// The information screens are expected to show this as 67%.
		scooter.battery = 67;
		// Opens the search screen directly with an intent, without the launch and login path.
		phone.open(new Intent(app, searchActivity.class));
		// Waits for the app's LE scan to start so the advertisement is seen.
		while (shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) {
			phone.settle(100);
		}
		scooter.advertise();
		phone.waitForText("Scooter-01", 5000).tap("Scooter-01");
		pin("123456");
		phone.waitForText("连接成功", 5000);
		// The dashboard's first 0x04 marks the connection as fully running.
		until(() -> scooter.asked.contains(0x04)); // the dashboard polls
	}

	@After
	public void stop() {
		server.stop();
		phone.off();
	}

	private void pin(String digits) {
		phone.waitForText("<<", 5000);
		for (char d : digits.toCharArray()) {
			phone.tap(String.valueOf(d));
		}
	}

	/**
	 * Rechecks the condition every 100 ms and fails once 8000 ms of settling has passed,
	 * describing what the phone shows.
	 */
	private void until(BooleanSupplier done) {
		for (int t = 0; !done.getAsBoolean(); t += 100) {
			assertTrue("timed out on " + phone.describe(), t < 8000);
			phone.settle(100);
		}
	}

	private String text(int id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	/** The personal centre's row (车辆设置 or 更多), then the menu's row. */
	private <T extends Activity> T menu(String centre, String row, Class<T> screen) {
		// Opens the personal centre tab, then the chosen centre row, then the row inside that
		// menu.
		phone.tap(R.id.segway_rb_wo).tap(centre).tap(row);
		T shown = phone.waitFor(screen, 3000);
		phone.settle(2000); // a person looks before acting: the screen's reads are answered
		return shown;
	}

	/** Moves a slider as a finger does and lets go. */
	private void slide(int id, int progress) {
		// setProgress alone does not call the release callback, so it is invoked by hand as a
		// finger lifting would.
		SeekBar bar = (SeekBar) phone.view(id);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		phone.settle(200);
	}

	/** How many of these commands the scooter has received. */
	private int sent(Integer... commands) {
		// Takes the same lock as silence; a command listed twice is counted twice.
		synchronized (scooter) {
			int n = 0;
			for (Integer c : commands) {
				n += Collections.frequency(scooter.asked, c);
			}
			return n;
		}
	}

	/** From now on the scooter hears these commands but does not answer them. */
	private void silence(Integer... commands) {
		// Lasts until silent is cleared, which the tests do by hand.
		synchronized (scooter) {
			scooter.silent.addAll(Arrays.asList(commands));
		}
	}

	/** The screen is left before the scooter answers: soon the app sends these commands no more. */
	private void leaveUnanswered(Integer... commands) {
		// At least one unanswered send must have happened before leaving, or the later check
		// proves nothing.
		assertTrue(sent(commands) > 0);
		phone.back().settle(3000); // a sleeping loop wakes once more
		// The count after the first 3 s is the baseline, and another 3 s must add nothing to it.
		int n = sent(commands);
		phone.settle(3000);
		assertEquals("still sent after leaving", n, sent(commands));
	}

	/**
	 * The screen's reads go unanswered, so leaving it must end their sending; opened again, a cover and a lost link
	 * show one "connection lost" dialog.
	 */
	private void readsEndWhenLeftThenOneDialogAfterCover(String row, Class<? extends Activity> screen, Integer... reads) {
		silence(reads);
		// Back to the menu, then the row once more, so the screen starts fresh with its reads
		// silenced.
		phone.back().tap(row).waitFor(screen, 3000);
		leaveUnanswered(reads);
		// With replies restored, the reopened screen's reads are answered before the cover test.
		scooter.silent.clear();
		phone.tap(row).waitFor(screen, 3000);
		assertEquals(1, phone.coverThenLoseTheLink(scooter));
	}

	@Test
	public void speedLimit() {
		menu("车辆设置", "限速设置", CarSpeedSettingActivity.class);
		// The limit the scooter reports when the screen opens.
		phone.waitForText("12km/h", 3000);
		// Progress 10 is expected to reach the scooter as 16, six above the progress.
		slide(R.id.sb_speed, 10);
		phone.tap("确定");
		until(() -> scooter.limit == 16 && text(R.id.tv_xiansu_value).equals("16km/h"));
		until(() -> phone.dialog() == null); // the spinner has gone
		// 0x0f and 0x10 with the top bit set are 0x8f and 0x90, the replies BleProtocolTest pairs
		// with setXiansu and getXiansu.
		silence(0x0f); // a new limit goes unanswered: leaving the screen ends its sending
		slide(R.id.sb_speed, 5);
		phone.tap("确定").settle(1000).back(); // the spinner goes, then the screen
		leaveUnanswered(0x0f);
		silence(0x10); // so does the screen's read
		phone.tap("限速设置").waitFor(CarSpeedSettingActivity.class, 3000);
		leaveUnanswered(0x10);
		scooter.silent.clear();
		phone.tap("限速设置").waitFor(CarSpeedSettingActivity.class, 3000);
		assertEquals(1, phone.coverThenLoseTheLink(scooter));
	}

	@Test
	public void power() {
		menu("车辆设置", "动力设置", DongliActivity.class);
		// The power the scooter reports when the screen opens.
		until(() -> text(R.id.tv_dongli_value).equals("2"));
		// Progress 6 is expected to arrive as 7, one above the progress.
		slide(R.id.sb_dongli, 6);
		phone.tap("确定");
		until(() -> scooter.power == 7 && text(R.id.tv_dongli_value).equals("7"));
		until(() -> phone.dialog() == null); // the spinner has gone
		readsEndWhenLeftThenOneDialogAfterCover("动力设置", DongliActivity.class, 0x12);
	}

	@Test
	public void steeringSensitivity() {
		menu("车辆设置", "转向灵敏度", LingminduActivity.class);
		// The steering sensitivity the scooter reports when the screen opens.
		until(() -> text(R.id.tv_zhuangxianglingmindu_value).equals("5"));
		// Progress 7 is expected to arrive as 8, one above the progress.
		slide(R.id.sb_zhuangxianglingmindu, 7);
		phone.tap("确定");
		until(() -> scooter.steering == 8 && text(R.id.tv_zhuangxianglingmindu_value).equals("8"));
		until(() -> phone.dialog() == null); // the spinner has gone
		readsEndWhenLeftThenOneDialogAfterCover("转向灵敏度", LingminduActivity.class, 0x13, 0x30);
	}

	@Test
	public void balanceNeutralAndCalibration() {
		scooter.balance = 320;
		menu("车辆设置", "平衡校准", ChuanganqiActivity.class);
		// A neutral value of 320 is expected to show as 20.
		until(() -> text(R.id.tv_zhuli_value).equals("20"));
		((SeekBar) phone.view(R.id.sb_zhuli)).setProgress(350);
		until(() -> scooter.balance == 350);
		// Calibration asks for confirmation before 0x15 goes out.
		phone.tap("校准平衡").tap("确定");
		until(() -> scooter.asked.contains(0x15));
		// Counts the 0x1c sends in one second to give the baseline pace.
		int from = sent(0x1c);
		phone.settle(1000);
		int once = sent(0x1c) - from;
		phone.open(new Intent(app, BatteryActivity.class)).back(); // another screen over it, then back: stopped, started
		from = sent(0x1c);
		phone.settle(1000);
		// Within two sends of the baseline, so stopping and starting the screen leaves one sending
		// loop and not two.
		assertTrue("the neutral value is sent at one pace", sent(0x1c) - from <= once + 2);
		assertEquals(1, phone.coverThenLoseTheLink(scooter));
	}

	@Test
	public void lightsModeColourAndHeadlight() {
		scooter.breathing = 5;
		menu("车辆设置", "灯光设置", LightSettingActivity.class);
		// A breathing mode of 5 is expected to show as this mode name.
		phone.waitForText("单色流星", 3000);
		phone.tap(R.id.iv_secai1);
		View strip = phone.view(R.id.cpv_simple_light);
		strip.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				strip.getWidth() * 120 / 359f, 1, 0)); // green
		assertArrayEquals(new byte[] {0, (byte) 255, 0}, scooter.colour1);
		phone.tap(R.id.iv_light_mode).tap("双龙戏珠");
		// Choosing this mode is expected to set breathing mode 3 on the scooter.
		until(() -> scooter.breathing == 3);
		phone.waitForText("双龙戏珠", 3000);
		phone.tap(R.id.iv_qiandeng);
		// Tapping the headlight icon is expected to turn the headlight on, value 1.
		until(() -> scooter.headlight == 1);
		until(() -> phone.dialog() == null); // the spinner has gone
		readsEndWhenLeftThenOneDialogAfterCover("灯光设置", LightSettingActivity.class, 0x52, 0x1b);
	}

	@Test
	public void motorModeAndRidingDirection() {
		menu("车辆设置", "电机参数", Activity_dianji.class);
		// The screen first shows the motor mode the scooter reports.
		until(() -> ((RadioButton) phone.view(R.id.rb_dianjicanshu_shizhong)).isChecked());
		// 加强 is expected to arrive as motor mode 3, and 反 below as direction 2.
		phone.tap("加强").tap("确定");
		until(() -> scooter.motor == 3 && phone.dialog() == null);
		phone.tap("反").tap("确定");
		until(() -> scooter.direction == 2 && phone.dialog() == null);
		phone.back().waitFor(SettingActivity.class, 3000);
		assertTrue("the dashboard may poll again", SharePrefUtil.getBoolean(app, "Runkaiguan", false));
		phone.tap("电机参数").waitFor(Activity_dianji.class, 3000);
		phone.settle(2000); // the car reports 反: the screen shows it and asks nothing
		assertTrue(((RadioButton) phone.view(R.id.rb_qixingfangxiang_fan)).isChecked());
		assertNull(phone.dialog());
		readsEndWhenLeftThenOneDialogAfterCover("电机参数", Activity_dianji.class, 0x1d, 0x1e);
	}

	@Test
	public void renameAndPinChangeTakeEffect() {
		// The rename row opens a dialog over the same screen; its text field is the first child of
		// the custom view.
		menu("车辆设置", "修改蓝牙名称", SettingActivity.class);
		((EditText) ((ViewGroup) phone.dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("MyScooter");
		phone.tap("确定").waitForText("修改成功", 3000);
		assertEquals("MyScooter", scooter.name);
		phone.tap("修改蓝牙密码");
		pin("654321");
		phone.waitForText("蓝牙密码修改成功", 3000);
		assertEquals("654321", scooter.pin);
		scooter.dropLink(); // the next connection
		// The reconnect after the PIN change succeeds without showing the keypad.
		phone.waitForText("连接成功", 10000);
		assertFalse(phone.shows("<<"));
	}

	/**
	 * Starts the update, accepts the downloaded firmware and waits up to 8 s for the result text.
	 */
	private void firmware(String result) {
		phone.tap("固件升级").tap("确定");
		phone.waitForText("固件下载完成,是否开始升级?", 8000).tap("确定");
		phone.waitForText(result, 8000);
	}

	@Test
	public void mainBoardFirmwareUpdateSucceedsOrFails() {
		scooter.software = 4; // the server holds 5
		phone.tap(R.id.segway_rb_wo).tap("车辆设置");
		firmware("固件升级成功,请重启车辆!");
		// 512 bytes of firmware reached the scooter.
		assertEquals(512, scooter.firmware.size());
		phone.tap("确定");
		scooter.failUpdate = true;
		firmware("固件升级失败");
		// A ridden scooter refuses the update after the download has been accepted.
		scooter.ridden = true;
		phone.tap("固件升级").tap("确定");
		phone.waitForText("固件下载完成,是否开始升级?", 8000).tap("确定");
		phone.waitForText("请下车后再进行升级", 8000);
	}

	@Test
	public void bluetoothModuleUpdate() throws Exception {
		for (String name : new String[] {"ImageA.bin", "ImageB.bin"}) {
			byte[] image = new byte[256];
			// 64 four-byte words make 256 bytes, the file's full length.
			image[6] = 64; // length in 4-byte words
			FileOutputStream out = new FileOutputStream("/sdcard/" + name);
			out.write(image);
			out.close();
		}
		menu("更多", "蓝牙固件升级", GujianshengjiActivity.class);
		// The screen is covered for a moment before the update starts.
		phone.cover().tap("开始升级");
		phone.waitForText("升级成功", 8000);
		// Image B was written, of the two files.
		assertEquals('B', scooter.image);
		phone.back().tap("电池信息").waitFor(BatteryActivity.class, 3000);
		// After leaving the update screen none of its success receivers stays registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver() instanceof GujianshengjiActivity.successReceiver));
		phone.waitForText("67%", 10000); // the module restarted: the app reconnected on fddd
	}

	@Test
	public void informationScreensShowTheScootersValues() {
		scooter.speed = 20;
		scooter.sensitivity = 7;
		menu("更多", "电池信息", BatteryActivity.class);
		phone.waitForText("67%", 3000).back().tap("速度与里程").waitFor(SpeedAndDistanceActivity.class, 3000);
		phone.waitForText("20km/h", 3000);
		// Only requires the distance not to read zero.
		assertFalse(text(R.id.tv_speedanddistance_distance).equals("0.00km"));
		phone.back().tap("其他设置").waitFor(OtherActivity.class, 3000);
		// Sensitivity 7 and the value 1 must both be shown.
		until(() -> text(R.id.tv_other_lingmin).equals("7") && text(R.id.tv_other_shoukong).equals("1"));
	}

	@Test
	public void baseDataSendsItsTwoReads() {
		// Commands asked before this index are ignored, so the dashboard's earlier traffic cannot
		// satisfy the wait.
		int from = scooter.asked.size();
		menu("更多", "基本信息", BaseDataActivity.class);
		until(() -> scooter.asked.lastIndexOf(0x18) >= from && scooter.asked.lastIndexOf(0x06) >= from);
	}

	@Test
	public void menusOpenTheirRowsAndHideRowsByCarType() {
		String[] rows = {"限速设置", "平衡校准", "动力设置", "转向灵敏度", "灯光设置", "电机参数"};
		Class<?>[] screens = {CarSpeedSettingActivity.class, ChuanganqiActivity.class, DongliActivity.class,
				LingminduActivity.class, LightSettingActivity.class, Activity_dianji.class};
		phone.tap(R.id.segway_rb_wo).tap("车辆设置");
		for (int i = 0; i < rows.length; i++) {
			phone.tap(rows[i]).waitFor(screens[i].asSubclass(Activity.class), 3000);
			phone.settle(2000).back(); // its reads answered: no poll outlives it
		}
		phone.back();
		// Car type 3 hides two rows of the vehicle settings menu and keeps the speed limit row.
		SharePrefUtil.saveInt(app, "cartype", 3);
		phone.tap("车辆设置");
		assertFalse(phone.shows("平衡校准") || phone.shows("灯光设置"));
		assertTrue(phone.shows("限速设置"));
		phone.back();
		// Car type 1 hides these rows from the More menu, while Other settings still opens.
		SharePrefUtil.saveInt(app, "cartype", 1);
		phone.tap("更多");
		for (String hidden : new String[] {"限速设置", "平衡校准", "转向灵敏度", "动力设置", "灯光设置", "蓝牙固件升级"}) {
			assertFalse(hidden, phone.shows(hidden));
		}
		phone.tap("其他设置").waitFor(OtherActivity.class, 3000);
	}
}
