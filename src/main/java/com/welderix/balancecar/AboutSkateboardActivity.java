/*
 * Shows a skateboard's stored details and reacts to Bluetooth connection broadcasts while the
 * screen is started. Most values are read once from SharePrefUtil in initViews. A "duquxuliehao"
 * broadcast can later replace the shown serial. The serial-change path runs from ShowDialog to
 * Update. ShowDialog checks a date-derived passphrase and writes new_dev_id to the device through
 * MainActivity. Update then sends the change over UDP and saves the id the server returns. The
 * four receivers are registered in onStart and unregistered in onStop, so they only act between
 * those calls.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.config.gongjulei_AES;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.sharesdk.onekeyshare.OnekeyShare;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.util.xUtil;
import com.welderix.balancecar.widget.Keyboard;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.PayEditText;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 关于滑板界面
 */
@SuppressLint("NewApi") 
public class AboutSkateboardActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "AboutSkateboardActivity";
	private ImageView iv_guanyuhuaban_back;
	private TextView tv_about_yonghunicheng_value;
	private TextView tv_mac_value;
	private TextView tv_xuliehao_value;
	private TextView tv_app_value;
	private RelativeLayout rl_yijianfasong;
	private TextView tv_huabanmingcheng_value;
	private TextView tv_gujianbanben_value;
	private RelativeLayout rl_app;
	/**
	 * Each receiver field is given a new instance in every onStart; keeping it in a field lets
	 * onStop unregister that same object.
	 */
	private IDdataBroadcast iddata;//读取设备id
	private disconnectReceiver disconnect;//断开连接广播
	private connectReceiver conReceiver;//重连广播1
	private re_disconnectReceiver re_dDisconnectReceiver;//重连连接广播2
	/**
	 * Shared by the three connection receivers: "disconnect" shows it, while "connect" and
	 * "re_disconnect" dismiss it. It is null until the first "disconnect" broadcast.
	 */
	private ZProgressHUD reconnect_progressHUD;//重连动画
	/**
	 * Replaced on every "re_disconnect" broadcast; connectReceiver closes it if it is still
	 * showing.
	 */
	private MyDialog_single single_mydialog;
	/**
	 * Created just before Update runs; every UDP callback dismisses it without a null check.
	 */
	private ZProgressHUD progressHUD;//更改设备编号动画
	private RelativeLayout rl_xuliehao;
	/**设备ID*/
	private String dev_id;
	/**系统时间*/
	private String date;
	/**
	 * Created lazily by Update and reused for later requests.
	 */
	private UdpParamsUtil udpParamsUtil;
	private Dialog bluepassDialog;// 修改蓝牙密码对话框
	private PayEditText payEditText;// 修改蓝牙密码输入框
	private Keyboard keyboard;// 密码软键盘
	/** 修改蓝牙密码软键盘中的数字 */
	private static final String[] KEY = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成" };
	/**
	 * Created lazily by whichever UDP callback runs first, then shared by both.
	 */
	private KDunpack unpack; // 解包
	/**
	 * Written to the device over Bluetooth and sent to the server as the replacement for dev_id.
	 */
	private String new_dev_id;//新ID
	private MyDialog re_mydialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if the content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE ); //去除标题栏
		setContentView(R.layout.activity_about_guanyuhuaban);
		// Registering with AppManager is what lets the back button close this screen through
		// finishActivity.
		AppManager.getAppManager().addActivity(this);
		initViews();
	}
	
	private void initViews(){
		iv_guanyuhuaban_back=(ImageView) findViewById(R.id.iv_guanyuhuaban_back);
		tv_about_yonghunicheng_value=(TextView) findViewById(R.id.tv_about_yonghunicheng_value);
		tv_mac_value=(TextView) findViewById(R.id.tv_mac_value);
		tv_xuliehao_value=(TextView) findViewById(R.id.tv_xuliehao_value);
		tv_app_value=(TextView) findViewById(R.id.tv_app_value);
		rl_yijianfasong=(RelativeLayout) findViewById(R.id.rl_yijianfasong);
		tv_huabanmingcheng_value=(TextView) findViewById(R.id.tv_huabanmingcheng_value);
		tv_gujianbanben_value=(TextView) findViewById(R.id.tv_gujianbanben_value);
		rl_app=(RelativeLayout) findViewById(R.id.rl_app);
		rl_xuliehao=(RelativeLayout) findViewById(R.id.rl_xuliehao);
		
		// A missing preference key shows an empty string rather than null.
		tv_about_yonghunicheng_value.setText(SharePrefUtil.getString(getApplicationContext(), "usename", ""));
		dev_id=SharePrefUtil.getString(getApplicationContext(), "dev_id", "");
		//获取系统当前时间
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyMMdd");
		// This date is captured once, here. The passphrase check in ShowDialog therefore uses the
		// date from when the screen opened, not from when the code is typed.
		date=sDateFormat.format(new java.util.Date());
		tv_mac_value.setText(SharePrefUtil.getString(getApplicationContext(), "BlueAddress", ""));
		// Requests a firmware read from MainActivity; the version text set below is the value
		// already saved under "blueVersion".
		MainActivity.getMainActivity().ReadBlueTooth();//读取蓝牙设备固件版本号，
		tv_app_value.setText(xUtil.getVersion(this));
		// The serial starts as the saved dev_id; IDdataBroadcast may overwrite it later.
		tv_xuliehao_value.setText(SharePrefUtil.getString(getApplicationContext(), "dev_id", ""));
		tv_huabanmingcheng_value.setText(SharePrefUtil.getString(getApplicationContext(), "BlueName", ""));
		tv_gujianbanben_value.setText(SharePrefUtil.getString(getApplicationContext(), "blueVersion", ""));
		iv_guanyuhuaban_back.setOnClickListener(this);
		rl_yijianfasong.setOnClickListener(this);
		rl_app.setOnClickListener(this);
	}
	/**输入动态口令以修改设备编号*/
	private void ShowDialog(final String id) {
		// Each call builds and shows a new dialog and overwrites bluepassDialog, payEditText and
		// keyboard. id is only passed on to the retry call.
		bluepassDialog = new Dialog(this);
		bluepassDialog.setContentView(R.layout.dialog_bluetooth_password);
		TextView tv_xiugailanyamima = (TextView) bluepassDialog.findViewById(R.id.tv_keyboard_xiugailanyamima);
		tv_xiugailanyamima.setText("输入动态口令");
		TextView tv_default = (TextView) bluepassDialog.findViewById(R.id.tv_default);
		tv_default.setText("");
		payEditText = (PayEditText) bluepassDialog.findViewById(R.id.PayEditText_pay);
		keyboard = (Keyboard) bluepassDialog.findViewById(R.id.KeyboardView_pay);
		// 设置软键盘的按键功能
		keyboard.setKeyboardKeys(KEY);
		// Positions index KEY: 0–8 are "1"–"9", 9 is "<<", 10 is "0" and 11 is "完成". Index 9
		// deletes one character, index 11 does nothing here, and every other index appends its
		// value. For example, index 10 appends "0".
		keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
			@Override
			public void onKeyClick(int position, String value) {
				// 点击的不是回格键
				if (position < 11 && position != 9) {
					payEditText.add(value);
				} else if (position == 9) {
					payEditText.remove();
				}
			}
		});
		// getBytes() counts bytes in the platform default charset, so input longer than six bytes
		// is rejected before the date comparison.
		payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
			@Override
			public void onInputFinished(String password) {
				//判断输入的密码的总字节数
				if(password.getBytes().length>6){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.mimacuowu), Toast.LENGTH_SHORT).show();
				}else{
					// 口令为当前日期(yyMMdd)的倒序
					if(password.equals(new StringBuffer(date).reverse().toString())){
						// If date held "123456", only "654321" passes. The spinner is created
						// before Update because each UDP callback dismisses progressHUD.
						bluepassDialog.dismiss();//输入密码框消失
						progressHUD = new ZProgressHUD(AboutSkateboardActivity.this);
						progressHUD.setMessage("正在修改编号");
						progressHUD.setSpinnerType(2);
						progressHUD.show();
						Log.i(TAG, "dev_id:"+dev_id);
						Log.i(TAG, "new id:"+new_dev_id);
						MainActivity.getMainActivity().WriteBlueTooth(new_dev_id);
						Update();
					}else {
						// 口令错误，重新弹出输入框
						ShowDialog(id);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.mimacuowu), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		// 显示
		bluepassDialog.show();
		// Size and background are set on the dialog's window after show(), making it fill the
		// screen.
		Window window = bluepassDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置高度
		window.setAttributes(lp);
		// 设置背景颜色
		window.setBackgroundDrawableResource(R.color.white);
	}
	
	/**
	 * Builds the request from KDparams.UpdateDev_id using the user id, the old dev_id, new_dev_id
	 * and an AES-encrypted token. Exactly one of the three callbacks handles the reply, and each
	 * of them dismisses progressHUD.
	 */
	private void Update(){
		//获取系统当前时间
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyyMMdd");
		// Uses a four-digit year, unlike the yyMMdd passphrase date. It is appended to the user id
		// before encryption, so the token differs from day to day.
		String dateString=sDateFormat.format(new java.util.Date());
		String useridString=SharePrefUtil.getString(getApplicationContext(), "user_id", "");
		if(udpParamsUtil==null){
			udpParamsUtil=new UdpParamsUtil();
		}
		// An exception from encryption or the request is only printed, and no callback runs in
		// that case.
		try {
			udpParamsUtil.UdpRequest(KDparams.UpdateDev_id(useridString, dev_id, new_dev_id, gongjulei_AES.encrypt(useridString+dateString)),
					new UdpParamsUtil.UdpCallback() {
						
						@Override
						public void TimeOut() {
							Log.i(TAG, "修改参数超时");
							progressHUD.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void Onsucess(byte[] result) {
							Log.i(TAG, "修改参数成功");
							progressHUD.dismiss();
							if(unpack==null){
								unpack=new KDunpack();
							}
							// The success reply is parsed with the updateOk() layout, and only the
							// first map is read. Its "dev_id" becomes both the shown serial and
							// the saved "dev_id".
							ArrayList<HashMap<String, String>> list= unpack.KDunPack2(result, KDparams.updateOk());
							Log.i(TAG, "新id:"+list.get(0).get("dev_id"));
							tv_xuliehao_value.setText(list.get(0).get("dev_id"));
							SharePrefUtil.saveString(getApplicationContext(), "dev_id", list.get(0).get("dev_id"));
							Toast.makeText(getApplicationContext(), "修改设备编号成功", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void OnFail(byte[] result) {
							Log.i(TAG, "修改参数错误");
							progressHUD.dismiss();
							if(unpack==null){
								unpack=new KDunpack();
							}
							// The failure reply is parsed with the getRegisterERR() layout.
							// err_msg is only logged; the user sees a fixed toast.
							ArrayList<HashMap<String, String>> list=unpack.KDunPack2(result, KDparams.getRegisterERR());
							Log.i(TAG, list.get(0).get("err_msg"));
							Toast.makeText(getApplicationContext(), "修改设备编号错误", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//查询Activity是否处于前台
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
		iddata=new IDdataBroadcast();
		IntentFilter id =new IntentFilter();
		id.addAction("duquxuliehao");
		// Broadcasts sent while the activity is stopped are missed, because registration only
		// lasts from onStart to onStop.
		registerReceiver(iddata, id);
		disconnect=new disconnectReceiver();
		IntentFilter dIntentFilter=new IntentFilter();
		dIntentFilter.addAction("disconnect");
		registerReceiver(disconnect, dIntentFilter);
		conReceiver=new connectReceiver();
		IntentFilter cIntentFilter=new IntentFilter();
		cIntentFilter.addAction("connect");
		registerReceiver(conReceiver, cIntentFilter);
		re_dDisconnectReceiver=new re_disconnectReceiver();
		IntentFilter rIntentilFilter=new IntentFilter();
		rIntentilFilter.addAction("re_disconnect");
		registerReceiver(re_dDisconnectReceiver, rIntentilFilter);
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		// Each unregister must match a registration from onStart; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(iddata);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
		
		//查询Activity是否处于前台
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
	}
	
	class IDdataBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the "IDdata" extra as the serial without saving it to preferences.
			Bundle bundle=intent.getExtras(); 
			String idString = bundle.getString("IDdata");
			Log.i(TAG, "读取返回的东西:"+idString);
			tv_xuliehao_value.setText(idString);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_guanyuhuaban_back){
			AppManager.getAppManager().finishActivity(AboutSkateboardActivity.this);
		}else if(v.getId()==R.id.rl_yijianfasong){
	         // Shares the current window's decor view, with SSO disabled during authorization.
	         OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	         oks.disableSSOWhenAuthorize(); 
	         // 启动分享GUI
	         oks.setViewToShare(getWindow().getDecorView());
	         oks.show(this);
		}else if(v.getId()==R.id.rl_app){
			startActivity(new Intent(getApplicationContext(), VersionUpdateActivity.class));
			// The slide animation has to be set right after startActivity to apply to this
			// transition.
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		
	}
	class connectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//重连成功,关闭重连提示
			if(reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();
			}
			if(single_mydialog!=null&&single_mydialog.isShowing()){
				single_mydialog.dismiss();
			}
			
		}
		
	}
	class disconnectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//重连对话框
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) { // one spinner until the link is back
				reconnect_progressHUD=new ZProgressHUD(AboutSkateboardActivity.this);
				// Uses the same spinner type as the id-update spinner.
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
		
	}
	class re_disconnectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// 重连失败
			if(reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();// 连接对话框隐藏
			}
			single_mydialog=new MyDialog_single(AboutSkateboardActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole),new MyDialog_single.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					single_mydialog.dismiss();
					// Confirming restarts the Bluetooth search in MainActivity and opens
					// searchActivity with "reconnect" set to true.
					MainActivity.getMainActivity().reSearch();// 再搜索一次，重新连接蓝牙
					Intent intent=new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
				}
			});
			single_mydialog.show();
		}
		
	}

}
