/*
 * Shows a level on a seek bar and sends it to the vehicle through MainActivity. In onStart it
 * registers five receivers and starts two threads that send requests every 100 ms until the
 * matching reply broadcast sets a volatile flag or onStop clears isRun. Releasing the seek bar
 * opens a confirm dialog; on yes, a thread resends progress+1 every 500 ms until
 * zhuanxiangLingminReceiver answers, then mHandler closes the spinner and shows a toast. The
 * "disconnect", "connect" and "re_disconnect" broadcasts drive a reconnect spinner and a
 * lost-connection dialog. onStart stores "Runkaiguan" as false and onStop stores it as true.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * 灵敏度调整
 */
@SuppressLint("NewApi")
public class LingminduActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "LingminduActivity";
	private ImageView iv_lingdu_back;
	private LingminReceiver lingminReceiver;
	private zhuanxiangLingminReceiver zhuanLingminReceiver;
	/**
	 * Last byte received in a "lingmin" broadcast; it is 0 if the extra is missing.
	 */
	private byte lingmindu;
	private disconnectReceiver disconnect;
	private connectReceiver conReceiver;
	private re_disconnectReceiver re_dDisconnectReceiver;
	private boolean isGetLingmin = true;
	/**
	 * Created on each confirm and dismissed by mHandler once the reply arrives.
	 */
	private ZProgressHUD progressHUD;
	/**
	 * Shared by all three connection receivers, so each checks for null before using it.
	 */
	private ZProgressHUD reconnect_progressHUD;
	private int level = 0;
	private TextView tv_zhuangxianglingmindu_value;
	private SeekBar sb_zhuangxianglingmindu;
	private int Lingmindu;
	private int Bprogressbar;
	private MyDialog mydialog;
	// Set by the receivers on the main thread and read by the loops' threads.
	private volatile boolean lingminduSuccess=false;
	private volatile boolean lingminduSuccess2=false;
	private volatile boolean lingminduSuccess3=false;
	private volatile boolean lingminduSuccess4=false;
	// True between onStart and onStop. The loops started in onStart send only while this is true.
	private volatile boolean isRun=false;
	/**
	 * Last value received in a "zhuanxianglingmin" broadcast; the cancel button moves the bar back
	 * to it.
	 */
	private byte zhuanxianglingmindu;
	private MyDialog_single single_mydialog;
	private MyDialog re_mydialog;
	private int revnum=1;
	/**
	 * Built on the main thread with the no-argument constructor, so handleMessage runs on the main
	 * looper and may touch the spinner and show a toast. The message content is ignored; any
	 * message means the set succeeded.
	 */
	Handler mHandler = new Handler() {//设置小白条数值成功 提示设置成功
		public void handleMessage(Message msg) {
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lingmindu);
		AppManager.getAppManager().addActivity(this);
		iv_lingdu_back = (ImageView) findViewById(R.id.iv_lingdu_back);
		tv_zhuangxianglingmindu_value = (TextView) findViewById(R.id.tv_zhuangxianglingmindu_value);
		sb_zhuangxianglingmindu = (SeekBar) findViewById(R.id.sb_zhuangxianglingmindu);
		iv_lingdu_back.setOnClickListener(this);
		// The bar is zero-based while the shown and sent value is one-based: progress 4 shows "5"
		// and sends byte 5, and a reply of 5 moves the bar back to progress 4.
		sb_zhuangxianglingmindu
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {
						mydialog=new MyDialog(LingminduActivity.this);
						mydialog.setMessage(getResources().getString(R.string.lingmindutiaozheng));
						mydialog.setYesOnclickListener(getResources().getString(R.string.ok),new MyDialog.onYesOnclickListener(){
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								// Cleared before the thread starts so that a reply that arrived
								// earlier cannot end the new loop at once.
								lingminduSuccess4=false;
								progressHUD = new ZProgressHUD(LingminduActivity.this);
								progressHUD.setMessage(getResources().getString(R.string.setting));
								progressHUD.setSpinnerType(2);
								progressHUD.show();
								// Resends the value every 500 ms until zhuanxiangLingminReceiver
								// sets lingminduSuccess4, then posts to mHandler. It ends without
								// posting once the screen is destroyed.
								new Thread() {
									public void run() {
										do {
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (isDestroyed()) {
											return;
										}
										// The progress is read again on every pass, so if the bar
										// moves while waiting, the latest position is the one
										// sent.
										MainActivity.getMainActivity().SetzhuanxiangLingmin((byte) (seekBar.getProgress() + 1));
										} while (!lingminduSuccess4);
										Message msgMessage = Message.obtain();
										mHandler.sendMessage(msgMessage);
									};
								}.start();
							}
						});
						mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
							
							@Override
							public void onNoClick() {
								mydialog.dismiss();
								// Undoes the drag by restoring the last value the vehicle
								// reported, not the position before the drag.
								seekBar.setProgress(zhuanxianglingmindu-1);
							}
						});
						mydialog.show();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,//改变进度的时候设置textview的值
							int progress, boolean fromUser) {
						tv_zhuangxianglingmindu_value
								.setText(String.valueOf(progress + 1));
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registration needs the @Subscribe method below; onStop unregisters, so register and
		// unregister stay paired across start and stop.
		EventBus.getDefault().register(this);
		isRun=true;
		lingminReceiver = new LingminReceiver();
		IntentFilter liIntentFilter = new IntentFilter();
		liIntentFilter.addAction("lingmin");
		registerAppReceiver(lingminReceiver, liIntentFilter);
		zhuanLingminReceiver=new zhuanxiangLingminReceiver();
		IntentFilter zhuanFilter=new IntentFilter();
		zhuanFilter.addAction("zhuanxianglingmin");
		registerAppReceiver(zhuanLingminReceiver,zhuanFilter);
		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		dIntentFilter.addAction("disconnect");
		registerAppReceiver(disconnect, dIntentFilter);

		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		registerAppReceiver(conReceiver, cIntentFilter);

		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerAppReceiver(re_dDisconnectReceiver, rIntentFilter);
		// Each loop repeats every 100 ms until its receiver sets the matching flag or the screen
		// stops. The loop body runs before the flag is checked, so at least one request is always
		// sent.
		new Thread() {
			public void run() {
				do{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The fixed byte 10 goes on each pass. The loop stops when LingminReceiver
					// sets lingminduSuccess.
					MainActivity.getMainActivity().SetLingmin((byte) 10);
				}while (!lingminduSuccess && isRun);
			};
		}.start();
		
		new Thread() {
			public void run() {
				do{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Sends byte 0 on each pass until zhuanxiangLingminReceiver sets
					// lingminduSuccess2.
					MainActivity.getMainActivity().SetzhuanxiangLingmin((byte) 0);
				}while (!lingminduSuccess2 && isRun);
			};
		}.start();
		
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
		
	}


	/**
	 * On API 33 and later the receiver is registered as not exported, so only broadcasts sent from
	 * within the app reach it. Older versions use the two-argument form, which has no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared first so the startup loops end after their current pass instead of sending while
		// the screen is hidden.
		isRun=false;
		// The receivers registered in onStart are removed here, so every registration must be
		// matched by a line in this method.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(lingminReceiver);
		unregisterReceiver(zhuanLingminReceiver);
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

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMainThread(EventBean event) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_lingdu_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * Runs on the main thread because it is registered without a handler, so it can update the bar
	 * and text directly.
	 */
	class zhuanxiangLingminReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i( TAG, "接收到转向灵敏度");
			// One reply sets both flags, ending the startup request loop and any pending set loop.
			lingminduSuccess2 = true;
			lingminduSuccess4=true;
			zhuanxianglingmindu = intent.getByteExtra("zhuanxianglingmindu",
					(byte) 0);
			sb_zhuangxianglingmindu.setProgress((byte) (zhuanxianglingmindu-1));
			tv_zhuangxianglingmindu_value.setText(String.valueOf(zhuanxianglingmindu));

		};
	}
	class LingminReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isget = intent.getBooleanExtra("get", true);
			// Ends the startup loop that sends SetLingmin.
			lingminduSuccess = true;
			lingminduSuccess3 = true;
			Log.i(TAG, "接收到动力灵敏度");
			lingmindu = intent.getByteExtra("lingmindu", (byte) 0);
		}
	}

	// 断开连接
	class disconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new spinner is created only when none is showing, so a second disconnect broadcast
			// keeps the first one.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(LingminduActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}

	// 重连
	class connectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both objects may never have been created, so each is checked for null before it is
			// dismissed.
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog != null && single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}
		}
	}

	/*********************************
	 * 失去链接
	 *****************************************/
	class re_disconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			// Each broadcast makes a new dialog and the field keeps only the newest, so
			// connectReceiver can dismiss only that one.
			single_mydialog = new MyDialog_single(LingminduActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole),
					new MyDialog_single.onYesOnclickListener() {
						@Override
						public void onYesClick() {
							single_mydialog.dismiss();
							// Calls reSearch on MainActivity and then opens searchActivity with
							// "reconnect" set to true.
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
