package com.welderix.balancecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.domain.guijijilu;
import com.welderix.balancecar.util.MD5utils;
import com.welderix.balancecar.util.SharePrefUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MakerServer;
import standin.Phone;
import standin.Scooter;

/** Personal centre, rides, About, web pages and leaving, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	private MakerServer server;
	private Phone p;
	private Scooter s;

	/** User 1 (小明) logged in before: the app starts from its icon, logs in by itself and searches. */
	@Before
	public void start() throws Exception {
		server = MakerServer.start();
		Context c = RuntimeEnvironment.getApplication();
		SharePrefUtil.saveString(c, "phone", "13800000001");
		SharePrefUtil.saveString(c, "password", MD5utils.MD5("123456"));
		SharePrefUtil.saveString(c, "first_login", "1");
		SharePrefUtil.saveString(c, "loginstate", "1");
		p = Phone.boot();
		s = Scooter.on("AA:BB:CC:DD:EE:01", "Scooter-01", "123456");
		s.deviceId = "KD2017000000001";
		p.launch().waitFor(searchActivity.class, 10000);
	}

	@After
	public void stop() {
		server.stop();
		p.off();
	}

	/** The scooter is found, tapped and its PIN typed: the main screen. */
	private void connect() {
		for (int i = 0; i < 20 && !p.shows("搜索完成"); i++) {
			s.advertise();
			p.settle(100);
		}
		p.waitForText(s.name, 8000).tap(s.name);
		p.waitFor(MainActivity.class, 5000);
		p.waitForText("完成", 5000);
		for (char d : s.pin.toCharArray()) {
			p.tap(String.valueOf(d));
		}
		p.waitForText("连接成功", 5000).settle(500);
	}

	private String text(int id) {
		return ((TextView) p.view(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheUserAndTheConnectedScooter() {
		connect();
		p.tap(R.id.segway_rb_wo).tap("关于滑板");
		assertEquals("小明", text(R.id.tv_about_yonghunicheng_value));
		assertEquals(s.address, text(R.id.tv_mac_value));
		assertEquals(s.deviceId, text(R.id.tv_xuliehao_value));
		assertEquals(s.name, text(R.id.tv_huabanmingcheng_value));
		assertEquals(String.valueOf(s.version), text(R.id.tv_gujianbanben_value));
		assertEquals("1.0", text(R.id.tv_app_value));
		p.tap("分享");
		assertEquals(Intent.ACTION_CHOOSER, p.otherApps.get(p.otherApps.size() - 1).getAction());
		p.tap("APP版本").waitFor(VersionUpdateActivity.class, 2000);
		p.back().waitFor(AboutSkateboardActivity.class, 2000);
		assertEquals(1, p.coverThenLoseTheLink(s)); // a prompt covers About, then the link is lost: one dialog says so
	}

	/** Leaving the main screen saves the ride the scooter counted, uploads it, empties the table and exits. */
	@Test
	public void rideIsUploadedWhenTheUserLeaves() {
		connect();
		s.ride(1200, 300);
		p.settle(500).back();
		p.waitForText("确定退出应用吗?", 1000).tap("确定").settle(2000);
		assertNull(p.describe(), p.top());
		Map<String, String> ride = server.rides.get(server.rides.size() - 1);
		assertEquals("1", ride.get("user_id"));
		assertEquals("300", ride.get("total_time"));
		assertEquals("1199", ride.get("distance"));
		assertEquals(s.deviceId, ride.get("dev_id"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ride.get("end_date"));
		assertNull(DataSupport.findLast(guijijilu.class));
	}

	/** The records tab lists the user's rides on the server; a ride opens its detail tabs. */
	@Test
	public void rideHistoryAndDetail() {
		connect();
		p.tap(R.id.segway_rb_location).waitForText("20240301", 3000).tap("20240301");
		p.waitFor(TrailDetailActivity.class, 2000);
		assertTrue(p.describe(), p.shows("20240301 080000") && p.shows("20240301 083000") && p.shows("5400"));
		assertTrue(p.tap("图表").describe(), p.shows("3000"));
		assertTrue(p.tap("数据").describe(), p.shows("1800"));
		// the phone turns: the screen is made again and still shows one tab at a time
		p.top().recreate();
		p.settle(200);
		assertTrue(p.tap("图表").describe(), p.shows("3000") && !p.shows("20240301 080000") && !p.shows("1800"));
		// a prompt covers the screen for a moment, then the link is lost for good: one "connection lost" dialog shows
		assertEquals(1, p.coverThenLoseTheLink(s));
	}

	@Test
	public void personalCentreOpensEachScreen() {
		connect();
		p.tap(R.id.segway_rb_wo).waitFor(PersonSettingActivity.class, 1000);
		assertEquals("小明", text(R.id.tv_personsetting_nickname));
		assertEquals(R.drawable.head_3,
				shadowOf(((ImageView) p.view(R.id.iv_personsetting_head)).getDrawable()).getCreatedFromResId());
		String[] rows = { "个人资料", "车辆设置", "更多", "排行榜", "关于滑板", "服务与法律", "产品说明书", "意见反馈", "官方网站" };
		Class<?>[] screens = { UpdateDataActivity.class, SettingActivity.class, MoreActivity.class,
				MainListActivity.class, AboutSkateboardActivity.class, FuWuActivity.class,
				ChanpinshuomingshuActivity.class, DeviceActivity.class, KDwebActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], screens[i], p.tap(rows[i]).top().getClass());
			p.top().finish();
			p.settle(100);
		}
	}

	/** Each web screen loads its page, and the server stand-in serves that address. */
	@Test
	public void webPagesLoadFromTheServer() throws Exception {
		p.tap(R.id.but_search_personsetting).tap("服务与法律").tap("法律声明");
		loads(R.id.webview_falvshengming);
		p.back().tap("产品说明书");
		loads(R.id.iv_chanpinshuoming);
		p.tap("官方网站");
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) { // volume up: the page stays
			p.top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertTrue(p.settle(200).top() instanceof KDwebActivity);
		loads(R.id.webview);
		p.tap("个人资料").tap(R.id.but_zhuxiao).tap("精彩活动");
		loads(R.id.advertweb_webview);
		p.waitFor(loginActivity.class, 1000);
		assertNull("one login screen", p.back().top());
	}

	private void loads(int webView) throws Exception {
		String url = shadowOf((WebView) p.view(webView)).getLastLoadedUrl();
		assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		p.back();
	}

	@Test
	public void backTwiceOnSearchLeavesTheApp() {
		p.back();
		assertTrue(p.top() instanceof searchActivity && p.shows("再按一次退出"));
		p.back();
		assertNull(p.top());
	}
}
