package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog.onNoOnclickListener;
import com.welderix.balancecar.widget.MyDialog.onYesOnclickListener;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

@SuppressLint("NewApi")
public class CarSpeedSettingActivity extends Activity implements
		OnClickListener {

	public static final String TAG = "CarSpeedSettingActivity";

	private ImageView iv_carspeed_setting_back;
	private SeekBar sb_speed;
	private TextView tv_speed_value, tv_xiansu_value;
	private int speed;
	private MyDialog mydialog, re_mydialog;
	private ZProgressHUD progressHUD, reconnect_progressHUD;
	private byte xiansu;
	private disconnectReceiver disconnect;
	private connectReceiver conReceiver;
	private re_disconnectReceiver re_dDisconnectReceiver;
	private MyDialog_single single_mydialog;
	private settingBoardcast setting;
	private boolean isGetXiansu = true;
	/**
	 * xiansuSuccess ends the polling loop started in onStart, and xiansuSuccess2 ends the sending
	 * loop started on Yes. Only settingBoardcast sets them true, on the main thread, so they are
	 * volatile for the loops' threads.
	 */
	private volatile boolean xiansuSuccess = false;
	private volatile boolean xiansuSuccess2 = false;
	/**
	 * True between onStart and onStop. The polling loop started in onStart sends only while this
	 * is true.
	 */
	private volatile boolean isRun = false;
	private int Xiansu;

	/**
	 * The Handler is built on the UI thread, so handleMessage runs there. This lets the worker
	 * thread dismiss the spinner and show the toast safely.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressHUD.dismiss();
			Toast toast = Toast.makeText(getApplicationContext(), "设置成功",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carspeedsetting);
		AppManager.getAppManager().addActivity(this);
		iv_carspeed_setting_back = (ImageView) findViewById(R.id.iv_carspeed_setting_back);
		sb_speed = (SeekBar) findViewById(R.id.sb_speed);
		tv_speed_value = (TextView) findViewById(R.id.tv_speed_value);
		tv_xiansu_value = (TextView) findViewById(R.id.tv_xiansu_value);

		sb_speed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mydialog = new MyDialog(CarSpeedSettingActivity.this);
				mydialog.setMessage(getResources().getString(
						R.string.shifoutiaozhengxiansu));
				mydialog.setYesOnclickListener(getResources().getString(
						R.string.ok), new onYesOnclickListener() {

					@Override
					public void onYesClick() {
						mydialog.dismiss();
						// The flag is cleared first so the loop waits for a new reply. The
						// do-while always sends the value at least once, then resends every 500 ms
						// until the device answers or the screen is destroyed.
						xiansuSuccess2 = false;
						progressHUD = new ZProgressHUD(
								CarSpeedSettingActivity.this);
						progressHUD.setMessage(getResources().getString(
								R.string.xiansu));
						progressHUD
								.setSpinnerType(2);
						progressHUD.show();
						new Thread() {
							public void run() {
								do {
									try {
										sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The screen is gone: stop resending.
									if (isDestroyed()) {
										return;
									}
									// The seekbar is offset by 6: progress 0 sends 6 km/h,
									// progress 14 sends 20 km/h.
									MainActivity.getMainActivity().SetXiansu(
											(byte) (seekBar.getProgress() + 6));
								} while (!xiansuSuccess2);
								isGetXiansu = true;
								Message msgMessage = Message.obtain();
								mHandler.sendMessage(msgMessage);
							};
						}.start();
					}
				});
				mydialog.setNoOnclickListener(getResources().getString(
						R.string.cancel), new onNoOnclickListener() {

					@Override
					public void onNoClick() {
						mydialog.dismiss();
						// Cancel restores the last limit reported by the device, using the inverse
						// of the +6 offset.
						seekBar.setProgress(xiansu - 6);
					}
				});

				mydialog.show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_xiansu_value.setText(String.valueOf(progress + 6) + "km/h");
			}
		});
		iv_carspeed_setting_back.setOnClickListener(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRun = true;
		// Each receiver registered here is unregistered in onStop, and the fields must still hold
		// those same instances.
		setting = new settingBoardcast();
		IntentFilter setcar = new IntentFilter();
		setcar.addAction("setting_niuniu");
		registerReceiver(setting, setcar);

		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		dIntentFilter.addAction("disconnect");
		registerReceiver(disconnect, dIntentFilter);

		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		registerReceiver(conReceiver, cIntentFilter);

		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerReceiver(re_dDisconnectReceiver, rIntentFilter);
		// Polls every 100 ms until the device replies or the screen stops. Nothing resets
		// xiansuSuccess to false, so after the first reply a later onStart sends only one request.
		new Thread() {
			public void run() {
				do {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainActivity.getMainActivity().GetXiansu();
				} while (!xiansuSuccess && isRun);
			};
		}.start();
		// "Runkaiguan" is false while this screen is visible, and onStop writes it back to true.
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
	}


	@Override
	protected void onStop() {
		super.onStop();
		isRun = false;
		unregisterReceiver(setting);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.getMainActivity().OrUploadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_carspeed_setting_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * Handles the device's speed-limit reply and releases the request loops. getExtras() can
	 * return null, which would fail here. A missing "限速" key reads as 0.
	 */
	class settingBoardcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			xiansuSuccess = true;
			// "get" is true for the reply to a set (8f) and false for the reply to a read (90), so a
			// late read reply does not end the sending loop started on Yes.
			if (bundle.getBoolean("get")) {
				xiansuSuccess2 = true;
			}
			xiansu = bundle.getByte("限速");
			// Inverse of the +6 offset, e.g. a 20 km/h limit gives progress 14.
			sb_speed.setProgress(xiansu - 6);
			tv_xiansu_value
					.setText(xiansu + "km/h");
		}

	}

	class disconnectReceiver extends BroadcastReceiver {
		public disconnectReceiver() {
		}

		@Override
		public void onReceive(Context paramContext,
				Intent paramIntent) {
			// A new spinner is created only when none is showing, so a second disconnect broadcast
			// keeps the one that connect or re_disconnect dismisses.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(
						CarSpeedSettingActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}

	class connectReceiver extends BroadcastReceiver {
		public connectReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both fields can still be null if no disconnect has happened yet.
			if (reconnect_progressHUD != null
					&& reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog != null && single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}
		}
	}

	/**
	 * Swaps the reconnect spinner for a dialog. Yes restarts the search and opens searchActivity
	 * with reconnect=true.
	 */
	class re_disconnectReceiver extends BroadcastReceiver {
		public re_disconnectReceiver() {
		}

		@Override
		public void onReceive(Context paramContext,
				Intent paramIntent) {
			if (reconnect_progressHUD != null
					&& reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}

			single_mydialog = new MyDialog_single(CarSpeedSettingActivity.this);
			single_mydialog.setMessage(getResources().getString(
					R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(
					R.string.wozhidaole),
					new com.welderix.balancecar.widget.MyDialog_single.onYesOnclickListener() {

						@Override
						public void onYesClick() {
							single_mydialog.dismiss();
							MainActivity.getMainActivity().reSearch();
							Intent intent = new Intent();
							intent.putExtra("reconnect", true);
							startActivity(intent.setClass(
									getApplicationContext(),
									searchActivity.class));
						}
					});
			single_mydialog.show();
		}
	}
}
