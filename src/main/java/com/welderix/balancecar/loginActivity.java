/*
 * Runs the phone-and-password login screen. onCreate binds the views and routes clicks to onClick,
 * which either starts a login or opens the register, forgot-password or advert screen. login
 * hashes the password and sends a UDP login request. When the reply arrives on the main thread, a
 * success stores the returned profile through SaveData and moves on to device search; a failure
 * shows the server's error text. The hashed password is kept in a field so the success callback
 * can save it.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.MD5utils;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.util.UdpParamsUtil.UdpCallback;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.MyDialog_single.onYesOnclickListener;

import java.util.ArrayList;

/**
 * 登录界面: 手机号和密码登录(与splashActivity.login()相同的请求), 可进入注册和找回密码
 */
public class loginActivity extends Activity implements OnClickListener
{
	public static final String TAG = "loginActivity";
	private EditText edt_login_phone;
	private EditText edt_login_password;
	private Button but_login;
	private TextView tv_login_register;
	private TextView tv_login_forget;
	private TextView tv_login_advert;
	/**
	 * MD5 of the entered password. It is set in login and read later by the success callback.
	 */
	private String password;
	/**
	 * Created on the first login attempt and reused for later taps.
	 */
	private UdpParamsUtil udpparamsutil;
	private KDunpack unpack;
	/**
	 * Holds the last unpacked reply. After a success it holds the 25-entry login answer, which
	 * SaveData reads by index.
	 */
	private ArrayList<String> DataList;
	private MyDialog_single single_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Registered with AppManager so it can be closed by finishActivity or by the app-wide
		// exit.
		AppManager.getAppManager().addActivity(this);
		edt_login_phone = (EditText) findViewById(R.id.edt_login_phone);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		but_login = (Button) findViewById(R.id.but_login);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
		tv_login_advert = (TextView) findViewById(R.id.tv_login_advert);
		but_login.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
		tv_login_forget.setOnClickListener(this);
		tv_login_advert.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.but_login)
		{
			login();
		}
		else if (v.getId() == R.id.tv_login_register)
		{
			startActivity(new Intent(getApplicationContext(), KDregisterActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if (v.getId() == R.id.tv_login_forget)
		{
			startActivity(new Intent(getApplicationContext(), ForgetPassActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if (v.getId() == R.id.tv_login_advert)
		{
			// 广告页的返回键会重新打开登录界面
			startActivity(new Intent(getApplicationContext(), AdvertWebActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// Closed through AppManager rather than finish() alone, so its stack entry is removed
			// as well.
			AppManager.getAppManager().finishActivity(this);
		}
	}

	private void login()
	{
		String phone = edt_login_phone.getText().toString();
		// Both fields must be non-empty. Text made only of spaces is accepted, because the input
		// is not trimmed.
		if (phone.equals("") || edt_login_password.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 服务器保存的是密码的MD5, 自动登录时发送保存的MD5
		password = MD5utils.MD5(edt_login_password.getText().toString());
		// Created lazily. Each UdpRequest opens its own socket and thread, so reusing it only
		// saves the object allocation.
		if (udpparamsutil == null) {
			udpparamsutil = new UdpParamsUtil();
		}
		// login_type and client_type are both sent as 1. The model field is the device brand and
		// model joined with no separator.
		udpparamsutil.UdpRequest(KDparams.getLoginParams(1, phone, password, 1, segway_application.localVersionCode, android.os.Build.BRAND + android.os.Build.MODEL), new UdpCallback()
		{
			@Override
			public void TimeOut()
			{
				// UdpParamsUtil posts its callbacks through a main-looper Handler, so Toasts and
				// activity starts are allowed here.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.wangluolianjiechaoshi), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void Onsucess(byte[] result)
			{
				if (unpack == null) {
					unpack = new KDunpack();
				}
				DataList = unpack.KDunPack(result, KDparams.getLoginOK());
				Log.i(TAG, "登录返回的数据:" + String.valueOf(DataList));
				// SaveData reads DataList, which was just filled, so it must run after the unpack
				// above.
				SaveData();
				SharePrefUtil.saveString(getApplicationContext(), "password", password);
				// Both flags are written as "1", and only on this success path.
				SharePrefUtil.saveString(getApplicationContext(), "first_login", "1");
				SharePrefUtil.saveString(getApplicationContext(), "loginstate", "1");
				Intent intent = new Intent();
				// The search screen receives reconnect set to false from this path.
				intent.putExtra("reconnect", false);
				startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				AppManager.getAppManager().finishActivity(loginActivity.this);
			}

			@Override
			public void OnFail(byte[] result)
			{
				if (unpack == null) {
					unpack = new KDunpack();
				}
				// Error replies carry code first and err_msg second, so [0] is the code and [1] is
				// the text shown to the user.
				DataList = unpack.KDunPack(result, KDparams.getRegisterERR());
				Log.i(TAG, "登录返回的数据:" + String.valueOf(DataList));
				// Code -20 gets a dialog that back or an outside touch cannot dismiss; its OK
				// button opens a web page through ACTION_VIEW. Every other code only shows err_msg
				// in a Toast.
				if (DataList.get(0).equals("-20"))
				{
					single_dialog = new MyDialog_single(loginActivity.this);
					single_dialog.setMessage(DataList.get(1));
					single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {

						@Override
						public void onYesClick() {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setData(Uri.parse("http://www.vendor.example/m/app.html"));
							startActivity(intent);
						}
					});
					single_dialog.show();
					single_dialog.setCancelable(false);
				}
				else
				{
					Toast.makeText(getApplicationContext(), DataList.get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 与splashActivity.SaveData保存相同的资料 */
	protected void SaveData() {
		// Only even indices are read, because the login description puts an empty name at each odd
		// index. Index 24 is last_login_time.
		SharePrefUtil.saveString(getApplicationContext(), "user_id", DataList.get(0));
		SharePrefUtil.saveString(getApplicationContext(), "usename", DataList.get(2));
		SharePrefUtil.saveString(getApplicationContext(), "signature", DataList.get(4));
		SharePrefUtil.saveString(getApplicationContext(), "photo_url", DataList.get(6));
		// Gender "1" is stored as 男. Any other value, including an empty one, is stored as 女.
		if (DataList.get(8).equals("1")) {
			SharePrefUtil.saveString(getApplicationContext(), "gender", "男");
		} else {
			SharePrefUtil.saveString(getApplicationContext(), "gender", "女");
		}
		SharePrefUtil.saveString(getApplicationContext(), "birthday", DataList.get(10));
		SharePrefUtil.saveString(getApplicationContext(), "address", DataList.get(12));
		SharePrefUtil.saveString(getApplicationContext(), "phone", DataList.get(14));
		SharePrefUtil.saveString(getApplicationContext(), "email", DataList.get(16));
		SharePrefUtil.saveString(getApplicationContext(), "qq_openid", DataList.get(18));
		SharePrefUtil.saveString(getApplicationContext(), "wx_openid", DataList.get(20));
		SharePrefUtil.saveString(getApplicationContext(), "wb_openid", DataList.get(22));
		SharePrefUtil.saveString(getApplicationContext(), "last_login_time", DataList.get(24));
	}
}
