/*
 * Drives a balance vehicle from an on-screen joystick and shows its live telemetry. Joystick
 * callbacks turn the knob position into two axis values, xzhou and yzhou. While the stick is held,
 * segwayRun sends those values to MainActivity every 40 ms. After release, finishRun sends the
 * centre point at the same rate. EventBus events update speed, battery and distance, and close the
 * screen if the vehicle refuses remote control. Broadcast receivers show reconnect progress and a
 * disconnect dialog; they are registered in onStart and removed in onStop.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.xUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.NumberProgressBar;
import com.welderix.balancecar.widget.RockerView;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CarControlActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "CarControlActivity";
	// 界面
	private RockerView RockerView;
	private ImageView iv_carcontrol_back;
	private TextView tv_carcontrol_sudu;
	private NumberProgressBar carcontrol_battery_progressbar;
	private TextView tv_carcontrol_shengyudianliang;
	private NumberProgressBar carcontrol_engine_progressbar;
	private TextView tv_carcontrol_hainengxingshi;
	private TextView tv_carcontrol_speed;
	private TextView tv_carcontrol_wendu;
	private RelativeLayout rl_carcontrol_waiquan;
	private TextView tv_control_licheng;
	private TextView tv_control_shijian;
	private TextView tv_carcontrol_shengyudianliang2;
	private TextView carcontrol_textView1;
	private ZProgressHUD reconnect_progressHUD;
	// dialog
	AlertDialog.Builder builder;
	private AlertDialog dialog;
	// 悬浮窗
	private RelativeLayout rl_window_title;
	private ImageView single_yes1;
	// 第一行
	private RelativeLayout rl_carcontrol_title;
	// 蓝牙行驶里程
	private TextView carcontrol_tv_6km;

	/**
	 * Set to the ratio of screen height to joystick height on every angle callback.
	 */
	private float pix;

	private Sensor aSensor = null;
	private Sensor mSensor = null;
	private SensorManager sm;

	/**
	 * Last joystick axis values, written by the joystick callbacks and read by segwayRun on its
	 * next tick; both run on the main looper, so they do not overlap.
	 */
	private int xzhou = 0;
	private int yzhou = 0;
	private int viewheight; // 控制界面的高度
	private int viewwidth; // 控制界面的宽度

	private float Skateboard_RangeOfValue = 1024f;
	/**
	 * Full scale of each axis: a knob position is mapped into 0 to 255, so the centre lands near
	 * 127.
	 */
	private float Segway_RangeOfValue = 255f;

	/**
	 * Both intervals are 40 ms, about 25 packets per second, for the release and the active send
	 * loops.
	 */
	private int finishIntavil = 40; // 发送时间间隔
	private int RunIntavil = 40; // 发送时间间隔
	
	/**
	 * Running count and sum of battery values from vehicle events; the shown code only accumulates
	 * them.
	 */
	private int miss = 0;
	private int Totalbattry = 0;
	private long shangcitime = 0;
	// 行驶时间
	private int second_time;
	/**
	 * Once-per-second ride timer: each tick reschedules itself only while the Bluetooth link is
	 * up, so the first tick that finds it down ends the chain. The elapsed seconds are formatted
	 * into the label held in tv_carcontrol_shengyudianliang.
	 */
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			if(segway_application.getInstance().isBlueConnectState()){
				timeHandler.postDelayed(this, 1000);
				second_time += 1;
				tv_carcontrol_shengyudianliang.setText(xUtil.FormatMiss(second_time)); 
			}
		}
	};

	private int Runint = 0;
	private int biaozhi = 0;
	private int stopint = 0;
	/**
	 * Active-drive send loop, started by onStart of the joystick. It reposts itself before
	 * sending, so a send that throws still leaves the next tick queued. It stops on the first tick
	 * that finds MainActivity not connecting.
	 */
	Runnable segwayRun = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "蓝牙连接状态:" + String.valueOf(MainActivity.getMainActivity().isconnecting));
			if (MainActivity.getMainActivity().isconnecting) {
				segwayhandler.postDelayed(this, RunIntavil);
				// cartype 0 and 3 use different packet encoders; for any other type the loop keeps
				// ticking but sends nothing.
				if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 0) {
					MainActivity.getMainActivity().setXY(xUtil.getXY(xzhou, yzhou));
				} else if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 3) {
					MainActivity.getMainActivity().setXY(xUtil.getNiuNiuXY(xzhou, yzhou));
				}

			}
		}
	};

	/**
	 * Release send loop: instead of the last xzhou and yzhou it recomputes the joystick centre, so
	 * a released stick keeps telling the vehicle to stand still.
	 */
	Runnable finishRun = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "蓝牙连接状态:" + String.valueOf(MainActivity.getMainActivity().isconnecting));
			if (MainActivity.getMainActivity().isconnecting) {
				segwayfinishHandler.postDelayed(this, finishIntavil);
				if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 0) {
					// Half the width scaled to the range and divided by the width gives about half
					// of 255, for example 150 * 255 / 300 = 127.5, truncated to 127.
					int x = (int) ((RockerView.getmesureWidth() / 2) * Segway_RangeOfValue / RockerView.getmesureWidth());
					int y = (int) ((RockerView.getmesureHeight() / 2) * Segway_RangeOfValue / RockerView
							.getmesureHeight());
					MainActivity.getMainActivity().setXY(xUtil.getXY(x, y));
				} else if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 3) {
					int x = (int) ((RockerView.getmesureWidth() / 2) * Segway_RangeOfValue / RockerView.getmesureWidth());
					int y = (int) ((RockerView.getmesureHeight() / 2) * Segway_RangeOfValue / RockerView
							.getmesureHeight());
					MainActivity.getMainActivity().setXY(xUtil.getNiuNiuXY(x, y));
				}

			}
		}
	};

	/**
	 * Two fixed decimals, so a distance of 1.234 shows as "1.23".
	 */
	DecimalFormat distance_df = new DecimalFormat("0.00");

	/**
	 * Each start or release replaces one of these with a fresh Handler; removeCallbacks is called
	 * on the current instance before the other loop starts.
	 */
	private Handler segwayfinishHandler;
	private Handler segwayhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carcontrol);
		initViews();
		// 获取屏幕宽度和高度
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		Log.i(TAG, "width:" + width + "---" + "height:" + height);
		// Registered so AppManager.finishActivity can close this screen from the dialogs below.
		AppManager.getAppManager().addActivity(this);
		// 请求遥控, 车辆回复8c(1为允许)决定本页是否保留
		MainActivity.getMainActivity().setYaokong();

		sm = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);

		// The three callbacks below share one mapping: x scales directly, and y is flipped so the
		// top of the joystick gives the largest value.
		RockerView.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {

			public void angle(double angle, int x, int y, int rockerWidth, int rockerHeight) {

				// Turns the outer ring to face the knob; the +90 offsets the reported angle so the
				// ring points at the knob.
				rl_carcontrol_waiquan.setRotation(Float.parseFloat(String.valueOf(angle)) + 90);

				pix = (float) height / RockerView.getmesureHeight();

				// Example with a 300-pixel joystick: x = 300 gives 255, clamped to 254; x = 0
				// gives 0, raised to 1. The axis therefore never reaches 0 or 255.
				xzhou = (int) ((x * Segway_RangeOfValue) / RockerView.getmesureWidth());
				yzhou = (int) (((RockerView.getmesureHeight() - y) * Segway_RangeOfValue) / RockerView.getmesureHeight());

				if (xzhou >= 255) {
					xzhou = 254;
				}
				if (xzhou <= 0) {
					xzhou = 1;
				}
				// Forward and back are limited to 80..165 around the 127 centre, unlike the 1..254
				// used at start and release. For example, y = 0 gives 255, capped to 165.
				if (yzhou > 127) {
					if (yzhou >= 165) {
						yzhou = 165;
					}
				} else if (yzhou < 127) {
					if (yzhou <= 80) {
						yzhou = 80;
					}
				} else {
					yzhou = 127;
				}
				Log.i(TAG, "x:" + xzhou + "---y:" + yzhou);
				if (x >= 0 && x <= RockerView.getmesureWidth() && y >= 0 && y <= RockerView.getmesureWidth()) {
					Log.i(TAG, "在圆环内滑动");
					Log.i(TAG, "x:" + xzhou + "---y:" + yzhou);
				}
			}

			/**
			 * 摇杆结束触发
			 */
			public void onFinish(int x, int y) {
				Log.i(TAG, "结束,监听开启");
				// Stops the active loop before starting the release loop, so only one of the two
				// keeps sending.
				b = false;
				xzhou = (int) ((x * Segway_RangeOfValue) / RockerView.getmesureWidth());
				yzhou = (int) (((RockerView.getmesureHeight() - y) * Segway_RangeOfValue) / RockerView.getmesureHeight());

				if (xzhou >= 255) {
					xzhou = 254;
				}
				if (xzhou <= 0) {
					xzhou = 1;
				}
				if (yzhou >= 255) {
					yzhou = 254;
				}
				if (yzhou <= 0) {
					yzhou = 1;
				}
				if (segwayhandler != null) {
					segwayhandler.removeCallbacks(segwayRun);
				}

				segwayfinishHandler = new Handler();
				segwayfinishHandler.postDelayed(finishRun, RunIntavil);

				rl_carcontrol_waiquan.setRotation(0);

			}

			/**
			 * 摇杆开始触发
			 */
			public void onStart(int x, int y) {
				Log.i(TAG, "开始,监听结束");
				// The initial position is clamped to 1..254 only, so the first 40 ms can carry a
				// larger forward value until angle() narrows it.
				xzhou = (int) ((x * Segway_RangeOfValue) / RockerView.getmesureWidth());
				yzhou = (int) (((RockerView.getmesureHeight() - y) * Segway_RangeOfValue) / RockerView.getmesureHeight());
				if (xzhou >= 255) {
					xzhou = 254;
				}
				if (xzhou <= 0) {
					xzhou = 1;
				}
				if (yzhou >= 255) {
					yzhou = 254;
				}
				if (yzhou <= 0) {
					yzhou = 1;
				}

				// Cancels the centring loop first, so centre packets and stick packets do not
				// interleave.
				if (segwayfinishHandler != null) {
					segwayfinishHandler.removeCallbacks(finishRun);
				}
				segwayhandler = new Handler();
				segwayhandler.postDelayed(segwayRun, RunIntavil);
			}
		});
		// Marks control mode both in preferences and in the application object; onDestroy clears
		// both.
		SharePrefUtil.saveBoolean(getApplicationContext(), "controlstate", true);
		
		segway_application.getInstance().setControl(true);
		// 统计行驶时间
		timeHandler = new Handler();
		// Starts the ride timer and the centring loop right away, so the vehicle receives neutral
		// input before the stick is first touched.
		timeHandler.postDelayed(this.timeRunnable, 1000);
		segwayfinishHandler = new Handler();
		segwayfinishHandler.postDelayed(finishRun, finishIntavil);
		
		rl_carcontrol_waiquan.setRotation(0);
	}

	/**
	 * Looks up every view once; the click listeners route both the back icon and the warning
	 * banner's close button into onClick.
	 */
	private void initViews() {

		iv_carcontrol_back = (ImageView) findViewById(R.id.iv_carcontrol_back);
		tv_carcontrol_speed = (TextView) findViewById(R.id.tv_carcontrol_speed);
		RockerView = (RockerView) findViewById(R.id.RockerView);
		tv_carcontrol_shengyudianliang = (TextView) findViewById(R.id.tv_carcontrol_shengyudianliang);
		tv_carcontrol_wendu = (TextView) findViewById(R.id.tv_carcontrol_wendu);
		rl_carcontrol_waiquan = (RelativeLayout) findViewById(R.id.rl_carcontrol_waiquan);
		carcontrol_battery_progressbar = (NumberProgressBar) findViewById(R.id.carcontrol_battery_progressbar);
		tv_carcontrol_hainengxingshi = (TextView) findViewById(R.id.tv_carcontrol_hainengxingshi);
		carcontrol_engine_progressbar = (NumberProgressBar) findViewById(R.id.carcontrol_engine_progressbar);
		rl_window_title = (RelativeLayout) findViewById(R.id.rl_window_title);

		single_yes1 = (ImageView) findViewById(R.id.single_yes1);

		rl_carcontrol_title = (RelativeLayout) findViewById(R.id.rl_carcontrol_title);

		tv_control_licheng = (TextView) findViewById(R.id.tv_control_licheng);
		tv_carcontrol_sudu = (TextView) findViewById(R.id.tv_carcontrol_sudu);
		tv_control_shijian = (TextView) findViewById(R.id.tv_control_shijian);
		tv_carcontrol_shengyudianliang2 = (TextView) findViewById(R.id.tv_carcontrol_shengyudianliang2);
		carcontrol_tv_6km = (TextView) findViewById(R.id.carcontrol_tv_6km);
		carcontrol_textView1 = (TextView) findViewById(R.id.carcontrol_textView1);

		iv_carcontrol_back.setOnClickListener(this);
		single_yes1.setOnClickListener(this);
	}

	/**
	 * Registers EventBus and the three link receivers; the matching unregister calls in onStop
	 * keep each registration paired, because registering the same subscriber twice is rejected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 在onStart()中注册
		// 注册对象
		EventBus.getDefault().register(this);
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
		carcontrol_battery_progressbar.setProgress(SharePrefUtil.getInt(getApplicationContext(), "Battery", 0));
		// Remaining range is floor(battery * 0.2); battery 75 gives floor(15.0), shown as "15.0"
		// because the value is a double.
		tv_carcontrol_hainengxingshi.setText(getResources().getString(R.string.shengyuxingshi)
				+ String.valueOf(Math.floor(SharePrefUtil.getInt(getApplicationContext(), "Battery", 0) * 0.2))
				+ getResources().getString(R.string.millons));

		int battery = SharePrefUtil.getInt(getApplicationContext(), "Battery", 0);
		// Bands: 70..100 gives level 0 and +0.0km, 30..69 gives 1 and +0.2km, 0..29 gives 2 and
		// +0.4km. Values outside 0..100 leave the bar and text as they were.
		if (battery <= 100 && battery >= 90) {
			carcontrol_engine_progressbar.setProgress(0);
			carcontrol_tv_6km.setText("+0.0km");
		} else if (battery < 90 && battery >= 80) {
			carcontrol_engine_progressbar.setProgress(0);
			carcontrol_tv_6km.setText("+0.0km");
		} else if (battery < 80 && battery >= 70) {
			carcontrol_engine_progressbar.setProgress(0);
			carcontrol_tv_6km.setText("+0.0km");
		} else if (battery < 70 && battery >= 60) {
			carcontrol_engine_progressbar.setProgress(1);
			carcontrol_tv_6km.setText("+0.2km");
		} else if (battery < 60 && battery >= 50) {
			carcontrol_engine_progressbar.setProgress(1);
			carcontrol_tv_6km.setText("+0.2km");
		} else if (battery < 50 && battery >= 40) {
			carcontrol_engine_progressbar.setProgress(1);
			carcontrol_tv_6km.setText("+0.2km");
		} else if (battery < 40 && battery >= 30) {
			carcontrol_engine_progressbar.setProgress(1);
			carcontrol_tv_6km.setText("+0.2km");
		} else if (battery < 30 && battery >= 20) {
			carcontrol_engine_progressbar.setProgress(2);
			carcontrol_tv_6km.setText("+0.4km");
		} else if (battery < 20 && battery >= 10) {
			carcontrol_engine_progressbar.setProgress(2);
			carcontrol_tv_6km.setText("+0.4km");
		} else if (battery < 10 && battery >= 0) {
			carcontrol_engine_progressbar.setProgress(2);
			carcontrol_tv_6km.setText("+0.4km");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only looks up the default accelerometer and magnetometer here; no sensor listener is
		// registered in this class.
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregistering here, not in onDestroy, stops events and broadcasts from touching views
		// while the screen is not visible.
		EventBus.getDefault().unregister(this);

		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every loop must be removed, or the self-rescheduling runnables would keep sending
		// packets and updating views after the screen is gone.
		if (segwayhandler != null) {
			segwayhandler.removeCallbacks(segwayRun);
		}
		if (segwayfinishHandler != null) {
			segwayfinishHandler.removeCallbacks(finishRun);
		}
		if (timeHandler != null) {
			timeHandler.removeCallbacks(timeRunnable);
		}
		SharePrefUtil.saveBoolean(getApplicationContext(), "controlstate", false);
		segway_application.getInstance().setControl(false);
		
		// Only cartype 3 asks MainActivity to upload data when control ends.
		if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 3) {
			MainActivity.getMainActivity().OrUploadData();
		}

	}

	/**
	 * POSTING mode runs this on whichever thread posted the event, despite the method name, so the
	 * view updates assume the poster is on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMainThread(EventBean event) {
		float speed = event.getSpeed(); 
		 
			tv_carcontrol_speed.setText(String.valueOf(speed));
			int battery = event.getBattery();
			
				Totalbattry += battery;
				miss++;
				
				// The battery shown comes from the stored preference, not the event's own battery
				// value, which only feeds the running sum.
				carcontrol_battery_progressbar.setProgress(SharePrefUtil.getInt(getApplicationContext(), "Battery", 0));
				tv_carcontrol_hainengxingshi.setText(getResources().getString(R.string.shengyuxingshi)
						+ String.valueOf(Math.floor(SharePrefUtil.getInt(getApplicationContext(), "Battery", 0) * 0.2))
						+ getResources().getString(R.string.millons));
				
				int batt = SharePrefUtil.getInt(getApplicationContext(), "Battery", 0);
				if (batt <= 100 && batt >= 90) {
					carcontrol_engine_progressbar.setProgress(0);
					carcontrol_tv_6km.setText("+0.0km");
				} else if (batt < 90 && batt >= 80) {
					carcontrol_engine_progressbar.setProgress(0);
					carcontrol_tv_6km.setText("+0.0km");
				} else if (batt < 80 && batt >= 70) {
					carcontrol_engine_progressbar.setProgress(0);
					carcontrol_tv_6km.setText("+0.0km");
				} else if (batt < 70 && batt >= 60) {
					carcontrol_engine_progressbar.setProgress(1);
					carcontrol_tv_6km.setText("+0.2km");
				} else if (batt < 60 && batt >= 50) {
					carcontrol_engine_progressbar.setProgress(1);
					carcontrol_tv_6km.setText("+0.2km");
				} else if (batt < 50 && batt >= 40) {
					carcontrol_engine_progressbar.setProgress(1);
					carcontrol_tv_6km.setText("+0.2km");
				} else if (batt < 40 && batt >= 30) {
					carcontrol_engine_progressbar.setProgress(1);
					carcontrol_tv_6km.setText("+0.2km");
				} else if (batt < 30 && batt >= 20) {
					carcontrol_engine_progressbar.setProgress(2);
					carcontrol_tv_6km.setText("+0.4km");
				} else if (batt < 20 && batt >= 10) {
					carcontrol_engine_progressbar.setProgress(2);
					carcontrol_tv_6km.setText("+0.4km");
				} else if (batt < 10 && batt >= 0) {
					carcontrol_engine_progressbar.setProgress(2);
					carcontrol_tv_6km.setText("+0.4km");
				}
			
			// The per-ride distance is scaled by 0.001 and formatted to two decimals, so 1234
			// becomes "1.23".
			Double diastance = segway_application.getBenciDiastance() * 0.001;
			if (diastance != null) {
				tv_carcontrol_wendu.setText(String.valueOf(distance_df.format(diastance)));
			}
			byte controlstatue = event.getYaokongchenggong();
			event.getYaokongmoshi();
			
			// Any acknowledgement other than 1 means remote control was refused.
			if (controlstatue != 1) {

				// The first refusal only creates the dialog; a later event with the same status
				// fills in and shows it, and isShowing stops repeated events from stacking it.
				if (yaokongmydialog == null) {
					yaokongmydialog = new MyDialog(CarControlActivity.this);
				} else if (!yaokongmydialog.isShowing()) {
					yaokongmydialog.setMessage("车辆在非可遥控状态下，不能进行遥控操作");
					yaokongmydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
						@Override
						public void onYesClick() {
							yaokongmydialog.dismiss();
							// Both buttons record the refused status and close the screen, so
							// dismissing never leaves the stick active.
							statue = controlstatue;
							AppManager.getAppManager().finishActivity(CarControlActivity.this);
						}
					});
					yaokongmydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
						@Override
						public void onNoClick() {
							yaokongmydialog.dismiss();
							statue = controlstatue;
							AppManager.getAppManager().finishActivity(CarControlActivity.this);
						}
					});
					yaokongmydialog.show();
				}
			}
	}
	
	 private MyDialog yaokongmydialog;
	private MyDialog mydialog;

	@Override
	public void onClick(View v) {
		// The back icon asks for confirmation that the vehicle has stopped before closing;
		// single_yes1 hides the warning banner.
		switch (v.getId()) {
		case R.id.iv_carcontrol_back:
			mydialog = new MyDialog(CarControlActivity.this);
			mydialog.setMessage(getResources().getString(R.string.qingquebaocheliangtingzhi));
			mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					mydialog.dismiss();
					AppManager.getAppManager().finishActivity(CarControlActivity.this);
				}
			});
			mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
				@Override
				public void onNoClick() {
					mydialog.dismiss();
				}
			});
			mydialog.show();
			break;
		case R.id.single_yes1:
			rl_window_title.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back gets the same confirmation dialog as the back icon. super is not called for any
		// key, and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mydialog = new MyDialog(CarControlActivity.this);
			mydialog.setMessage(getResources().getString(R.string.qingquebaocheliangtingzhi));
			mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					mydialog.dismiss();
					AppManager.getAppManager().finishActivity(CarControlActivity.this);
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
		return false;
	}

	// 广播
	class DataBoardcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	private Handler timeHandler;
	private disconnectReceiver disconnect;

	/**
	 * Fires on the "disconnect" broadcast and shows a reconnect spinner.
	 */
	class disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) { // one spinner until the link is back
				reconnect_progressHUD = new ZProgressHUD(CarControlActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}

	private connectReceiver conReceiver;

	class connectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On "connect", clears both the reconnect spinner and any lost-link dialog.
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog != null && single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}

		}
	}

	private re_disconnectReceiver re_dDisconnectReceiver;

	/**
	 * On "re_disconnect", reconnecting has given up: the spinner is replaced by a lost-link
	 * dialog.
	 */
	class re_disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}

			// A new dialog is built each time; single_mydialog keeps the latest one so
			// connectReceiver can dismiss it.
			single_mydialog = new MyDialog_single(CarControlActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole),
					new MyDialog_single.onYesOnclickListener() {
						@Override
						public void onYesClick() {
							// 重新连接
							single_mydialog.dismiss();
							// Restarts the search in MainActivity, then opens the search screen
							// with reconnect=true; this screen stays on the back stack.
							MainActivity.getMainActivity().reSearch();

							Intent intent = new Intent();
							intent.putExtra("reconnect", true);
							startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
						}
					});
			// Not cancelable, so the user must acknowledge and go through the reconnect path.
			single_mydialog.setCancelable(false);
			single_mydialog.show();
		}
	}

	private MyDialog_single single_mydialog;
	private MyDialog_single single_dialog;

	private int width;
	private int height;

	private boolean b = false;
	private boolean c = false;
	private jinggao bluetoothjinggao;
	private boolean isshow;
	private boolean iskongzhiquan = false;
	private AnimationDrawable animationDrawable;
	private int anniu_music;
	private DataBoardcast broadcast;
	private int updateY;

	// 特殊警告
	class jinggao extends BroadcastReceiver {

		/**
		 * Shows the warning banner for about five seconds.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			rl_window_title.setVisibility(View.VISIBLE);
			// The sleep runs off the main thread, and hiding is posted back through
			// jinggaoHandler, because views may only be changed on the thread that owns them.
			new Thread() {
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					jinggaoHandler.sendMessage(Message.obtain());
				};
			}.start();

		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 */
	Handler jinggaoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			rl_window_title.setVisibility(View.GONE);
		};
	};
	private MyDialog re_mydialog;
	private HandlerThread sendMsgThread;

	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	float[] values = new float[3];
	// 旋转矩阵
	float[] x = new float[9];
	/**
	 * Control acknowledgement copied here when the refusal dialog is closed; it starts at 1, the
	 * value that means control is allowed.
	 */
	private int statue = 1;

}
