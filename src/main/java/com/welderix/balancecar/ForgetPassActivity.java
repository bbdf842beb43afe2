/*
 * Resets a forgotten password in two stages: an SMS code is checked through SMSSDK, then the new
 * password goes to the server over UDP. The code button checks the phone number, requests a code
 * for the chosen country prefix and starts a one-second Timer that drives the countdown in
 * handler. The OK button checks the input, shows updatePro and submits the code. eh receives the
 * SMSSDK result and forwards it to mHandler as message 1 or 2, and message 1 calls UpdatePassword.
 * eh is registered only between onResume and onPause.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.MD5utils;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	
	private static final String TAG = "ForgetPassActivity";
	private ImageView iv_forgetpassword_back;
	private EditText edt_forget_password;
	private EditText edt_forget_yanzhengma;
	private RelativeLayout rl_forget_yanzhengma_time;
	private RelativeLayout rl_forgetpassword_ok;
	private TextView tv_forget_yanzhengma_time;
	private EditText edt_phone;
	private ProgressDialog updatePro;
	private DatagramSocket socket;
	private byte[] packs;
	private KDunpack unpack;
	private String passwordOK;
	private UdpParamsUtil udp;
	private String phone;
	private String password;
	/**
	 * Seconds left on the countdown; reset to 60 when it runs out.
	 */
	private int entertime = 60;
	private Timer timer;
	private Spinner sp_forget_state;
	//设置默认中国
	private String language = "86";
	private ArrayList<String> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpassword);
		AppManager.getAppManager().addActivity(this);
		iv_forgetpassword_back = (ImageView) findViewById(R.id.iv_forgetpassword_back);
		edt_forget_password = (EditText) findViewById(R.id.edt_forget_password);
		edt_forget_yanzhengma = (EditText) findViewById(R.id.edt_forget_yanzhengma);
		rl_forget_yanzhengma_time = (RelativeLayout) findViewById(R.id.rl_forget_yanzhengma_time);
		rl_forgetpassword_ok = (RelativeLayout)findViewById(R.id.rl_forgetpassword_ok);
		tv_forget_yanzhengma_time = (TextView) findViewById(R.id.tv_forget_yanzhengma_time);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		sp_forget_state = (Spinner) findViewById(R.id.sp_forget_state);
		
		iv_forgetpassword_back.setOnClickListener(this);
		rl_forgetpassword_ok.setOnClickListener(this);
		rl_forget_yanzhengma_time.setOnClickListener(this);
		sp_forget_state.setOnItemSelectedListener(this);
		sp_forget_state.setSelection(0);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eh); //注册短信回调
	}
	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eh);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops when the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_forget_yanzhengma_time){
			phone = edt_phone.getText().toString();
			// Only the length is checked: 10 or 11 characters pass, and anything else shows a
			// toast and sends nothing.
			if (phone.length() == 11 || phone.length() == 10) {
				// The button stays disabled until the countdown in handler runs past zero.
				rl_forget_yanzhengma_time.setClickable(false);
				Log.i(TAG, "发送验证的手机号:" + phone);
				SMSSDK.getVerificationCode(language, phone);
				// 将验证码发送到手机上
				timer = new Timer();
				// First tick after one second, then one every second; each tick only posts to
				// handler so the countdown text changes on the main thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 发送Handler消息
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}, 1000, 1000);
			}else{
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.qingjianchashoujihao), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == R.id.iv_forgetpassword_back){
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId() == R.id.rl_forgetpassword_ok){
			phone = edt_phone.getText().toString();
			password = edt_forget_password.getText().toString();
			String code = edt_forget_yanzhengma.getText().toString();
			// Checks run in order and stop at the first failure: a password shorter than 6
			// characters, then a code shorter than 4.
			if (password.length() < 6) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.mimaguoyujiandan), Toast.LENGTH_SHORT).show();
				return;
			}
			if (code.length() < 4) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.qingshuruzhengquedeyanzhengma), Toast.LENGTH_SHORT).show();
				return;
			}
			updatePro = ProgressDialog.show(this, getResources().getString(R.string.app_name), getResources().getString(R.string.qingqiuxiugaimima));
			// Only submits the code; the password is changed later, when eh reports success.
			SMSSDK.submitVerificationCode(language, phone, code);
		}
	}

	/**
	 * Sends the phone and the MD5 of the new password; updatePro, shown by the OK button, is
	 * dismissed in each of the three callbacks.
	 */
	private void UpdatePassword() {
		if(udp == null){
			udp = new UdpParamsUtil();
		}
		udp.UdpRequest(KDparams.getUpdatePassParams(phone,MD5utils.MD5(password)),new UdpParamsUtil.UdpCallback() {
			@Override
			public void TimeOut() {
				updatePro.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void Onsucess(byte[] result) {
				updatePro.dismiss();
				if (unpack == null) {
					unpack = new KDunpack();
				}
				// Stores the hash rather than the plain password, matching what was sent.
				SharePrefUtil.saveString(getApplicationContext(), "password", MD5utils.MD5(password));
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.mimaxiugaichenggong), Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(ForgetPassActivity.this);
			}
			@Override
			public void OnFail(byte[] result) {
				updatePro.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.mimaxiugaishibai), Toast.LENGTH_SHORT).show();
			}
		});
	}
	//可以用一个Handler每一秒执行一次
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One step per tick: the first tick shows 59 and the sixtieth shows 0. The next makes
			// it -1, which cancels the timer and restores the button about 61 seconds after the
			// tap.
			entertime--;
			if (entertime < 0) {
				//如果验证码获取结束函数，可以点击按钮，设置获取验证码
				if (timer != null) {
					timer.cancel();
				}
				entertime = 60;
				rl_forget_yanzhengma_time.setClickable(true);
				tv_forget_yanzhengma_time.setText(getResources().getString(R.string.getcode));
			}else{
				tv_forget_yanzhengma_time.setText(String.valueOf(entertime) + getResources().getString(R.string.seconds));
			}
		}
	};
	// 回调
	EventHandler eh = new EventHandler(){
		public void afterEvent(int event, int result, Object data) {
			// A complete result for code submission continues the reset; complete results for the
			// other two events are only logged.
			if (result == SMSSDK.RESULT_COMPLETE){
				Log.i(TAG, "回调完成" + data.toString());
				//回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					Log.i(TAG, "提交验证码成功" + data.toString());
					//提交验证码成功
					 new Thread() {
						public void run() {
							// Reaches the main thread through mHandler, where UpdatePassword and
							// its toasts run.
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						};
					}.start();
				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					//获取验证码成功
					Log.i(TAG, "获取验证码成功" + data.toString());
				}else if (event ==SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){
					//返回支持发送验证码的国家列表
					Log.i(TAG, "返回支持的国家列表" + data.toString());
				}
			}else{
				((Throwable) data).printStackTrace();
				 // Every result that is not complete lands here as message 2, including a failed
				 // code request.
				 new Thread() {
					public void run() {
						Message msg = Message.obtain();
						msg.what = 2;
						mHandler.sendMessage(msg);
					};
				}.start();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//提交验证码成功
			case 1:
				UpdatePassword();
				break;
			//提交验证码错误
			case 2:
				// updatePro is still null if the failure came from a code request made before OK
				// was ever pressed.
				if (updatePro != null) {
					updatePro.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		String[] lanStrings = getResources().getStringArray(R.array.languages);
		// Indexes R.array.languages by spinner position, so its entries must line up with the
		// spinner's list; the chosen string is the prefix passed to SMSSDK.
		language = lanStrings[position];
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
