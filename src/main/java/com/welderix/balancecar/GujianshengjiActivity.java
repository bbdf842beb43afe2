/*
 * A screen that starts and watches a Bluetooth firmware update run by MainActivity. While the
 * screen is visible, it clears the Runkaiguan preference and listens for a "success" broadcast.
 * Leaving the screen restores the flag and removes the receiver. Tapping start shows a spinner and
 * asks MainActivity to enable notifications on the OAD characteristic. StopOAD is then called from
 * the broadcast, and again whenever the screen is destroyed.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.ZProgressHUD;

/**
 * 蓝牙固件升级(OAD): 升级文件 ImageA.bin/ImageB.bin 放在 /sdcard, 由 MainActivity 在 f000ffc1/ffc2 上发送
 */
public class GujianshengjiActivity extends Activity implements OnClickListener {

	public static final String TAG = "GujianshengjiActivity";

	private ImageView iv_gujianshengji_back;
	private TextView tv_gujianshengji_start, tv_gujianshengji_state;
	private ZProgressHUD progressHUD;
	/**
	 * Created and registered in onStart and unregistered in onStop, so the success broadcast is
	 * heard only while the screen is visible.
	 */
	private successReceiver success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gujianshengji);
		AppManager.getAppManager().addActivity(this);

		iv_gujianshengji_back = (ImageView) findViewById(R.id.iv_gujianshengji_back);
		tv_gujianshengji_start = (TextView) findViewById(R.id.tv_gujianshengji_start);
		tv_gujianshengji_state = (TextView) findViewById(R.id.tv_gujianshengji_state);
		iv_gujianshengji_back.setOnClickListener(this);
		tv_gujianshengji_start.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 升级时不再轮询, 轮询会写入OAD特征值
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
		success = new successReceiver();
		registerReceiver(success, new IntentFilter("success"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(success);
		// Sets the flag back to true whenever the screen stops being visible, including when the
		// user leaves before the update finishes.
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls StopOAD on every teardown, whether or not the success broadcast arrived.
		MainActivity.getMainActivity().StopOAD();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_gujianshengji_back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.tv_gujianshengji_start) {
			// Each tap builds a new spinner. The field keeps only the latest one, and that is the
			// one the receiver dismisses.
			progressHUD = new ZProgressHUD(GujianshengjiActivity.this);
			progressHUD.setMessage("正在升级");
			progressHUD.setSpinnerType(2);
			progressHUD.show();
			tv_gujianshengji_state.setText("正在升级");
			// Begins the update by enabling notifications on the characteristic with this UUID.
			// This screen learns of completion only through the success broadcast.
			MainActivity.getMainActivity().setOADNotifycation("f000ffc1-0451-4000-b000-000000000000");
		}
	}

	/**
	 * Handles the "success" action by stopping OAD first and then hiding the spinner. The null
	 * check covers a broadcast that arrives before start was ever tapped, when no spinner exists.
	 */
	class successReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.getMainActivity().StopOAD();
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			tv_gujianshengji_state.setText("升级成功");
		}
	}
}
