/*
 * Robolectric tests that drive the app's screens through a Phone object. They check the results
 * both in the app's shared preferences and in MakerServer's recorded users and feedback. Each test
 * gets a newly started server and a newly booted phone from start(), and stop() shuts both down.
 * Private helpers build common states: a saved earlier login, a first-run login, or an open row of
 * the personal centre. Values put into server.settings change the server's replies mid-test, such
 * as version numbers and the update package's name.
 */
package com.welderix.balancecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welderix.balancecar.util.MD5utils;
import com.welderix.balancecar.util.SharePrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.MakerServer;
import standin.Phone;

/** Start, account, update, profile and community screens against the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The application context through which these tests read and write the app's preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private MakerServer server;
	private Phone phone;

	@Before
	public void start() throws Exception {
		server = MakerServer.start();
		phone = Phone.boot();
	}

	@After
	public void stop() {
		server.stop();
		phone.off();
	}

	/**
	 * A missing key reads as "", so the tests compare against "" for a value that was never saved.
	 */
	private String pref(String key) {
		return SharePrefUtil.getString(app, key, "");
	}

	/** What an earlier login left on the phone. */
	private void savedLogin() {
		// The password is stored as its MD5 digest, the same form firstRunLoginSavesTheProfile
		// finds after a real login.
		for (String[] p : new String[][] { { "first_login", "1" }, { "loginstate", "1" }, { "phone", "13800000001" },
				{ "password", MD5utils.MD5("123456") } }) {
			SharePrefUtil.saveString(app, p[0], p[1]);
		}
	}

	private void login(String number, String password) {
		// The calls chain on phone, so both fields are filled in before the login tap.
		phone.type(R.id.edt_login_phone, number).type(R.id.edt_login_password, password).tap(R.id.but_login);
	}

	/** First run: the login screen, then user 1 logs in and reaches the search screen. */
	private void loggedIn() {
		// With no saved login, the first launch ends on the login screen, which must appear within
		// 3 s.
		phone.launch().waitFor(loginActivity.class, 3000);
		login("13800000001", "123456");
		phone.waitFor(searchActivity.class, 5000);
	}

	/** From the search screen through the personal centre to the screen of one of its rows. */
	private Phone personalCentre(int row) {
		// Two taps: the personal-centre button on the search screen, then the given row. Returns
		// phone so callers can keep chaining.
		return phone.tap(R.id.but_search_personsetting).tap(row);
	}

	/** Taps the button that asks for an SMS code and reads the code as the person reads the SMS. */
	private String smsCode(int button) {
		// The code is read from whatever the tap writes to standard output, so System.out is
		// swapped for a buffer only for the length of the tap.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			phone.tap(button);
		} finally {
			// Restored in finally, so a failing tap does not leave standard output captured for
			// the rest of the run.
			System.setOut(out);
		}
		// A line such as "SMS code for 1: 4821" yields "4821"; if no such line appears, the
		// assertTrue fails the test.
		Matcher m = Pattern.compile("SMS code for \\d+: (\\d+)").matcher(sms.toString());
		assertTrue(m.find());
		return m.group(1);
	}

	/** A prompt covers the screen for a moment, then the link is lost for good: one "connection lost" dialog shows. */
	private void coverThenLoseTheLink() {
		phone.cover();
		app.sendBroadcast(new Intent("re_disconnect"));
		phone.settle(200);
		// Exactly one dialog, even though a prompt covers the screen. This helper runs several
		// times in one test, so each call must close its dialog with "connect" or the next call's
		// count would include it.
		assertEquals(1, phone.dialogsWith("与车辆的连接已断开"));
		app.sendBroadcast(new Intent("connect")); // the link is back: the dialog closes
		phone.settle(200);
	}

	@Test
	public void laterRunLogsInFromTheSplash() {
		savedLogin();
		phone.launch();
		// With a saved login, the launch shows the splash layout instead of the login screen.
		assertEquals(View.VISIBLE, phone.view(R.id.rl_splash).getVisibility());
		phone.waitFor(searchActivity.class, 20000);
		assertEquals("小明", pref("usename"));
		// A fresh login time is recorded on every successful start.
		assertFalse(pref("last_login_time").isEmpty());
		server.settings.setProperty("app_version_code", "new"); // an update reply with no number in it: the start goes on
		phone.launch().waitFor(searchActivity.class, 20000);
	}

	@Test
	public void noNetworkGoesStraightToSearch() {
		savedLogin();
		// Clearing the active network makes the app see no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Tapping the splash must reach the search screen within 1 s.
		phone.launch().tap(R.id.iv_splash).waitFor(searchActivity.class, 1000);
		// user_id stays unsaved, which shows the app did not log in to the server.
		assertEquals("", pref("user_id"));
	}

	@Test
	public void firstRunLoginSavesTheProfile() {
		phone.launch().waitFor(loginActivity.class, 3000);
		// With empty fields the app shows a prompt instead of logging in.
		phone.tap(R.id.but_login);
		assertTrue(phone.shows("请输入手机号和密码"));
		login("13800000001", "654321");
		phone.waitForText("密码错误", 5000);
		// The server's minimum version is raised above the app's, so the next correct login is
		// stopped by the too-old prompt. Its 确定 opens a web page outside the app.
		server.settings.setProperty("min_version_code", "2");
		login("13800000001", "123456");
		phone.waitForText("当前版本过低", 5000).tap("确定");
		// The first intent the app sent outside itself is the web link.
		assertEquals("http://www.vendor.example/m/app.html", phone.otherApps.get(0).getDataString());
		server.settings.setProperty("min_version_code", "1");
		login("13800000001", "123456");
		phone.waitFor(searchActivity.class, 5000);
		assertEquals(MD5utils.MD5("123456"), pref("password"));
		// Both flags are "1", so joined they read "11".
		assertEquals("11", pref("first_login") + pref("loginstate"));
		// The profile from the login reply is saved one field per key.
		assertEquals("1 小明 男 19900101 广东 深圳 xiaoming@mail.example", pref("user_id") + " " + pref("usename") + " "
				+ pref("gender") + " " + pref("birthday") + " " + pref("address") + " " + pref("email"));
	}

	@Test
	public void registerWithTheSmsCode() {
		phone.launch().waitFor(loginActivity.class, 3000);
		phone.tap(R.id.tv_login_register).waitFor(KDregisterActivity.class, 1000);
		phone.type(R.id.edt_kdregister_phone, "13900000009");
		// smsCode taps the code button and returns the code, which goes straight into the code
		// field.
		phone.type(R.id.edt_kdregister_yanzhengma, smsCode(R.id.rl_register_yanzhengma_time));
		phone.type(R.id.edt_kdregister_uesrname, "小红").type(R.id.edt_kdregister_password, "hong123");
		// A successful registration returns to the login screen with a success message.
		phone.tap(R.id.rl_kdregister).waitFor(loginActivity.class, 5000);
		assertTrue(phone.shows("注册成功"));
		login("13900000009", "hong123");
		phone.waitFor(searchActivity.class, 5000);
		assertEquals("小红", pref("usename"));
	}

	@Test
	public void resetThePassword() {
		phone.launch().waitFor(loginActivity.class, 3000);
		phone.tap(R.id.tv_login_forget).waitFor(ForgetPassActivity.class, 1000);
		phone.type(R.id.edt_phone, "13800000003");
		phone.type(R.id.edt_forget_yanzhengma, smsCode(R.id.rl_forget_yanzhengma_time));
		phone.type(R.id.edt_forget_password, "qiang99");
		// After the reset the app returns to the login screen, and the new password then works.
		phone.tap(R.id.rl_forgetpassword_ok).waitFor(loginActivity.class, 5000);
		assertTrue(phone.shows("密码修改成功"));
		login("13800000003", "qiang99");
		phone.waitFor(searchActivity.class, 5000);
	}

	private void updateAtStart(String result) {
		// Clears the recorded toasts so waitForText can only match this round's result;
		// updateAtStartInstallsOnlyAnApkSignedWithTheAppsKey expects 下载失败 twice in a row.
		ShadowToast.reset();
		// The update prompt must appear within 20 s of launch, and 确定 starts the download.
		phone.launch().waitForText("有新版本", 20000).tap("确定").waitForText(result, 5000);
	}

	/** The phone's package manager reports the installed app and the downloaded package as signed with one key. */
	private void signedWithTheAppsKey() {
		// One Signature object is set on both the installed package and the archive at the
		// download path, so the two match.
		Signature key = new Signature("308201a2");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
		PackageInfo apk = new PackageInfo();
		apk.packageName = app.getPackageName();
		apk.signatures = new Signature[] {key};
		// The archive info is keyed by the path the app downloads to.
		pm.setPackageArchiveInfo("/sdcard/SmartBalanceWheels.apk", apk);
	}

	private void installerAsked() {
		// Only the last intent sent is checked.
		Intent install = phone.otherApps.get(phone.otherApps.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is offered to the installer through the app's fileProvider authority.
		assertEquals("content://com.welderix.balancecar.fileProvider/sdcard/SmartBalanceWheels.apk", install.getDataString());
	}

	@Test
	public void updateAtStartInstallsOnlyAnApkSignedWithTheAppsKey() {
		savedLogin();
		// A higher version code on the server makes each launch offer the update.
		server.settings.setProperty("app_version_code", "2");
		File apk = new File("/sdcard/SmartBalanceWheels.apk");
		// Deleted first so a file left from an earlier run cannot pass for this download.
		apk.delete();
		// An unknown package name makes the download fail and leaves no file behind.
		server.settings.setProperty("apk_name", "gone.apk");
		updateAtStart("下载失败");
		assertFalse(apk.exists());
		server.settings.setProperty("apk_name", "SmartBalanceWheels.apk");
		// The file now downloads, but with no matching signature set up the result is still 下载失败
		// and no installer intent is sent.
		updateAtStart("下载失败");
		assertTrue(apk.length() > 0);
		assertTrue(phone.otherApps.isEmpty());
		signedWithTheAppsKey();
		// Once the signatures match, the download succeeds and the installer is asked.
		updateAtStart("下载成功");
		installerAsked();
		// With force_update.1 set, the launch shows the too-old prompt instead of the optional
		// update, and 确定 opens the web page.
		server.settings.setProperty("force_update.1", "1");
		phone.launch().waitForText("当前版本过低", 20000).tap("确定");
		assertEquals("http://www.vendor.example/m/app.html", phone.otherApps.get(phone.otherApps.size() - 1).getDataString());
	}

	@Test
	public void versionCheckFromAbout() {
		loggedIn();
		personalCentre(R.id.rl_personsetting_guanyu).tap(R.id.rl_app);
		// The server's version equals the app's, so no update is offered.
		phone.waitForText("已是最新版本", 5000);
		assertTrue(phone.shows("当前版本: 1.0"));
		server.settings.setProperty("app_version_code", "2");
		// back() returns to the about screen before each new check.
		phone.back().tap(R.id.rl_app).waitForText("有新版本", 5000).tap("确定").waitForText("下载失败", 5000);
		assertTrue(phone.otherApps.isEmpty());
		signedWithTheAppsKey();
		phone.back().tap(R.id.rl_app).waitForText("有新版本", 5000).tap("确定").waitForText("下载成功", 5000);
		installerAsked();
	}

	@Test
	public void logoutFromTheProfile() {
		loggedIn();
		// Tapping but_zhuxiao on the profile screen must lead back to the login screen within 2 s.
		personalCentre(R.id.rl_personsetting_ziliao).tap(R.id.but_zhuxiao).waitFor(loginActivity.class, 2000);
	}

	@Test
	public void profileEditsAreSavedAndShownAgain() {
		loggedIn();
		personalCentre(R.id.rl_personsetting_ziliao);
		// The connection-lost dialog is raised in turn over the profile screen and the signature
		// and address edit screens; the edits must still go through afterwards.
		coverThenLoseTheLink();
		phone.tap(R.id.rl_updatedata_nickname);
		phone.type(R.id.edt_saveNickname, "大明").tap(R.id.but_savenickname);
		phone.waitFor(UpdateDataActivity.class, 5000);
		phone.tap(R.id.rl_updatedata_signature);
		// The signature field starts with the value the server already holds.
		assertEquals("每天骑行十公里", ((EditText) phone.view(R.id.edt_savesinature)).getText().toString());
		coverThenLoseTheLink();
		phone.type(R.id.edt_savesinature, "周末爬山").tap(R.id.but_savesinature).waitFor(UpdateDataActivity.class, 5000);
		phone.tap(R.id.rl_updatedata_address);
		coverThenLoseTheLink();
		phone.type(R.id.edt_saveaddress, "浙江 杭州").tap(R.id.but_saveaddress);
		phone.waitFor(UpdateDataActivity.class, 5000);
		// Signature and address are saved locally as soon as their edits return.
		assertEquals("周末爬山 浙江 杭州", pref("signature") + " " + pref("address"));
		// Picks the gender dialog's item at position 1, the second entry; the server then stores
		// gender "2".
		phone.tap(R.id.rl_updatedata_gender);
		((AlertDialog) phone.dialog()).getListView().performItemClick(null, 1, 1);
		phone.tap("确定").waitForText("女", 5000);
		phone.tap(R.id.rl_updatedata_birthday);
		DatePickerDialog date = (DatePickerDialog) phone.dialog();
		// DatePickerDialog months are zero-based, so 2 is March: the screen shows 2001-03-05 and
		// the server stores 20010305.
		date.updateDate(2001, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Going back to the personal centre and in again rebuilds the profile screen from saved
		// data.
		phone.waitForText("2001-03-05", 5000).back().tap(R.id.rl_personsetting_ziliao);
		for (String shown : new String[] { "大明", "周末爬山", "浙江 杭州", "女", "2001-03-05" }) {
			assertTrue(shown, phone.shows(shown));
		}
		// The server's copy of user 1 holds the same edits in its own formats.
		Map<String, String> user = server.users.get(1);
		assertEquals("大明 周末爬山 2 20010305 浙江 杭州", user.get("nick_name") + " " + user.get("signature") + " "
				+ user.get("gender") + " " + user.get("birthday") + " " + user.get("address"));
	}

	@Test
	public void headPicture() {
		loggedIn();
		personalCentre(R.id.rl_personsetting_ziliao).tap(R.id.rl_updatedata_head).waitFor(UpdateHeadActivity.class, 1000);
		GridView heads = (GridView) phone.view(R.id.gv_updatehead);
		// Position 4 is the fifth picture, head_5.
		heads.performItemClick(heads.getChildAt(4), 4, 4);
		UpdateDataActivity data = phone.waitFor(UpdateDataActivity.class, 5000);
		ImageView head = (ImageView) data.findViewById(R.id.iv_updatedata_head);
		assertEquals(R.drawable.head_5, shadowOf(head.getDrawable()).getCreatedFromResId());
		// A built-in picture is saved by name with this prefix, both locally and on the server.
		assertEquals("SYSTEM_HEAD_PICTURE:head_5", pref("photo_url"));
		assertEquals("SYSTEM_HEAD_PICTURE:head_5", server.users.get(1).get("photo_url"));
	}

	@Test
	public void leaderboardTabsOwnRankAndShare() throws Exception {
		loggedIn();
		// The total tab opens first and shows the user's own rank.
		personalCentre(R.id.rl_personsetting_paihang).waitForText("第2名", 5000);
		assertTrue(phone.shows("Lily") && phone.shows("12000m"));
		coverThenLoseTheLink();
		// The week tab replaces the list: the user has no rank there, and the total list's entries
		// are gone.
		phone.tap(R.id.tv_mainlist_week).waitForText("未排名", 5000);
		assertFalse(phone.shows("Lily"));
		phone.tap(R.id.iv_mainlist_share);
		// The first intent sent is a chooser, and the actual ACTION_SEND intent sits inside its
		// EXTRA_INTENT.
		Intent send = phone.otherApps.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.welderix.balancecar.fileProvider", png.getAuthority());
		// The shared image is written to share.png in the cache directory.
		assertTrue(new File(app.getCacheDir(), "share.png").length() > 0);
		// the first list request is lost; once the server answers again, a tab shows its list
		phone.tap(R.id.iv_mainlist_back);
		// With the server down, opening the leaderboard must end in 网络超时 within 20 s.
		server.stop();
		phone.tap(R.id.rl_personsetting_paihang).waitForText("网络超时", 20000);
		server = MakerServer.start();
		// After the restart, a tab tap loads the list again, so a lost request does not leave the
		// screen stuck.
		phone.tap(R.id.tv_mainlist_total).waitForText("第2名", 5000);
		assertTrue(phone.shows("Lily") && phone.shows("12000m"));
	}

	@Test
	public void feedbackReachesTheServer() {
		loggedIn();
		personalCentre(R.id.rl_personsetting_fankui).type(R.id.edt_wodezhuti, "刹车");
		// 确定 confirms the submit dialog, after which the app returns to the personal centre.
		phone.type(R.id.edt_wodezhuti2, "下坡时刹车有异响").tap(R.id.but_device_submit).tap("确定");
		phone.waitFor(PersonSettingActivity.class, 5000);
		assertTrue(phone.shows("提交成功"));
		// The server recorded the typed content as the first feedback entry.
		assertEquals("下坡时刹车有异响", server.feedback.get(0).get("content"));
	}
}
