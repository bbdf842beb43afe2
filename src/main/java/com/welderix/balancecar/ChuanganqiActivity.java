/*
 * Shows a screen where the user adjusts a neutral value with a seek bar and streams that value to
 * the vehicle through MainActivity. onStart registers four receivers, sends a fixed value of 700
 * once, and then a background thread waits 200 ms and messages mHandler2. mHandler2 starts a
 * main-thread loop that sends zhuli_value every 50 ms while Bluetooth is connected and the screen
 * is running. zhuli_value is shared state: the seek bar writes it, and every "zhuli" broadcast
 * writes it too. Only the first broadcast moves the bar. onStop undoes the onStart registrations,
 * stops the loop and sets the "Runkaiguan" preference back to true.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

@SuppressLint("NewApi")
public class ChuanganqiActivity extends Activity implements View.OnClickListener {

	public static final String TAG="ChuanganqiActivity";
	private ImageView iv_chuanganqi_back;
	private RelativeLayout rl_chuanganqi;
	private TextView tv_zhuli_value;
	/**
	 * Holds the raw seek-bar progress, not the displayed number. For example, progress 320 is
	 * shown as 20 but sent as 320.
	 */
	private short zhuli_value; //中立值
	private SeekBar sb_zhuli;
	/**
	 * Stays 0 until the first "zhuli" broadcast moves the bar. onStop does not reset it, so only
	 * one broadcast per activity instance changes the UI.
	 */
	private int isfirst=0;
	private MyDialog mydialog;
	/**
	 * True only between onStart and onStop. The send loop checks it on every tick.
	 */
	private boolean isRun=false; //设置中立调节界面检测APP集中或在后台标记位；
    private MyDialog_single single_mydialog; //单按钮Dialog对话框;
    private ZProgressHUD progressHUD,reconnect_progressHUD; 
    private zhuliReceiver zhuReceiver;
    private disconnectReceiver disconnect; //断开蓝牙广播接收者
    private connectReceiver conReceiver; //重连蓝牙广播接收者
    private re_disconnectReceiver re_dDisconnectReceiver; //重连失败广播接收者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chuanganqi);
		
		AppManager.getAppManager().addActivity(this);
		iv_chuanganqi_back=(ImageView)findViewById(R.id.iv_chuanganqi_back);
		rl_chuanganqi=(RelativeLayout)findViewById(R.id.rl_chuanganqi);
		tv_zhuli_value=(TextView)findViewById(R.id.tv_zhuli_value);
		sb_zhuli=(SeekBar)findViewById(R.id.sb_zhuli);
		
		iv_chuanganqi_back.setOnClickListener(this);
		rl_chuanganqi.setOnClickListener(this);
		//滑动条监听事件
		sb_zhuli.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The display is shifted by 300, so progress 300 shows 0 and progress 250 shows
				// -50. setProgress in zhuliReceiver also lands here, with fromUser false, and
				// writes back the same value.
				tv_zhuli_value.setText(String.valueOf(progress-300));
				zhuli_value=(short)progress;
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isRun=true;
		/*********************************注册蓝牙中立值改变广播接收者；*******************************/
		zhuReceiver=new zhuliReceiver();
		IntentFilter zIntentFilter=new IntentFilter();
		zIntentFilter.addAction("zhuli");
		registerReceiver(zhuReceiver, zIntentFilter);
		
		/********************************注册蓝牙断开连接广播接收者(用于显示重新连接的ProgressHUD)******************/
        disconnect=new disconnectReceiver();
        IntentFilter dIntentFilter=new IntentFilter();
        dIntentFilter.addAction("disconnect");
        registerReceiver(disconnect, dIntentFilter);
        /********************************注册连接成功广播接收者(用于消除当前Activity包括断开连接时出现的ProgressHUD)**************/
        conReceiver=new connectReceiver();
        IntentFilter cIntentFilter=new IntentFilter();
        cIntentFilter.addAction("connect");
        registerReceiver(conReceiver, cIntentFilter);
        //注册蓝牙重连失败广播接收者
        re_dDisconnectReceiver=new re_disconnectReceiver();
        IntentFilter rIntentFilter=new IntentFilter();
        rIntentFilter.addAction("re_disconnect");
        registerReceiver(re_dDisconnectReceiver, rIntentFilter);
		// Sends the fixed value 700 once, before the periodic loop starts sending zhuli_value.
		MainActivity.getMainActivity().setZhuli((short)700);
		// Waits 200 ms off the main thread, then hands off to mHandler2. mHandler2 was created
		// with the activity on the main thread, so the loop's Handler is also bound to the main
		// looper.
		new Thread(){ //线程启动 
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msgMessage=Message.obtain();
				mHandler2.sendMessage(msgMessage);
			};
		}.start();
		/*************************设置Runkaiguan标记位为false；保证APP集中检测为false;******************************/
 		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// These four calls mirror the four registerReceiver calls in onStart.
		unregisterReceiver(zhuReceiver);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true); //设置Runkaiguan为true；APP集中(发送中立值)检测为true；
		isRun=false;
		// Ends the 50 ms loop, so the next onStart's post is the only one.
		if(runhandler!=null){
			// runhandler stays null until mHandler2 has handled its message, which is at least 200
			// ms after onStart.
			runhandler.removeCallbacks(runnable);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_chuanganqi_back){
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId()==R.id.rl_chuanganqi){
			// A new confirmation dialog is built on each tap. Yes dismisses it and calls
			// SetPingheng on MainActivity, and No only dismisses it.
			mydialog=new MyDialog(this);
			mydialog.setMessage(getResources().getString(R.string.pinghengtiaojietixing));
			mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
				
				@Override
				public void onYesClick() {
					mydialog.dismiss();
					MainActivity.getMainActivity().SetPingheng();
				}
			});
			mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
				
				@Override
				public void onNoClick() {
					mydialog.dismiss();
				}
			});
			mydialog.show();
		}
	}
	
	
	
	/********************************蓝牙中立值改变广播接收者****************************************/
	class zhuliReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast overwrites the value the loop sends, using 0 when the "jiaodu" extra
			// is missing. Only the first broadcast also moves the bar and text.
			zhuli_value=intent.getShortExtra("jiaodu", (short)0);
			Log.i(TAG, "收到的角度值:"+zhuli_value);
			if(isfirst==0){
				sb_zhuli.setProgress(zhuli_value);
				tv_zhuli_value.setText(String.valueOf(zhuli_value-300));
				isfirst++;
			}
		}
	}
	
	/********************************每50毫秒发送一次中立值******************************/
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself before the check, so the loop keeps running while disconnected and
			// sends again once connected. onStop removes it.
			runhandler.postDelayed(this, 50);
			// A tick that runs while disconnected or stopped sends nothing but still keeps the
			// loop alive.
			if(segway_application.isBlueConnectState()&&isRun){
				MainActivity.getMainActivity().setZhuli(zhuli_value);
			}
		}
	};
	private Handler runhandler;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			progressHUD.dismiss();
		};
	};
	Handler mHandler2 = new Handler() {	//启动周期发送中立值
		@Override
		public void handleMessage(android.os.Message msg) {
			// Creates the Handler that the runnable reposts to. The first send happens 50 ms after
			// this point.
			runhandler=new Handler();
			runhandler.postDelayed(runnable, 50);
		};
	};
	
	
	/**
	 * A "disconnect" broadcast creates and shows a reconnecting spinner when none is showing, so a
	 * second one keeps the first.
	 */
	class disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(reconnect_progressHUD==null||!reconnect_progressHUD.isShowing()){
				reconnect_progressHUD=new ZProgressHUD(ChuanganqiActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	} 	
	
	/**
	 * On a "connect" broadcast, dismisses the reconnect spinner and the failure dialog if they are
	 * showing. Both are null-checked because either may never have been created.
	 */
	class connectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();
			}
			if(single_mydialog!=null&&single_mydialog.isShowing()){
				single_mydialog.dismiss();
			}
		}
	} 
	
	//重新连接失败广播接收者
	class re_disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// When reconnecting fails, the spinner is replaced by a single-button dialog, and each
			// broadcast builds a new one. Confirming it asks MainActivity to search again and
			// opens searchActivity with "reconnect" set to true.
			if(reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();
			}
			single_mydialog=new MyDialog_single(ChuanganqiActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {
				
				@Override
				public void onYesClick() {
					single_mydialog.dismiss();
					MainActivity.getMainActivity().reSearch();
					Intent intent=new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
				}
			});
			single_mydialog.show();
		}
	}
	
}
