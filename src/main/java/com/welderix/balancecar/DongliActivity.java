/*
 * Lets the user read and change the dongli value of the connected device with a seek bar whose
 * progress is the value minus one, so a value of 5 sits at progress 4. Sends go through
 * MainActivity. onStart starts a thread that calls GetDongli every 100 ms until DongliReceiver
 * reports a reply or the screen stops. A confirmed drag starts a thread that calls SetDongli every
 * 500 ms until a set reply arrives. These threads and the receivers share the volatile flags and
 * dongli_value, and the other three receivers show and clear the connection-loss spinner and
 * dialog.
 */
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class DongliActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "DongliActivity";
	
	private ImageView iv_dongli_back;
	private TextView tv_dongli_value;
	private SeekBar sb_dongli;
	private int Bprogressbar;
	private int Dongli;
	private MyDialog mydialog;
	private MyDialog re_mydialog;
	private byte dongli_value;
	private MyDialog_single single_mydialog;
	private boolean isGetDongli = true;
	private int level = 0;
	/**
	 * Built with the activity on the main thread, so handleMessage runs there; the set thread
	 * posts here to close the spinner and show a centered toast once the device has confirmed the
	 * new value.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressHUD.dismiss();
			Toast toast = Toast.makeText(getApplicationContext(),"设置成功", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};
	private ZProgressHUD reconnect_progressHUD;
	private ZProgressHUD progressHUD;
	private DongliReceiver dongliReceiver;
	private connectReceiver conReceiver;
	private disconnectReceiver disconnect;
	private re_disconnectReceiver re_dDisconnectReceiver;
	// Set by DongliReceiver on the main thread and read by the loops' threads.
	private volatile boolean dongliSuccess = false;
	private volatile boolean dongliSuccess2 = false;
	// True between onStart and onStop. The loop started in onStart sends only while this is true.
	private volatile boolean isRun = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dongli);
		AppManager.getAppManager().addActivity(this);
		iv_dongli_back = (ImageView) findViewById(R.id.iv_dongli_back);
		tv_dongli_value = (TextView) findViewById(R.id.tv_dongli_value);
		sb_dongli = (SeekBar) findViewById(R.id.sb_dongli);
		sb_dongli.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				mydialog = new MyDialog(DongliActivity.this);
				mydialog.setMessage(getResources().getString(R.string.donglishezhi));
				mydialog.setYesOnclickListener(getResources().getString(R.string.ok),new MyDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						mydialog.dismiss();
						// Cleared before each send so that a reply left over from an earlier set
						// cannot end this loop at once.
						dongliSuccess2 = false;
						progressHUD = new ZProgressHUD(DongliActivity.this);
						progressHUD.setMessage(getResources().getString(R.string.donglishezhi));
						progressHUD.setSpinnerType(2);
						progressHUD.show();
						new Thread(){
							public void run() {
								while(true){
									try {
										// Waits before every send, so the first SetDongli goes out
										// 500 ms after Yes and then repeats at that rate until
										// confirmed.
										sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The screen is gone: stop resending.
									if (isDestroyed()) {
										break;
									}
									// Converts progress back to a value: progress 4 sends byte 5.
									MainActivity.getMainActivity().SetDongli((byte)(seekBar.getProgress() + 1));
									// Checked after the send, so each pass sends once before the
									// flag is tested.
									if (dongliSuccess2 == true) {
										Message msgMessage = Message.obtain();
										mHandler.sendMessage(msgMessage);
										break;
									}
								}
							};
						}.start();
					}
				});
				mydialog.setNoOnclickListener(getResources().getString(R.string.cancel),new MyDialog.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						// Cancel sends nothing to the device.
						mydialog.dismiss();
						//恢复原来的数据
						seekBar.setProgress(dongli_value - 1);
					}
				});
				mydialog.show();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Fires for user drags and for setProgress calls from the receiver and from Cancel, so
			// the label always shows progress plus one and progress 0 reads 1.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				//设定动力显示动力值
				tv_dongli_value.setText(progress + 1 + "");
			}
		});
		
		iv_dongli_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dongli_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Must stay paired with the unregister calls in onStop, because registering twice or
		// unregistering a receiver that is not registered throws.
		EventBus.getDefault().register(this);
		isRun = true;
		dongliReceiver = new DongliReceiver();
		IntentFilter doIntentFilter = new IntentFilter();
		doIntentFilter.addAction("dongli");
		registerReceiver(dongliReceiver, doIntentFilter);
		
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
		// Read loop that asks for the current value every 100 ms until DongliReceiver answers or
		// onStop clears isRun.
		new Thread(){
			public void run() {
				while(true){
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainActivity.getMainActivity().GetDongli();
					if (dongliSuccess == true || !isRun) {
						break;
					}
				};
			};
		}.start();
		// Runkaiguan is stored as false while this screen is visible and set back to true in
		// onStop.
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared first so the read loop stops at its next check.
		isRun = false;
		EventBus.getDefault().unregister(this);
		unregisterReceiver(dongliReceiver);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
		
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks MainActivity to run OrUploadData each time this screen is destroyed.
		MainActivity.getMainActivity().OrUploadData();
	}
	
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMainThread(EventBean event){}
	
	class DongliReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Any reply, whether to a read or to a set, ends the read loop.
			dongliSuccess = true;
			// "get" is true for the reply to a set (91) and false for the reply to a read (92): only
			// a set reply ends the sending loop started on Yes.
			if (intent.getBooleanExtra("get", true)) {
				dongliSuccess2 = true;
			}
			// A missing extra gives 0. The value maps to progress by subtracting one, so 5 becomes
			// progress 4, while the label gets the raw value.
			dongli_value = intent.getByteExtra("dongli", (byte)0);
			sb_dongli.setProgress((byte)(dongli_value - 1));
			tv_dongli_value.setText(String.valueOf(dongli_value));
		}
	}
	class connectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Reconnected: clears whichever of the spinner and the lost-connection dialog is still
			// showing.
			if (reconnect_progressHUD!= null&&reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog!=null&&single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}
		}
	}
	
	class disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A new spinner only when none is showing, so a second disconnect keeps the first.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(DongliActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}
	
	class re_disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (reconnect_progressHUD!= null&&reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			// The connection is given up: the spinner is replaced by a one-button dialog whose
			// button restarts the search in MainActivity and opens searchActivity with reconnect
			// set to true.
			single_mydialog = new MyDialog_single(DongliActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					single_mydialog.dismiss();
					MainActivity.getMainActivity().reSearch();
					Intent intent = new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
				}
			});
			single_mydialog.show();
		}
	}
}
