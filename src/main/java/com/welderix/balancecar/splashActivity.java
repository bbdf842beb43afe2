/*
 * Runs the app's splash screen. On a first launch it opens loginActivity at once; otherwise it
 * shows a language-specific image with a three-second countdown that a tap can skip. When the
 * countdown ends or the image is tapped, a UdpParamsUtil request checks whether this build is
 * still accepted. If it is, a version file fetched over HTTP is compared with the local version
 * code, and either DownloadTask starts a forced APK download or login() signs in again with the
 * stored credentials. No network, a timeout or a failed reply opens searchActivity, and the timer,
 * handler and callbacks share the countdown, the lazily created helpers and the dialogs held in
 * fields.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.NetWorkUtils;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.util.UdpParamsUtil.UdpCallback;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.MyDialog_single.onYesOnclickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 
*
* Description: 开屏界面
*/
public class splashActivity extends BaseActivity implements OnClickListener
{
	public static final String TAG = "splashActivity";
	private RelativeLayout rl_splash;
	private TextView tv_splash_timer;
	private String Updateinfo;
	private ImageView iv_splash;
	private String phone;
	private String password;
	private UdpParamsUtil udpparamsutil,udp;
	private KDunpack unpack;
	private HttpUtils http;
	private ArrayList<String> DataList;
	private MyDialog_single single_dialog;
	private ProgressDialog progressDialog;
	private Timer timer;
	/**
	 * Seconds left on the countdown; the handler takes one off per timer tick, so the third tick
	 * reaches 0 and triggers navigation.
	 */
	private int entertime = 3;
	/**
	 * Set in initViews: 2 when the system language is "en", 1 otherwise; the handler uses it to
	 * pick the Chinese or English countdown text.
	 */
	private int lanType;
	/**
	 * Glide target that, once its bitmap is ready, uses it as the splash background, shows the
	 * splash layout and starts the countdown timer.
	 */
	private SimpleTarget target = new SimpleTarget<Bitmap>()
	{
		@Override
		public void onResourceReady(Bitmap bitmap,GlideAnimation glideAnimation)
		{
			Drawable dw = new BitmapDrawable(bitmap);
			iv_splash.setBackgroundDrawable(dw);
			rl_splash.setVisibility(View.VISIBLE);
			setTimerTask();
		}
	};

	/**
	 * Built on the thread that creates the activity, so timer ticks posted from the Timer thread
	 * are handled here on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler()
	{
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			// Trace: entertime starts at 3, so successive ticks show 2, 1 and then 0, and the 0
			// tick also runs the navigation block below; values below zero are still shown as 0.
			entertime = entertime - 1;
			if (entertime < 0)
			{
				if(lanType == 1){
					tv_splash_timer.setText("0秒跳过");
				}else{
					tv_splash_timer.setText("0seconds");
				}
			}
			else
			{
				if(lanType == 1){
					tv_splash_timer.setText(entertime + "秒跳过");
				}else{
					tv_splash_timer.setText(entertime + "seconds");
				}
			}

			// Only the tick that lands exactly on zero navigates; cancelling the timer first stops
			// further ticks from repeating the request.
			if (entertime == 0)
			{
				timer.cancel(); // the countdown has done its work
				if (!NetWorkUtils.isNetworkConnected(getApplicationContext()))
				{
					Intent intent = new Intent();
					intent.putExtra("reconnect",false);
					startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
					AppManager.getAppManager().finishActivity(splashActivity.this);
				}
				else
				{	
					// A stored "loginstate" of "1" is written by a successful login(); any other
					// value sends the user straight to the search screen without a version check.
					if(SharePrefUtil.getString(getApplicationContext(),"loginstate","").equals("1")){
						if(udpparamsutil==null){
							udpparamsutil = new UdpParamsUtil();
						}
						// Asks whether this build is still accepted; every callback ends by
						// leaving this screen, showing an update dialog or calling login().
						udpparamsutil.UdpRequest(KDparams.CheckUpdate("1","0"), new UdpCallback() {
							
							@Override
							public void TimeOut() {
								Intent intent = new Intent();
								intent.putExtra("reconnect",false);
								startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
								overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
								AppManager.getAppManager().finishActivity(splashActivity.this);
							}
							
							@Override
							public void Onsucess(byte[] result) {
								if(unpack == null){
									unpack = new KDunpack();
								}
								// This local list shadows the DataList field, so the login data
								// that SaveData reads is left untouched.
								ArrayList<String> DataList = unpack.KDunPack(result, KDparams.CheckUpdateOk());
								Log.i(TAG, "强制更新检查:"+DataList.toString());
								// A first field of "0" means the build is accepted and the HTTP
								// version check follows; any other value shows the blocking
								// "please update" dialog below.
								if(DataList.get(0).equals("0"))
								{
									if(http==null){
										http = new HttpUtils();
									}
									// A failed request or a version file that cannot be parsed
									// falls through to login(), so a missing update server does
									// not block sign-in.
									http.send(HttpMethod.GET,"http://www.vendor.example/m/AndroidUpdate_BalanceWheels/BalanceWheels_update.json", new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException exception, String result) {
										Log.i("自动更新", "网络连接失败:"+result);
										login();
									}

									@Override
									public void onSuccess(ResponseInfo<String> res) {
										Log.i("自动更新","网络连接成功"+res.result);
										try {
											JSONObject jo = new JSONObject(res.result);
											int code = jo.getInt("code");
											Log.i("MainActivity", "本地版本号:"+segway_application.localVersionCode);
											// The update is forced only when the remote "code" is
											// strictly greater than the local version code; an
											// equal code counts as up to date.
											if(code>segway_application.localVersionCode){
												Log.i("MainActivity", "准备更新");
												single_dialog = new MyDialog_single(splashActivity.this);
												single_dialog.setMessage("智能平衡车app当前有新版本,请立即下载更新!");
												single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
													
													@Override
													public void onYesClick() {
														single_dialog.dismiss();
														ShowUpdateDialog();
													}
												});
												single_dialog.show();
												// Made non-cancelable after show(), so the back key
												// cannot skip the forced update; the only way on is
												// the OK button.
												single_dialog.setCancelable(false);
											}else
												login();
										} catch (JSONException e) {
											e.printStackTrace();
											login();
										}
									}
								});
						}else{
							// The OK button opens the app page in a browser and leaves this dialog
							// up, so the user cannot go past the splash screen.
							single_dialog = new MyDialog_single(splashActivity.this);
							single_dialog.setMessage(getResources().getString(R.string.qinggengxinzuixinbanben));
							single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
								
								@Override
								public void onYesClick(){
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse("http://www.vendor.example/m/app.html");
									intent.setData(content_url);
									startActivity(intent);
								}
							});
							single_dialog.show();
							single_dialog.setCancelable(false);
						}
							
							
						}
							// Failure, like a timeout, opens searchActivity with "reconnect"
							// false.
							@Override
							public void OnFail(byte[] result)
							{
								Intent intent = new Intent();
								intent.putExtra("reconnect",false);
								startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
								overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
								AppManager.getAppManager().finishActivity(splashActivity.this);
							}
						});
					}else{
						Intent intent = new Intent();
						intent.putExtra("reconnect",false);
						startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
						overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
						AppManager.getAppManager().finishActivity(splashActivity.this);
					}
				}
				
			}
		}
	};

	
	private String brand;
	private String phoneType;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.splash_activity);
		AppManager.getAppManager().addActivity(this);
		initViews();
		timer = new Timer();
		// Gotologin is true when "first_login" has never been saved, so the splash and countdown
		// are skipped and this activity is finished right away.
		if(Gotologin()){
			startActivity(new Intent().setClass(getApplicationContext(),loginActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			AppManager.getAppManager().finishActivity(this);
		}
		else{
			rl_splash.setVisibility(View.VISIBLE);
			setTimerTask();
		}
	}
	
	private void ShowUpdateDialog(){
		 progressDialog = new ProgressDialog(splashActivity.this);
		 progressDialog.setMessage(getResources().getString(R.string.zhengzaixiazai));
		 progressDialog.setIndeterminate(true);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 progressDialog.setCancelable(false);
		 // start the download
		 final DownloadTask downloadTask = new DownloadTask(splashActivity.this);
		 // The APK file name comes from a string resource appended to the update directory; the
		 // task shows progressDialog itself in onPreExecute.
		 downloadTask.execute(new String[] { "http://www.vendor.example/m/AndroidUpdate_BalanceWheels/"+getResources().getString(R.string.ApkName) });
		 // Cancelling the dialog cancels the task with interrupt, which makes the read loop in
		 // doInBackground stop at its next isCancelled check.
		 progressDialog.setOnCancelListener(new OnCancelListener() {

		            @Override
		            public void onCancel(DialogInterface dialog) {
		                downloadTask.cancel(true);
		            }
		        });
	}
	
	private void initViews()
	{
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		tv_splash_timer = (TextView) findViewById(R.id.tv_splash_timer);
		iv_splash.setOnClickListener(this);
		// Only the language code is checked, so any "en" locale (for example en_GB) gets the
		// English image and text, and every other language gets lanType 1.
		Locale locale = Locale.getDefault();
		String lanquage = locale.getLanguage();
		Log.i(TAG, "当前系统的语言类型:"+lanquage);
		if(lanquage.equals("en")){
			lanType = 2;
			iv_splash.setBackgroundResource(R.drawable.splash_en);
		}else{
			lanType = 1;
			iv_splash.setBackgroundResource(R.drawable.dt1080_in);
		}
		// Brand and model are joined with no separator and sent as the device string in the login
		// request.
		brand = android.os.Build.BRAND;//品牌
		phoneType = android.os.Build.MODEL;//型号
	}

	private void setTimerTask()
	{
		// First tick after 1000 ms, then every 1000 ms; run() executes on the Timer's own thread,
		// so it only posts an empty message to the handler.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		},1000,1000);
	}

	private void login()
	{
		// Reuses the helper created by the version check when there is one, so both requests go
		// through the same instance.
		if(udpparamsutil==null){
			udpparamsutil = new UdpParamsUtil();
		}
		// Phone and password come from preferences saved by an earlier login; if they are missing
		// the empty-string defaults are sent.
		phone = SharePrefUtil.getString(getApplicationContext(),"phone","");
		password = SharePrefUtil.getString(getApplicationContext(),"password","");
		udpparamsutil.UdpRequest(KDparams.getLoginParams(1, phone, password,1, segway_application.localVersionCode, brand+phoneType), new UdpCallback()
		{
			
			@Override
			public void TimeOut()
			{
				Intent intent = new Intent();
				intent.putExtra("reconnect",false);
				startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				AppManager.getAppManager().finishActivity(splashActivity.this);
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.wangluolianjiechaoshi),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void Onsucess(byte[] result)
			{
				Log.i(TAG, "登录数据返回正确");
				if(unpack == null){
					unpack = new KDunpack();
				}
				// The reply is unpacked with the login-OK layout and kept in the DataList field
				// because SaveData reads it from there.
				DataList = unpack.KDunPack(result, KDparams.getLoginOK());
				Log.i(TAG, "登录返回的数据:"+String.valueOf(DataList));
				// Profile fields are saved first; then "first_login" and "loginstate" are set to
				// "1", which makes later launches skip the login screen and run the version check.
				SaveData();
				SharePrefUtil.saveString(getApplicationContext(),"password",password);
				SharePrefUtil.saveString(getApplicationContext(),"first_login","1");
				SharePrefUtil.saveString(getApplicationContext(),"loginstate","1");
				Intent intent = new Intent();
				intent.putExtra("reconnect",false);
				startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				AppManager.getAppManager().finishActivity(splashActivity.this);
			}

			@Override
			public void OnFail(byte[] result)
			{
				Log.i(TAG, "登录数据返回错误");
				if(unpack == null){
					unpack = new KDunpack();
				}
				DataList = unpack.KDunPack(result, KDparams.getRegisterERR());
				Log.i(TAG, "登录返回的数据:"+String.valueOf(DataList));
				// A "-20" code shows the server's message from the second field in a
				// non-cancelable dialog whose button opens the app page; the user stays on the
				// splash screen.
				if(DataList.get(0).equals("-20"))
				{
					single_dialog = new MyDialog_single(splashActivity.this);
					single_dialog.setMessage(DataList.get(1));
					single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
						
						@Override
						public void onYesClick(){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse("http://www.vendor.example/m/app.html");
							intent.setData(content_url);
							startActivity(intent);
						}
					});
					single_dialog.show();
					single_dialog.setCancelable(false);
				}
				
				else
				{
					// Any other error code still continues to the search screen, with an error
					// toast.
					Intent intent = new Intent();
					intent.putExtra("reconnect",false);
					startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
					AppManager.getAppManager().finishActivity(splashActivity.this);
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.denglucuowu),Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	private boolean Gotologin(){
		// True only while "first_login" is still the empty default; login() stores "1" there on
		// success.
		return SharePrefUtil.getString(getApplicationContext(), "first_login", "").equals("");
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.iv_splash)
		{
			// Stopping the timer and disabling the image keeps the countdown and repeated taps
			// from starting a second request.
			timer.cancel();
			iv_splash.setClickable(false);
			if (!NetWorkUtils.isNetworkConnected(getApplicationContext()))
			{
				Intent intent = new Intent();
				intent.putExtra("reconnect",false);
				startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				AppManager.getAppManager().finishActivity(splashActivity.this);
			}
			else
			{	
				if(udpparamsutil==null){
					udpparamsutil = new UdpParamsUtil();
				}
				// Same check as the countdown's, but run without testing "loginstate", so a skip
				// tap always checks the version while network is up.
				udpparamsutil.UdpRequest(KDparams.CheckUpdate("1","0"), new UdpCallback() {
					
					@Override
					public void TimeOut() {
						Intent intent = new Intent();
						intent.putExtra("reconnect",false);
						startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
						overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
						AppManager.getAppManager().finishActivity(splashActivity.this);
					}
					
					@Override
					public void Onsucess(byte[] result) {
						if(unpack == null){
							unpack = new KDunpack();
						}
						ArrayList<String> DataList = unpack.KDunPack(result, KDparams.CheckUpdateOk());
						Log.i(TAG, "强制更新检查:"+DataList.toString());
						if(DataList.get(0).equals("0"))
						{
							if(http == null){
								http = new HttpUtils();	
							}
							http.send(HttpMethod.GET,"http://www.vendor.example/m/AndroidUpdate_BalanceWheels/BalanceWheels_update.json", new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception, String result) {
								Log.i("自动更新", "网络连接失败:"+result);
								login();
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								Log.i("自动更新","网络连接成功"+res.result);
								try {
									JSONObject jo = new JSONObject(res.result);
									int code = jo.getInt("code");
									Log.i("MainActivity", "本地版本号:"+segway_application.localVersionCode);
									if(code>segway_application.localVersionCode){
										Log.i("MainActivity", "准备更新");
										single_dialog = new MyDialog_single(splashActivity.this);
										single_dialog.setMessage("智能电动平衡车app当前有新版本,请立即下载更新!");
										single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
											
											@Override
											public void onYesClick() {
												single_dialog.dismiss();
												ShowUpdateDialog();
											}
										});
										single_dialog.show();
										single_dialog.setCancelable(false);
									}else
										login();
								} catch (JSONException e) {
									e.printStackTrace();
									login();
								}
								}
							});
							}else{
								single_dialog = new MyDialog_single(splashActivity.this);
								single_dialog.setMessage(getResources().getString(R.string.qinggengxinzuixinbanben));
								single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
									
									@Override
									public void onYesClick(){
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse("http://www.mirror.example/m/app.html");
										intent.setData(content_url);
										startActivity(intent);
									}
								});
								single_dialog.show();
								single_dialog.setCancelable(false);
							}
					}
					
					@Override
					public void OnFail(byte[] result) {
						Intent intent = new Intent();
						intent.putExtra("reconnect",false);
						startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
						overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
						AppManager.getAppManager().finishActivity(splashActivity.this);
					}
				});
				
				
			}
		}
	}
	
	/**
	 * Reads only the even positions 0 to 24 of the login reply, so the list must hold at least 25
	 * entries or get() throws IndexOutOfBoundsException.
	 */
	protected void SaveData() {
		SharePrefUtil.saveString(getApplicationContext(),"user_id",DataList.get(0));
		SharePrefUtil.saveString(getApplicationContext(),"usename",DataList.get(2));
		SharePrefUtil.saveString(getApplicationContext(),"signature",DataList.get(4));
		SharePrefUtil.saveString(getApplicationContext(),"photo_url",DataList.get(6));
		// A gender field of "1" is stored as the male label; any other value, including an empty
		// one, is stored as the female label.
		if(DataList.get(8).equals("1")){
			SharePrefUtil.saveString(getApplicationContext(),"gender","男");
		}else{
			SharePrefUtil.saveString(getApplicationContext(),"gender","女");
		}
		SharePrefUtil.saveString(getApplicationContext(),"birthday",DataList.get(10));
		SharePrefUtil.saveString(getApplicationContext(),"address",DataList.get(12));
		SharePrefUtil.saveString(getApplicationContext(),"phone",DataList.get(14));
		SharePrefUtil.saveString(getApplicationContext(),"email",DataList.get(16));
		SharePrefUtil.saveString(getApplicationContext(),"qq_openid",DataList.get(18));
		SharePrefUtil.saveString(getApplicationContext(),"wx_openid",DataList.get(20));
		SharePrefUtil.saveString(getApplicationContext(),"wb_openid",DataList.get(22));
		SharePrefUtil.saveString(getApplicationContext(),"last_login_time",DataList.get(24));
	}
	
	/**
	 * Downloads the update APK off the UI thread and returns null on success or an error text on
	 * failure; onPostExecute uses that result to decide whether to install.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user 
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is tagged with the task's class name; it is acquired before the
            // download and released in onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url)
        {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
            	URL fileUrl = new URL(url[0]);
            	Log.d("upgrade", "url1:"+fileUrl+"////"+"url:"+url);
                connection = (HttpURLConnection)fileUrl.openConnection();
                // A response other than 200 returns its status line as the error text, so
                // onPostExecute shows a failure toast and does not install.
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report 
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file always goes to this fixed external path, and onPostExecute reads the
                // same path back; a new download overwrites an earlier file.
                output = new FileOutputStream("/sdcard/SmartBalanceWheels.apk");

                // Reads in 4096-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task has been cancelled
                    if (isCancelled()) {
                        input.close();
                        // Returning from a cancelled task means onPostExecute is not called, so
                        // nothing is installed.
                        return null;
                    }
                    // Example: with a reported length of 2,000,000 bytes and 500,000 bytes read so
                    // far, 500000*100/2000000 publishes 25; total is a long so the product cannot
                    // overflow int.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e){
                // Any failure, such as a bad URL or a storage error, becomes a non-null result and
                // is reported as a failed download.
                return e.toString();
            } finally {
                // Streams are closed in the finally block on every path, and close errors are
                // ignored so the connection is still disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            progressDialog.setIndeterminate(false);
            // Progress values are percentages, so the bar's maximum is fixed at 100.
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {        	
            mWakeLock.release();
            progressDialog.dismiss();
            // Same fixed path that doInBackground wrote to.
            File file = new File("/sdcard/SmartBalanceWheels.apk");
            // only hand over a package signed with the same key as this app
            if (result == null && !hasMatchingSignature(file)) {
                Toast.makeText(context,getResources().getString(R.string.xiazaishibai),Toast.LENGTH_LONG).show();
                return;
            }
            // A non-null result is an error text from doInBackground; a null result reaches this
            // point only after the signature check above has passed.
            if (result != null) {
                Toast.makeText(context,getResources().getString(R.string.xiazaishibai),Toast.LENGTH_LONG).show();
                return;
            } else
                Toast.makeText(context,getResources().getString(R.string.xiazaichenggong),Toast.LENGTH_SHORT).show();

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //provider authorities
                Uri apkUri = FileProvider.getUriForFile(context, "com.welderix.balancecar.fileProvider", file);
                // NEW_TASK is set because the context passed in may not be an activity context.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //Granting Temporary Permissions to a URI 
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            }
            // Opens the system installer; the user still has to confirm the installation.
            context.startActivity(installIntent);
        }

        /**
         * True only when the downloaded archive has the same package name as this app and the same
         * signature array as the installed package.
         */
        private boolean hasMatchingSignature(File apk)
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unreadable or unsigned archive fails the check at once.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0)
                return false;
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Arrays.equals compares the signatures in order, element by element; if this
                // app's own package cannot be looked up, the check returns false.
                return context.getPackageName().equals(archive.packageName)
                        && installed.signatures != null
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
	}
	
}
