/*
 * Checks UdpParamsUtil end to end: requests built by KDparams go to a MakerServer on the loopback
 * address, and KDunpack decodes the replies for a good login, a wrong password, a too-old version
 * code and the total ranking. With no server running, the same login must end in TimeOut. Each
 * callback stores its name in outcome and its bytes in reply, and the assertions read them once
 * request returns.
 */
package com.welderix.balancecar.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import standin.MakerServer;

/** The UDP requests through KDparams, UdpParamsUtil and KDunpack, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UdpParamsUtilTest {
	private String outcome;
	private byte[] reply;

	private void request(byte[] params) throws InterruptedException {
		outcome = null;
		new UdpParamsUtil().UdpRequest(params, new UdpParamsUtil.UdpCallback() {
			public void TimeOut() { outcome = "TimeOut"; }
			public void Onsucess(byte[] result) { outcome = "Onsucess"; reply = result; }
			public void OnFail(byte[] result) { outcome = "OnFail"; reply = result; }
		});
		// Each round runs the main Looper's queued work, so a callback that reaches the main
		// thread can set outcome; the loop stops at the first result or after 500 rounds of 20 ms,
		// about 10 seconds, leaving outcome null.
		for (int i = 0; i < 500 && outcome == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private byte[] login(String password, int versionCode) {
		return KDparams.getLoginParams(1, "13800000001", MD5utils.MD5(password), 1, versionCode, "test");
	}

	@Test
	public void loginErrorsAndRanking() throws Exception {
		MakerServer server = MakerServer.start();
		try {
			request(login("123456", 1));
			assertEquals("Onsucess", outcome);
			ArrayList<String> user = new KDunpack().KDunPack(reply, KDparams.getLoginOK());
			assertEquals("1", user.get(0));
			assertEquals("13800000001", user.get(14));

			request(login("654321", 1));
			assertEquals("OnFail", outcome);
			assertEquals(Arrays.asList("-2", "密码错误"), new KDunpack().KDunPack(reply, KDparams.getRegisterERR()));

			// The password is correct but the version code is 0, so the -20 code shows that the
			// version check comes before the password check.
			request(login("123456", 0));
			assertEquals("-20", new KDunpack().KDunPack(reply, KDparams.getRegisterERR()).get(0));

			request(KDparams.getListParams(2003));
			ArrayList<HashMap<String, String>> rows = new KDunpack().KDunPack2(reply, KDparams.getlistOK());
			assertEquals("Lily", rows.get(0).get("nick_name"));
			assertEquals("12000", rows.get(0).get("distance"));
			assertEquals("小明", rows.get(1).get("nick_name"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noServerTimesOut() throws Exception {
		request(login("123456", 1));
		assertEquals("TimeOut", outcome);
	}
}
