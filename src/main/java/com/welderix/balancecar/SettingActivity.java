/*
 * Runs the vehicle settings screen. Some rows open other setting screens, two rows send a new
 * Bluetooth name or password through MainActivity, and one row starts a firmware upgrade. Each
 * request shows a spinner, and a broadcast receiver closes it when the matching reply arrives. The
 * upgrade is a chain of calls and replies. ReadVersion leads to the "version" broadcast, which
 * calls Readmcu. That leads to the "mcu" broadcast, which makes a UDP check; a hex file is then
 * downloaded, the flash is confirmed, and progress, success and failure come back as broadcasts.
 * The receivers are registered in onStart and removed in onStop, and they share the progressHUD,
 * mydialog and progressDialog fields across these steps.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.Keyboard;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.PayEditText;
import com.welderix.balancecar.widget.ZProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnClickListener so that one onClick method handles the back arrow and every settings
 * row that initViews wires to this.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "SettingActivity";
	private ImageView iv_setting_activity_back;
	private RelativeLayout rl_zidingyicheliang;

	// --------------控车心脏-----------------------------------------
	private RelativeLayout rl_xiansu;
	private RelativeLayout rl_shache;
	private RelativeLayout rl_jiasu;
	private View view_shache;
	private View view_dengguangshezhi;
	private RelativeLayout rl_gengduo;
	private RelativeLayout rl_gujianshengji;
	private TextView tv_zuigaoxiansu;
	private TextView tv_shachelidu;
	private TextView tv_jiasudongli;
	private TextView tv_lunzichicun;
	private RelativeLayout rl_update_password;
	private MyDialog re_mydialog;
	private MyDialog mydialog;
	private RelativeLayout rl_dengguangshezhi;
	private RelativeLayout rl_dianjileixing;
	private ProgressDialog pro;
	/**
	 * Created only when the user confirms the firmware flash; the "xiazai", "update_ok" and
	 * "update_no" receivers all work on this one instance.
	 */
	private ProgressDialog progressDialog;
	private MyDialog xiacheDialog;
	private shengjiSuccReveiver shengjiSuccReceiver;
	private shengjiErrorReceiver shengjiErrorReceiver;
	private String mcu_id;
	private shifouyourenReceiver sReceiver;
	

	private mcuReceiver mcuReceiver;
	/**
	 * Holds the password sent to the car until the "updatepass" broadcast arrives, and only then
	 * is it saved to preferences.
	 */
	private String passString;
	private MyDialog_single updatemydialog;
	private Dialog bluepassDialog;
	private PayEditText payEditText;
	private connectReceiver conReceiver;
	private disconnectReceiver disconnect;
	private re_disconnectReceiver re_dDisconnectReceiver;
	private MyDialog_single single_mydialog;
	private GujianReceiver gujianReceiver;
	private UdpParamsUtil udpParamsUtil;
	private KDunpack unpack;
	private ArrayList<String> dataList;
	private ArrayList<HashMap<String, String>> adataList;
	/**
	 * One spinner field serves the rename, password change and firmware check; each new request
	 * replaces the reference, and whichever reply comes next dismisses the one it points to.
	 */
	private ZProgressHUD progressHUD;
	/**
	 * Kept apart from progressHUD so that a link-loss spinner does not replace or close a spinner
	 * for a pending request.
	 */
	private ZProgressHUD reconnect_progressHUD;
	private Keyboard keyboard;
	/**
	 * Kept as a field so the dialog's OK callback can read the text the user typed.
	 */
	private EditText edittext;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Registering with AppManager lets the back arrow close this screen through the same
		// manager with finishActivity.
		AppManager.getAppManager().addActivity(this);
		initViews();

	}

	// 初始化视图
	private void initViews() {
		iv_setting_activity_back = (ImageView) findViewById(R.id.iv_setting_activity_back);
		rl_zidingyicheliang = (RelativeLayout) findViewById(R.id.rl_zidingyicheliang);

		// ----------------------控车心脏-----------------------------------
		rl_gengduo = (RelativeLayout) findViewById(R.id.rl_gengduo);
		rl_xiansu = (RelativeLayout) findViewById(R.id.rl_xiansu);
		rl_shache = (RelativeLayout) findViewById(R.id.rl_shache);
		rl_jiasu = (RelativeLayout) findViewById(R.id.rl_jiasu);
		rl_update_password = (RelativeLayout) findViewById(R.id.rl_update_password);
		rl_dengguangshezhi = (RelativeLayout) findViewById(R.id.rl_dengguangshezhi);
		rl_gujianshengji = (RelativeLayout) findViewById(R.id.rl_gujianshengji);
		rl_dianjileixing = (RelativeLayout) findViewById(R.id.rl_dianjileixing);
		view_shache = findViewById(R.id.view_shache);
		view_dengguangshezhi = findViewById(R.id.view_dengguangshezhi);

		tv_zuigaoxiansu = (TextView) findViewById(R.id.tv_zuigaoxiansu);
		tv_shachelidu = (TextView) findViewById(R.id.tv_shachelidu);
		tv_jiasudongli = (TextView) findViewById(R.id.tv_jiasudongli);
		tv_lunzichicun = (TextView) findViewById(R.id.tv_lunzichicun);

		iv_setting_activity_back.setOnClickListener(this);
		rl_zidingyicheliang.setOnClickListener(this);

		// ----------------------控车心脏-----------------------------------
		rl_gengduo.setOnClickListener(this);
		rl_xiansu.setOnClickListener(this);
		rl_shache.setOnClickListener(this);
		rl_jiasu.setOnClickListener(this);
		rl_update_password.setOnClickListener(this);
		rl_dengguangshezhi.setOnClickListener(this);
		rl_gujianshengji.setOnClickListener(this);
		rl_dianjileixing.setOnClickListener(this);

		Locale locale = Locale.getDefault();
		locale.getLanguage();
		
		// Car type 3 hides the brake and light rows and their dividers; when the key is absent the
		// default is 0, so both rows stay visible.
		if(SharePrefUtil.getInt(this.getApplicationContext(), "cartype", 0)==3){
			rl_shache.setVisibility(View.GONE);
			rl_dengguangshezhi.setVisibility(View.GONE);
			view_shache.setVisibility(View.GONE);
			view_dengguangshezhi.setVisibility(View.GONE);
		}
		
	}

	// ------------------生命周期函数-------------------------------------------

	@Override
	protected void onStop() {
		super.onStop();

		// -控车心脏-----------------------------------------------------------
		unregisterReceiver(xiazaiReceiver);
		unregisterReceiver(shengjiSuccReceiver);
		unregisterReceiver(shengjiErrorReceiver);
		unregisterReceiver(sReceiver);
		unregisterReceiver(setting);
		unregisterReceiver(setBroadcast);
		unregisterReceiver(gujianReceiver);
		unregisterReceiver(mcuReceiver);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);

		// Runkaiguan is set back to true on leaving; the upgrade confirmation sets it to false
		// while that flow runs.
		SharePrefUtil.saveBoolean(SettingActivity.this.getApplicationContext(),
				"Runkaiguan", true);
	}

	private xiazaizhongReceiver xiazaiReceiver;

	@Override
	protected void onStart() {
		super.onStart();

		// -------------------控车心脏-----------------------------------------
		xiazaiReceiver = new xiazaizhongReceiver();
		IntentFilter xiazaiFilter = new IntentFilter();
		xiazaiFilter.addAction("xiazai");
		this.registerReceiver(xiazaiReceiver, xiazaiFilter);

		shengjiSuccReceiver = new shengjiSuccReveiver();
		IntentFilter shengjiSuccFilter = new IntentFilter();
		shengjiSuccFilter.addAction("update_ok");
		this.registerReceiver(shengjiSuccReceiver, shengjiSuccFilter);

		shengjiErrorReceiver = new shengjiErrorReceiver();
		IntentFilter shengjierrorFilter = new IntentFilter();
		shengjierrorFilter.addAction("update_no");
		this.registerReceiver(shengjiErrorReceiver, shengjierrorFilter);

		// "MCUDATA" carries a single data byte that decides whether the get-off-before-upgrading
		// prompt appears.
		sReceiver = new shifouyourenReceiver();
		IntentFilter sfilter = new IntentFilter();
		sfilter.addAction("MCUDATA");
		registerReceiver(sReceiver, sfilter);

		setting = new UpdateBroadcast();
		IntentFilter setcar = new IntentFilter();
		setcar.addAction("update");
		this.registerReceiver(setting, setcar);

		setBroadcast = new UpdatePassBroadcast();
		IntentFilter set = new IntentFilter();
		set.addAction("updatepass");
		this.registerReceiver(setBroadcast, set);

		// "version" is the reply to ReadVersion and carries the software version byte that the
		// later "mcu" step needs.
		gujianReceiver = new GujianReceiver();
		IntentFilter gIntentFilter = new IntentFilter();
		gIntentFilter.addAction("version");
		this.registerReceiver(gujianReceiver, gIntentFilter);

		mcuReceiver = new mcuReceiver();
		IntentFilter mcuIntentFilter = new IntentFilter();
		mcuIntentFilter.addAction("mcu");
		this.registerReceiver(mcuReceiver, mcuIntentFilter);

		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		dIntentFilter.addAction("disconnect");
		this.registerReceiver(disconnect, dIntentFilter);

		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		this.registerReceiver(conReceiver, cIntentFilter);

		// "re_disconnect" turns the reconnect spinner into a notice that sends the user to the
		// search screen.
		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		this.registerReceiver(re_dDisconnectReceiver, rIntentFilter);

	}

	// ------------------点击事件-----------------------------------------------
	@Override
	public void onClick(View v) {
		// -----------------------蓝牙小车--------------------------------------------
		if (v.getId() == R.id.iv_setting_activity_back) {
			// 返回
			AppManager.getAppManager().finishActivity(this);
		}
		// Each row is tested with its own if rather than else-if; a view has one id, so only one
		// branch runs, and every sub-screen opens with the same slide animation.
		if (v.getId() == R.id.rl_xiansu) {
			// 限速设置
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					CarSpeedSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_shache) {
			// 刹车
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					ChuanganqiActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_jiasu) {
			// 动力
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					DongliActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_zidingyicheliang) {
			// 灵敏度
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					LingminduActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_dengguangshezhi) {
			// 灯光
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					LightSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if(v.getId() == R.id.rl_dianjileixing){
			Intent intent = new Intent();
			startActivity(intent.setClass(getApplicationContext(),
					Activity_dianji.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_more_sudulicheng) {
			// 跳转到时速里程
			Intent intent = new Intent(this.getApplicationContext(),
					SpeedAndDistanceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		if (v.getId() == R.id.rl_gengduo) {
			// 自定义蓝牙名称
			edittext = new EditText(this);
			edittext.setHint(getResources().getString(R.string.mingchengchangdu));
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.qingshuru))
					.setView(edittext)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The limit counts bytes in the platform's default charset
									// (UTF-8 on Android), not characters: five Chinese characters
									// take 15 bytes and pass, but six take 18 and are rejected.
									if (edittext.getText().toString().getBytes().length > 15) {
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.mingchengguochang),
												Toast.LENGTH_SHORT).show();
									} else {
										// Sends the raw name bytes; the spinner shown next stays
										// up until the "update" broadcast reaches UpdateBroadcast.
										MainActivity
												.getMainActivity()
												.UpdateBlueName(
														edittext.getText()
																.toString()
																.getBytes());
										progressHUD = new ZProgressHUD(
												SettingActivity.this);
										progressHUD
												.setMessage(getResources()
														.getString(
																R.string.zhengzaixiugai));
										progressHUD.setSpinnerType(2);
										progressHUD.show();
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							null).show();

		}
		if (v.getId() == R.id.rl_update_password) {
			// 修改蓝牙密码
			bluepassDialog = new Dialog(this);
			bluepassDialog.setContentView(R.layout.dialog_bluetooth_password);
			TextView tv_keyboard_xiugailanyamima = (TextView) bluepassDialog
					.findViewById(R.id.tv_keyboard_xiugailanyamima);
			tv_keyboard_xiugailanyamima.setText(getResources().getString(
					R.string.xiugailanyamima));
			payEditText = (PayEditText) bluepassDialog
					.findViewById(R.id.PayEditText_pay);
			keyboard = (Keyboard) bluepassDialog
					.findViewById(R.id.KeyboardView_pay);
			// KEY puts digits 1–9 at positions 0–8, "<<" at 9, "0" at 10 and "完成" at 11, and the
			// listener below depends on this order.
			keyboard.setKeyboardKeys(KEY);
			TextView tv_clear = (TextView) bluepassDialog
					.findViewById(R.id.tv_clear);
			tv_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bluepassDialog.dismiss();

				}
			});

			keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
				@Override
				public void onKeyClick(int position, String value) {
					// For example, position 10 appends "0" and position 9 deletes the last
					// character; position 11 matches neither branch, so "完成" does nothing here.
					if (position < 11 && position != 9) {
						payEditText.add(value);
					} else if (position == 9) {
						payEditText.remove();
					}
				}
			});

			payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
						@Override
						public void onInputFinished(String password) {
							// Every key adds one ASCII digit, so the byte count equals the digit
							// count: seven digits give 7 bytes and are refused.
							if (password.getBytes().length > 6) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.mimacuowu),
										Toast.LENGTH_SHORT).show();
							} else {
								// Stored before sending so UpdatePassBroadcast can save it once
								// the car confirms the change.
								passString = password;
								MainActivity.getMainActivity()
										.UpdateBluePassword(password.getBytes());
								progressHUD = new ZProgressHUD(
										SettingActivity.this);
								progressHUD
										.setMessage(getResources().getString(
												R.string.zhengzaixiugai));
								progressHUD.setSpinnerType(2);
								progressHUD.show();
							}
							// The keypad closes whether the password was accepted or refused.
							bluepassDialog.dismiss();
						}
					});
			Context context = bluepassDialog.getContext();
			// The platform title divider id is looked up by name at runtime, and the divider is
			// only recoloured when the current theme has one.
			int divierId = context.getResources().getIdentifier(
					"android:id/titleDivider", null, null);
			View divider = bluepassDialog.findViewById(divierId);
			if (divider != null) // a theme may have no title divider
				divider.setBackgroundColor(Color.TRANSPARENT);
			// The window is resized after show(), which stretches the shown dialog to fill the
			// screen on a white background.
			bluepassDialog.show();

			// 设置弹出框
			Window window = bluepassDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setBackgroundDrawableResource(R.color.white);
		}

		if (v.getId() == R.id.rl_gujianshengji) {
			// 远程固件升级
			mydialog = new MyDialog(SettingActivity.this);
			mydialog.setMessage(getResources().getString(
					R.string.shifougujianshengji));
			mydialog.setYesOnclickListener(
					getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {

						@Override
						public void onYesClick() {// 确定按钮的点击事件
							mydialog.dismiss();
							SharePrefUtil.saveBoolean(getApplicationContext(),
									"isupdate_page", true);

							// Runkaiguan stays false while the upgrade check runs; the cancel
							// button below sets it back to true.
							SharePrefUtil.saveBoolean(getApplicationContext(),
									"Runkaiguan", false);

							progressHUD = new ZProgressHUD(SettingActivity.this);
							progressHUD.setMessage(getResources().getString(
									R.string.zhengzaishengji));
							progressHUD.setSpinnerType(2);
							progressHUD.show();

							SharePrefUtil.saveBoolean(getApplicationContext(),
									"isupdate_page", true);

							// Starts the chain: the version reply arrives as a "version" broadcast
							// and is handled by GujianReceiver.
							MainActivity.getMainActivity().ReadVersion();
						}
					});
			mydialog.setNoOnclickListener(
					getResources().getString(R.string.cancel),
					new MyDialog.onNoOnclickListener() {
						@Override
						public void onNoClick() {// 取消按钮的点击事件
							mydialog.dismiss();
							SharePrefUtil.saveBoolean(getApplicationContext(),
									"Runkaiguan", true);
						}
					});
			mydialog.show();

		}

	}

	// ----------------------接收广播--------------------------------------

	private UpdateBroadcast setting;
	private UpdatePassBroadcast setBroadcast;

	/**
	 * Ends a rename: the "update" action closes the shared spinner and reports success.
	 */
	class UpdateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.xiugaichenggong),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends a password change: when the "updatepass" action arrives, the password kept in
	 * passString is saved as BluePassword.
	 */
	class UpdatePassBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.xiugaipass),
					Toast.LENGTH_SHORT).show();
			Log.i(TAG, "新修改的密码已保存");
			SharePrefUtil.saveString(getApplicationContext(), "BluePassword",
					passString);
		}
	}

	/**
	 * Stores the version byte before calling Readmcu, because mcuReceiver reads ruanjianVersion to
	 * build its request; when the extra is missing, the value is 0.
	 */
	class GujianReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			ruanjianVersion = intent.getByteExtra("软件版本号", (byte) 0x00);
			Log.i(TAG, "收到版本号:" + ruanjianVersion);
			MainActivity.getMainActivity().Readmcu();
		}
	}

	/**
	 * On reconnect, closes both the reconnect spinner and the link-lost notice if either is
	 * showing.
	 */
	class connectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (reconnect_progressHUD != null
					&& reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog != null && single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}
		}
	}

	class disconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) { // one spinner until the link is back
				reconnect_progressHUD = new ZProgressHUD(SettingActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}

	/**
	 * UDP升级码
	 * 
	 */

	class mcuReceiver extends BroadcastReceiver {
		/**
		 * Receives the controller id and sends a UDP check built from that id and ruanjianVersion;
		 * exactly one of the three callbacks below then closes the shared spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mcu_id = intent.getStringExtra("mcu_id");
			Log.i(TAG, "收到mcu_id:" + mcu_id);
			udpParamsUtil = new UdpParamsUtil();
			Log.i(TAG, "mcu_id:" + mcu_id + "//version:" + ruanjianVersion);
			udpParamsUtil.UdpRequest(KDparams.Update_mcu(mcu_id, ruanjianVersion),
					new UdpParamsUtil.UdpCallback() {
						@Override
						public void TimeOut() {
							Log.i(TAG, "检查mcu升级超时");
							progressHUD.dismiss();
							Toast.makeText(getApplicationContext(), "检测固件更新超时",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void Onsucess(byte[] result) {
							Log.i(TAG, "检查mcu升级成功");
							// The unpacker is created once, the first time it is needed, and then
							// reused by later replies.
							if (unpack == null) {
								unpack = new KDunpack();
							}
							// The reply is split with the check layout; the first map's "update"
							// field selects the branch: "0" means no update, "1" means download,
							// and any other value shows an error toast.
							adataList = unpack.KDunPack2(result,
									KDparams.getCheckMCU());
							if (adataList.get(0).get("update").equals("0")) {
								// 无升级
								Log.i(TAG, "无须更新");
								Toast.makeText(getApplicationContext(),
										"当前为最新固件,无须更新 !", Toast.LENGTH_SHORT).show();
								progressHUD.dismiss();
							} else {
								if (adataList.get(0).get("update")
										.equals("1")) {
									// 下载固件文件
									Log.i(TAG, "准备更新");
									Log.i(TAG,
											"下载许可证:"
													+ adataList.get(0).get(
															"license"));
									// The license from the reply is added to the request as a
									// query parameter, and the file is written to
									// /sdcard/update.hex.
									HttpUtils httpUtils = new HttpUtils();
									httpUtils
											.download(
													"Http://update.vendor.example:9801/updatedownload?license="
															+ adataList.get(0)
																	.get("license"),
													"/sdcard/update.hex",
													new RequestCallBack<File>() {
														@Override
														public void onFailure(
																HttpException error,
																String message) {
															Log.i(TAG,
																	"固件文件下载失败"
																			+ message);
															progressHUD
																	.dismiss();
															Toast.makeText(
																	getApplicationContext(),
																	"固件文件下载失败,请重新下载!",
																	Toast.LENGTH_SHORT)
																	.show();
														}

														@Override
														public void onSuccess(
																ResponseInfo<File> responseInfo) {
															Log.i(TAG,
																	"固件文件下载成功");
															progressHUD
																	.dismiss();
															// Flashing does not start when the download
															// finishes; a second confirmation dialog asks first.
															mydialog = new MyDialog(
																	SettingActivity.this);
															mydialog.setMessage(getResources()
																	.getString(
																			R.string.kaishigujiangengxin));
															mydialog.setYesOnclickListener(
																	getResources()
																			.getString(
																					R.string.ok),
																	new MyDialog.onYesOnclickListener() {

																		@Override
																		public void onYesClick() {// 确定按钮的点击事件
																			mydialog.dismiss();

																			SharePrefUtil
																					.getBoolean(
																							getApplicationContext(),
																							"Runkaiguan",
																							false);
																			SharePrefUtil
																					.saveBoolean(
																							getApplicationContext(),
																							"isupdating",
																							true);

																			// Stays indeterminate until the first "xiazai"
																			// broadcast sets a percentage, and it cannot be
																			// cancelled, so back does not close it while
																			// flashing runs.
																			progressDialog = new ProgressDialog(
																					SettingActivity.this);
																			progressDialog
																					.setMessage("固件升级中");
																			progressDialog
																					.setIndeterminate(true);
																			progressDialog
																					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
																			progressDialog
																					.setCancelable(false);
																			progressDialog
																					.show();

																			// Runs lanyatouchuan first; the thread below then
																			// waits one second and posts to mHandler, so
																			// send_zaixianshengji runs on the main thread at
																			// least a second later.
																			MainActivity
																					.getMainActivity()
																					.lanyatouchuan();
																			new Thread() {
																				@Override
																				public void run() {
																					try {
																						sleep(1000);
																					} catch (InterruptedException e) {
																						e.printStackTrace();
																					}
																					mHandler.sendMessage(Message.obtain());
																				}
																			}
																					.start();

																		}
																	});
															mydialog.setNoOnclickListener(
																	getResources()
																			.getString(
																					R.string.cancel),
																	new MyDialog.onNoOnclickListener() {
																		@Override
																		public void onNoClick() {// 取消按钮的点击事件
																			mydialog.dismiss();
																		}
																	});
															mydialog.show();
														}
													});
								} else {
									progressHUD.dismiss();
									Toast.makeText(getApplicationContext(),
											"检查异常,请重新尝试检查!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

						@Override
						public void OnFail(byte[] result) {
							Log.i(TAG, "检查mcu升级失败");
							if (unpack == null) {
								unpack = new KDunpack();
							}
							// A failed check is split with the error layout, and element 1 of the
							// result is shown as the toast text.
							dataList = unpack.KDunPack(result,
									KDparams.getRegisterERR());
							Toast.makeText(getApplicationContext(),
									dataList.get(1), Toast.LENGTH_SHORT).show();
							progressHUD.dismiss();
						}
					});
		}
	}

	/**
	 * Written by GujianReceiver and read by mcuReceiver; it stays 0 until a version reply has
	 * arrived.
	 */
	private byte ruanjianVersion;

	// -----------------------控车心脏------------------------------------------

	class shifouyourenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte data = intent.getByteExtra("data", (byte) 0x00);
			if (data == (byte) 0x00) {
				if (xiacheDialog == null || !xiacheDialog.isShowing()) {
					xiacheDialog = new MyDialog(SettingActivity.this);
					xiacheDialog.setMessage("请下车后再进行升级");
					xiacheDialog.setYesOnclickListener(
							getResources().getString(R.string.ok),
							new MyDialog.onYesOnclickListener() {

								@Override
								public void onYesClick() {// 确定按钮的点击事件
									xiacheDialog.dismiss();
								}
							});
					xiacheDialog.setNoOnclickListener(
							getResources().getString(R.string.cancel),
							new MyDialog.onNoOnclickListener() {
								@Override
								public void onNoClick() {// 取消按钮的点击事件
									xiacheDialog.dismiss();
								}
							});
					xiacheDialog.show();
				}
			}
		}
	}

	/**
	 * Created while the activity is built on the main thread, so it runs there; the message
	 * content is ignored, and any message sends the upgrade start command.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 通知车身开始在线升级
			MainActivity.getMainActivity().send_zaixianshengji();
		}
	};

	/**
	 * On "update_ok", closes the flashing progress dialog and shows a dialog asking for a vehicle
	 * restart; both buttons only dismiss it.
	 */
	class shengjiSuccReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog.dismiss();
			mydialog = new MyDialog(SettingActivity.this);
			mydialog.setMessage("固件升级成功,请重启车辆!");
			mydialog.setYesOnclickListener(
					getResources().getString(R.string.ok),
					new MyDialog.onYesOnclickListener() {

						@Override
						public void onYesClick() {// 确定按钮的点击事件
							mydialog.dismiss();
						}
					});
			mydialog.setNoOnclickListener(
					getResources().getString(R.string.cancel),
					new MyDialog.onNoOnclickListener() {
						@Override
						public void onNoClick() {// 取消按钮的点击事件
							mydialog.dismiss();
						}
					});
			mydialog.show();
		}
	}

	class xiazaizhongReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得进度
			int xiaqzhaiValue = intent.getExtras().getInt("value");
			int xiazaiTotalValue = intent.getExtras().getInt("total");
			NumberFormat numberFormat = NumberFormat.getInstance();
			// 不保留小数位
			numberFormat.setMaximumFractionDigits(0);

			String result = numberFormat
					.format((float) xiaqzhaiValue / (float) xiazaiTotalValue
							* 100);
			// The first progress broadcast switches the dialog from the indeterminate style to a
			// percentage.
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(Integer.parseInt(result));
		}
	}

	/**
	 * On "update_no", closes the flashing progress dialog and reports failure with a toast.
	 */
	class shengjiErrorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "固件升级失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	class re_disconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reconnect spinner is replaced by a one-button notice; confirming it restarts the
			// device search and opens searchActivity with reconnect set to true.
			if (reconnect_progressHUD != null
					&& reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			single_mydialog = new MyDialog_single(SettingActivity.this);
			single_mydialog.setMessage(getResources().getString(
					R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(
					R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {

				@Override
				public void onYesClick() {// 确定按钮的点击事件
					single_mydialog.dismiss();
					MainActivity.getMainActivity().reSearch();
					Intent intent = new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(),
							searchActivity.class));
				}
			});
			single_mydialog.show();
		}
	}

	/**
	 * Twelve labels whose positions are the indexes that onKeyClick receives.
	 */
	private static final String[] KEY = new String[] { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "<<", "0", "完成" };

	// -------------------------------------------------------------
	/**
	 * 下载升级包文件
	 * 
	 * 
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Streams the first URL argument into a file while a partial wake lock is held, reporting
		 * percentages to progressDialog; every finish ends in onPostExecute, which releases the
		 * lock.
		 */
		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {// 这两个数字就是可以获得当前下载百分比的数字进度条
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			// progress[0] is already a percentage in the range 0–100, computed in doInBackground.
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(String... url) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Only the first URL passed to execute is used.
				URL url1 = new URL(url[0]);
				Log.d("upgrade", "url1:" + url1 + "////url:" + url);
				connection = (HttpURLConnection) url1.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error
				// report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream("/sdcard/SmartBalanceWheels.apk");

				// total is a long because total * 100 can overflow int: a 30 MB file reaches about
				// 3,000,000,000, above int's limit of about 2,147,000,000.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) {// only if total length is known
						// Example: 2048 bytes read of 8192 publishes 25; when the length is
						// unknown (-1), nothing is published.
						publishProgress((int) (total * 100 / fileLength));
					}

					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception becomes the result string, and the finally block still closes the
				// streams.
				return e.toString();
			} finally {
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
		protected void onPostExecute(String result) {
			// Releases the wake lock taken in onPreExecute and shows the start-update dialog; the
			// result string is not checked, so the dialog appears after errors as well.
			mWakeLock.release();
			progressDialog.dismiss();

			mydialog = new MyDialog(SettingActivity.this);
			mydialog.setMessage(getResources()
					.getString(R.string.kaishigujiangengxin));
			mydialog.setYesOnclickListener(
					getResources().getString(R.string.ok),
					new MyDialog.onYesOnclickListener() {

						@Override
						public void onYesClick() {// 确定按钮的点击事件
							mydialog.dismiss();
						}
					});
			mydialog.setNoOnclickListener(
					getResources().getString(R.string.cancel),
					new MyDialog.onNoOnclickListener() {
						@Override
						public void onNoClick() {// 取消按钮的点击事件
							mydialog.dismiss();
						}
					});
			mydialog.show();
		}
	}
}
