/*
 * Registers a new account by first verifying the phone number through SMSSDK and then sending the
 * username, password and phone to the server over UDP. Tapping the code button checks the phone
 * length, requests a code and starts a one-second Timer whose ticks go to handler, which counts
 * down and re-enables the button. Tapping register checks the fields, shows registerPro and
 * submits the code. The SDK callback eh is registered only between onResume and onPause; it posts
 * to mHandler, which either runs RegisterKD or dismisses the dialog with an error. RegisterKD's
 * UDP callbacks dismiss the dialog and either close the screen or show the server's message.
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
import com.welderix.balancecar.util.UdpParamsUtil;

import java.net.DatagramSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class KDregisterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private static final String TAG = "KDregisterActivity";
	private EditText edt_kdregister_uesrname;
	private EditText edt_kdregister_password;
	private EditText edt_kdregister_phone;
	private ImageView iv_kdregister_cancel;
	private RelativeLayout rl_kdregister;
	private EditText edt_kdregister_yanzhengma;
	private RelativeLayout rl_register_yanzhengma_time;
	private TextView tv_register_yanzhengma_time;
	private Spinner sp_state;
	private String phone;
	private String password;
	private DatagramSocket socket;
	private byte[] packs;
	private ArrayList<String> loginPack;
	private UdpParamsUtil udp;// 发送udp工具类
	private KDunpack unpack;// 解析数据的工具类
	private ArrayList<String> registerPack;
	/** 用户登录 **/
	private ProgressDialog loginPro;
	/** 用户注册 **/
	private ProgressDialog registerPro;
	private String returnEmail;
	private String returnPhone;
	private String user_id;
	private String usename;
	/**
	 * Seconds left in the code-request countdown; reset to 60 on each request, lowered once per
	 * tick by handler, and the countdown ends once it drops below zero.
	 */
	private int entertime = 60;
	/**
	 * Country calling code passed to every SMSSDK call; "86" until onItemSelected replaces it with
	 * an entry from R.array.languages.
	 */
	private String language = "86";// 国家区号
	/**
	 * Created anew for each code request; cancelled when the countdown ends or in onDestroy.
	 */
	private Timer timer;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kd_register);
		AppManager.getAppManager().addActivity(this);
		initViews();
	}

	private void initViews() {
		this.edt_kdregister_uesrname = (EditText) findViewById(R.id.edt_kdregister_uesrname);
		this.edt_kdregister_password = (EditText) findViewById(R.id.edt_kdregister_password);
		this.edt_kdregister_phone = (EditText) findViewById(R.id.edt_kdregister_phone);
		this.iv_kdregister_cancel = (ImageView) findViewById(R.id.iv_kdregister_cancel);
		this.rl_kdregister = (RelativeLayout) findViewById(R.id.rl_kdregister);
		this.edt_kdregister_yanzhengma = (EditText) findViewById(R.id.edt_kdregister_yanzhengma);
		this.rl_register_yanzhengma_time = (RelativeLayout) findViewById(R.id.rl_register_yanzhengma_time);
		this.tv_register_yanzhengma_time = (TextView) findViewById(R.id.tv_register_yanzhengma_time);
		sp_state = (Spinner) findViewById(R.id.sp_state);
		// 给相应的控件添加监听事件
		this.iv_kdregister_cancel.setOnClickListener(this);
		this.rl_kdregister.setOnClickListener(this);
		this.rl_register_yanzhengma_time.setOnClickListener(this);
		sp_state.setOnItemSelectedListener(this);
		sp_state.setSelection(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// 注册短信验证回调
		SMSSDK.registerEventHandler(eh);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means SMS results that arrive while the screen is paused never reach
		// eh, so registration would not continue.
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

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// 获取验证码
		if (v.getId() == R.id.rl_register_yanzhengma_time) {
			phone = edt_kdregister_phone.getText().toString();
			// Only the length is checked, and only 10 or 11 characters pass; e.g. a 9-character
			// entry shows check_phone and nothing is sent.
			if (phone.length() != 11 && phone.length() != 10) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_phone), Toast.LENGTH_SHORT).show();
			} else {
				// The button stays disabled until handler sees entertime below zero, which blocks
				// repeated code requests during the countdown.
				rl_register_yanzhengma_time.setClickable(false);
				SMSSDK.getVerificationCode(language, phone);  
				entertime = 60;
				timer = new Timer();
				// 倒计时
				timer.schedule(new TimerTask() {
					// TimerTask runs on the timer's own thread, so it only posts an empty message
					// and handler updates the views on its looper thread; first tick after 1 s,
					// then every second.
					public void run() {
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}, 1000, 1000);
			}
		} else if (v.getId() == R.id.iv_kdregister_cancel) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.rl_kdregister) {
			// 注册快到服务器
			usename = edt_kdregister_uesrname.getText().toString();
			password = edt_kdregister_password.getText().toString();
			phone = edt_kdregister_phone.getText().toString();
			// Username must be 1 to 19 characters, password at least 6 and the code at least 4;
			// the empty-code test is already covered by the length test.
			if (usename.equals("") || usename.length() >= 20) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pass_soshort), Toast.LENGTH_SHORT).show();
			} else if (edt_kdregister_yanzhengma.getText().toString().equals("")
					|| edt_kdregister_yanzhengma.getText().toString().length() < 4) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
			} else {
				// 提交注册操作
				registerPro = ProgressDialog.show(this,
						getResources().getString(R.string.app_name), getResources().getString(R.string.registering));
				// 提交注册短信验证码
				SMSSDK.submitVerificationCode(language, phone, edt_kdregister_yanzhengma.getText().toString());
			}
		}
	}

	/** 网络请求注册 **/
	private void RegisterKD() throws UnknownHostException {
		// udp is created lazily and reused for later register attempts.
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		// Reads the phone, usename and password fields captured at the register click, since this
		// runs only after the SMS code was accepted.
		udp.UdpRequest(KDparams.getRegisterParams(phone, usename, password),
				new UdpParamsUtil.UdpCallback() {
					@Override
					public void TimeOut() {
						registerPro.dismiss();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void Onsucess(byte[] result) {
						registerPro.dismiss();
						if (unpack == null) {
							unpack = new KDunpack();
						}
						// Success closes the screen whatever the unpacked list holds; the list is
						// only logged.
						registerPack = unpack.KDunPack(result,
								KDparams.getRegisterOK());
						Log.i(TAG, "注册返回的数据:" + registerPack);
						AppManager.getAppManager().finishActivity(
								KDregisterActivity.this);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.zhucechenggong),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnFail(byte[] result) {
						// A fresh KDunpack is made on failure; the toast shows element 1 of the
						// unpacked error list, so that list needs at least two entries.
						unpack = new KDunpack();
						registerPro.dismiss();
						registerPack = unpack.KDunPack(result,
								KDparams.getRegisterERR());
						Log.i(TAG, "注册返回的数据:" + registerPack);
						Toast.makeText(getApplicationContext(),
								registerPack.get(1), Toast.LENGTH_SHORT).show();
					}
				});
	}

	EventHandler eh = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			// Only a submitted-code success leads to registration; get-code success and the
			// country list are just logged.
			if (result == SMSSDK.RESULT_COMPLETE) {
				Log.i(TAG, "回调完成" + data.toString());
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Log.i(TAG, "提交验证码成功" + data.toString());
					// The result is handed to mHandler so RegisterKD and the dialog work run on
					// the thread that created the activity, not the SDK callback thread.
					new Thread() {
						@Override
						public void run() {
							Message msg = Message.obtain();
							msg.what = 1;
							mHandler.sendMessage(msg);
						};
					}.start();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Log.i(TAG, "获取验证码成功" + data.toString());
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					Log.i(TAG, "返回支持的国家列表" + data.toString());
				}
			} else {
				((Throwable) data).printStackTrace();
				// Any incomplete result, including a failed code request, posts what=2 and so
				// shows message_error.
				new Thread() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 2;
						mHandler.sendMessage(msg);
					};
				}.start();

			}
		}
	};
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// what 1 starts the UDP registration; what 2 reports an SMS failure.
			switch (msg.what) {
			case 1:
				try {
					RegisterKD();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// registerPro is still null when the failure comes from a code request made before
				// any register click.
				if(registerPro!=null)
				registerPro.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// E.g. the first tick turns 60 into 59 and shows 59 plus the seconds text; after 61
			// ticks entertime is -1, the timer stops and the button is restored.
			entertime--;
			if (entertime < 0) {
				if (timer != null) {
					timer.cancel();
				}
				rl_register_yanzhengma_time.setClickable(true);
				tv_register_yanzhengma_time.setText(getResources().getString(R.string.getcode));

			} else {
				tv_register_yanzhengma_time.setText(entertime + getResources().getString(R.string.seconds));
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String[] lanStrings = getResources().getStringArray(R.array.languages);
		// position indexes R.array.languages directly, so that array must list codes in the same
		// order as the spinner entries.
		language = lanStrings[position]; // 所选国家的区号
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
