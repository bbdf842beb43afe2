/*
 * Runs the speed dashboard screen of a balance-board app as a shared fragment: timed Handler loops
 * ask MainActivity for speed, battery, lock status and trip data, and public setters write values
 * into gauges, a needle and text fields. run() starts two main-thread loops, and StopRun or
 * onDestroy removes them. One loop repeats every 200 ms for cartype 0 or every 500 ms for cartype
 * 3; the other repeats each second and alternates current and total reads. setSpeedAnimation
 * rotates the needle, and onAnimationUpdate turns each animated angle back into the speed text.
 * Static lock and light flags and static icon views, set in onCreateView, let static callbacks
 * update the screen without an instance reference.
 */
package com.welderix.balancecar.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.LightSettingActivity;
import com.welderix.balancecar.MainActivity;
import com.welderix.balancecar.R;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.util.xUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.NumberProgressBar;
import com.welderix.balancecar.widget.VerticalSlidingMenu;
import com.welderix.balancecar.widget.carSpeedView;

import java.text.DecimalFormat;

/**
 * Serves as click listener for the lock and light icons and as update listener of the needle
 * animator, so the speed digits follow the needle frame by frame.
 */
@SuppressLint("NewApi")
public class carSpeed_fragment extends Fragment implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

	// 速度文本字体
	private Typeface font;
	/**
	 * Loaded once in onCreate from an asset path held in a string resource; onCreateView derives
	 * the normal-style speed font from it, so onCreate must run first.
	 */
	private Typeface tf;
	private int Mode = 0;
	int i = 0;
	private ImageView iv_speed_zhinanzhen, iv_speed_zhizhen;
	// 制霸表盘
	private carSpeedView iv_yibiaopan;

	/**
	 * Filled by speed_fragment(); the static callbacks write to views of whichever instance last
	 * ran onCreateView.
	 */
	public static carSpeed_fragment instance;
	// 制霸文本内容
	private TextView tv_carspeed_zhengshu, tv_speed_juli_value,
			tv_speed_haiba_value, tv_speed_juli_value1,
			tv_leijixingshishijian_value1, tv_leijixingshishijian_value,
			tv_speed_hainengxingshi_value, tv_leijixingshishijian,
			leijixingshilicheng;
	// 剩余行驶文本
	private TextView tv_speed_hainengxingshi;
	private RotateAnimation rotate;
	private Animation alpha;

	/**
	 * Period in milliseconds of the speed loop for cartype 0; the first tick after run() also
	 * waits this long.
	 */
	private static final int Time = 200;
	// 灯光图标
	private static ImageView iv_fragment_speed_light;
	private UdpParamsUtil udp;
	// 灯光状态，false:未开灯 true:开灯
	private static boolean LightState;

	// 开关灯时的声音
	private SoundPool soundPool;
	/**
	 * Sample IDs returned by SoundPool.load; they stop being valid once onDestroy releases the
	 * pool.
	 */
	private int kaideng_sound_source, guandengsound_source;

	private NumberProgressBar battery_progressbar;
	private NumberProgressBar engine_progressbar;
	private VerticalSlidingMenu slidingmenu;
	private Button duqu;
	private Button xieru;
	private MyDialog_single single_dialog;


	/**
	 * Lazily creates and then always returns the same instance; there is no locking, so first use
	 * is expected from one thread.
	 */
	public static carSpeed_fragment speed_fragment() {
		if (instance == null) {
			instance = new carSpeed_fragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AssetManager mgr = getActivity().getAssets();
		tf = Typeface.createFromAsset(mgr, getResources().getString(R.string.textype));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_ attributes are not resolved against
		// container.
		View view = inflater.inflate(R.layout.carspeed, null);
		iv_yibiaopan = (carSpeedView) view.findViewById(R.id.iv_yibiaopan);
		tv_carspeed_zhengshu = (TextView) view
				.findViewById(R.id.tv_carspeed_zhengshu);
		iv_speed_zhizhen = (ImageView) view.findViewById(R.id.iv_speed_zhizhen);
		iv_speed_zhinanzhen = (ImageView) view
				.findViewById(R.id.iv_speed_zhinanzhen);
		tv_speed_juli_value = (TextView) view
				.findViewById(R.id.tv_speed_juli_value);
		tv_speed_haiba_value = (TextView) view
				.findViewById(R.id.tv_speed_haiba_value);
		tv_speed_juli_value1 = (TextView) view
				.findViewById(R.id.tv_speed_juli_value1);
		tv_leijixingshishijian_value1 = (TextView) view
				.findViewById(R.id.tv_leijixingshishijian_value1);
		tv_leijixingshishijian_value = (TextView) view
				.findViewById(R.id.tv_leijixingshishijian_value);
		tv_speed_hainengxingshi_value = (TextView) view
				.findViewById(R.id.tv_speed_hainengxingshi_value);
		tv_leijixingshishijian = (TextView) view
				.findViewById(R.id.tv_leijixingshishijian);
		leijixingshilicheng = (TextView) view
				.findViewById(R.id.leijixingshilicheng);
		iv_fragment_speed_light = (ImageView) view
				.findViewById(R.id.iv_fragment_speed_light);
		// tv_km is declared near the bottom of the class; setBattery writes the recovered-distance
		// text into it.
		tv_km = (TextView) view.findViewById(R.id.tv_km);
		battery_progressbar = (NumberProgressBar) view
				.findViewById(R.id.battery_progressbar);
		engine_progressbar = (NumberProgressBar) view
				.findViewById(R.id.engine_progressbar);
		tv_speed_hainengxingshi = (TextView) view
				.findViewById(R.id.tv_speed_hainengxingshi);
		// 锁车
		iv_suoche = (ImageView) view.findViewById(R.id.iv_suoche);
		// Both icons route to onClick, which tells them apart by view id.
		iv_suoche.setOnClickListener(this);
		iv_fragment_speed_light.setOnClickListener(this);
		redSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.fragment_speed_textcolor));
		whiteSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.fragment_icon_gray));
		// Shrinks the tenths digit to 40% of the text size.
		sizeSpan = new RelativeSizeSpan(0.4f);
		font = Typeface.create(tf, Typeface.NORMAL);
		// Placeholder before any speed arrives: index 0 (tens digit) gets redSpan and index 3
		// (tenths digit) gets the small size, the same layout onAnimationUpdate rebuilds for
		// "07.5" and similar values.
		sPanString = new SpannableString("00.0");
		sPanString.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sPanString.setSpan(sizeSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_carspeed_zhengshu.setText(sPanString);
		tv_carspeed_zhengshu.setTypeface(font);
		tv_speed_juli_value.setTypeface(tf);
		tv_speed_haiba_value.setTypeface(tf);
		tv_speed_juli_value1.setTypeface(tf);
		tv_leijixingshishijian_value.setTypeface(tf);
		tv_leijixingshishijian_value1.setTypeface(tf);
		tv_speed_hainengxingshi_value.setTypeface(tf);
		// 测量指针宽度，用作旋转中心
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the image's natural size before layout; the width
		// becomes the needle's rotation pivot X in setSpeedAnimation.
		iv_speed_zhizhen.measure(w, h);
		int height = iv_speed_zhizhen.getMeasuredHeight();
		iv_speed_zhizhen_width = iv_speed_zhizhen.getMeasuredWidth();
		sm = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		lm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// Shown only when the GPS provider is off: the negative button, labelled with the ok
		// string, opens the system location settings, while the positive one, labelled cancel,
		// just closes the dialog.
		if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder bul = new AlertDialog.Builder(getActivity());
			bul.setTitle(getResources().getString(R.string.app_name));
			bul.setMessage(getResources().getString(R.string.GPS_tishi));
			bul.setNegativeButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							getActivity().startActivity(intent);
						}
					});
			bul.setPositiveButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			bul.create().show();
		}
		// 声音
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		kaideng_sound_source = soundPool.load(getActivity(), R.raw.kaideng_press,1);
		guandengsound_source = soundPool.load(getActivity(), R.raw.kaideng_normal,1);
		return view;
	}

	/**
	 * 锁车回调
	 * */
	public static void sendSuoding(Context context, int state) {
		// State 1 means locked; the phone vibrates for 500 ms only on the change from unlocked, so
		// repeated lock replies from polling stay silent.
		if (state == 1) {
			Log.i(TAG, "锁车回调");
			iv_suoche.setImageResource(R.drawable.skateboard_suoche_press);
			// 从未锁状态变为锁车时震动
			if (suoche_state == false) {
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
			suoche_state = true;
		} else if (state == 2) {
			Log.i(TAG, "人在车上");
			// isShow is set only by a tap on the lock icon and cleared here, so one tap yields at
			// most one toast however many state-2 replies arrive.
			if (isShow) {
				Toast.makeText(context, "骑行状态下无法锁车", Toast.LENGTH_SHORT).show();
			}
			isShow = false;
			// The lock was refused: the polling stopped before the lock starts again.
			MainActivity.getMainActivity().startRun();
		} else {
			// Every state other than 1 or 2, including 0, is treated as unlocked.
			Log.i(TAG, "解锁回调");
			iv_suoche.setImageResource(R.drawable.skateboard_suoche_normal);
			suoche_state = false;		
		}
	}

	/**
	 * Speed loop: it re-posts itself only while the "Runkaiguan" preference is true (default true)
	 * and cartype is 0 or 3; any other case ends the loop until run() or an unlock restarts it.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if(SharePrefUtil.getBoolean(getActivity(), "Runkaiguan", true)){
				if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
					// Re-posted before the sends, so the next tick is queued at a fixed 200 ms
					// step whatever the sends cost.
					handler.postDelayed(this, Time);
					miss++;
					// Battery and lock status are asked for on tick 1 and then on ticks 10, 20,
					// 30…, roughly every 2 s at 200 ms per tick; speed is asked for on every tick.
					if (miss % 10 == 0 || miss == 1) {
						MainActivity.getMainActivity().sendBattery();
						MainActivity.getMainActivity().getSuoding();
					}
					MainActivity.getMainActivity().sendSpeed();
				}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
					// Cartype 3 polls only battery, every 500 ms, with no speed or lock request.
					handler.postDelayed(this, NiuNiuTime);
					miss++;
					MainActivity.getMainActivity().sendNiuNiuBattery();
				}	
			}			
		}
	};

	/**
	 * State 1 shows the lit icon; any other byte shows the unlit icon and clears LightState.
	 */
	public static void setLight(byte state) {
		if (state == 1) {
			iv_fragment_speed_light
					.setImageResource(R.drawable.skateboard_light_press);
			LightState = true;
		} else {
			iv_fragment_speed_light
					.setImageResource(R.drawable.skateboard_light_normal);
			LightState = false;
		}
	}

	/**
	 * 开始发送速度指令
	 * */
	private Handler handler;
	private Handler timeHandler;
	/**
	 * Creates fresh Handlers on the calling thread's Looper, so it must be called from a thread
	 * that has one, normally the main thread; speed ticks start after 200 ms and trip reads after
	 * 1 s.
	 */
	public void run() {
		handler = new Handler();
		handler.postDelayed(run, Time);
		timeHandler = new Handler();
		timeHandler.postDelayed(timeRunnable, 1000);
	}

	/**
	 * 停止发送速度指令
	 * */
	public void StopRun() {
		// The null checks let StopRun be called before run() ever created the handlers.
		if (handler != null) {
			handler.removeCallbacks(run);
		}
		if(timeHandler!=null){
			timeHandler.removeCallbacks(timeRunnable);
		}
	}

	/**
	 * 设置能量回收进度
	 * */
	public void setNengliang(int N) {
		// Counts every call but updates the bar only on each 60th; N / 4000 is integer division,
		// so N = 10000 gives progress 2.
		nengliang++;
		if(nengliang % 60 == 0){
			engine_progressbar.setProgress(N / 4000);
		}
	}

	/**
	 * The battery bar takes state directly, then ten-point bands pick the recovery bar and text:
	 * 90–100 and 70–89 give 0 and "+0.0km", 30–69 give 1 and "+0.2km", 0–29 give 2 and "+0.4km";
	 * values outside 0–100 match no band.
	 */
	public void setBattery(int state) {
		battery_progressbar.setProgress(state);
		if (state <= 100 && state >= 90) {
			engine_progressbar.setProgress(0);
			tv_km.setText("+0.0km");
			// The logged values use integer division, so state 95 logs 95 / 20 = 4.
			Log.i(TAG, "能量回收值:" + state / 20);
		} else if (state < 90 && state >= 80) {
			engine_progressbar.setProgress(0);
			tv_km.setText("+0.0km");
			Log.i(TAG, "能量回收值:" + state / 19);
		} else if (state < 80 && state >= 70) {
			engine_progressbar.setProgress(0);
			tv_km.setText("+0.0km");
			Log.i(TAG, "能量回收值:" + state / 18);
		} else if (state < 70 && state >= 60) {
			engine_progressbar.setProgress(1);
			tv_km.setText("+0.2km");
			Log.i(TAG, "能量回收值:" + state / 17);
		} else if (state < 60 && state >= 50) {
			engine_progressbar.setProgress(1);
			tv_km.setText("+0.2km");
			Log.i(TAG, "能量回收值:" + state / 16);
		} else if (state < 50 && state >= 40) {
			engine_progressbar.setProgress(1);
			tv_km.setText("+0.2km");
			Log.i(TAG, "能量回收值:" + state / 15);
		} else if (state < 40 && state >= 30) {
			engine_progressbar.setProgress(1);
			tv_km.setText("+0.2km");
			Log.i(TAG, "能量回收值:" + state / 14);
		} else if (state < 30 && state >= 20) {
			engine_progressbar.setProgress(2);
			tv_km.setText("+0.4km");
			Log.i(TAG, "能量回收值:" + state / 13);
		} else if (state < 20 && state >= 10) {
			engine_progressbar.setProgress(2);
			tv_km.setText("+0.4km");
			Log.i(TAG, "能量回收值:" + state / 12);
		} else if (state < 10 && state >= 0) {
			engine_progressbar.setProgress(2);
			tv_km.setText("+0.4km");
			Log.i(TAG, "能量回收值:" + state / 11);
		}
		// Remaining range is floor(state × 0.2) as a double, so state 73 gives 14.6, floored to
		// 14.0, and is shown as "14.0".
		tv_speed_hainengxingshi.setText(getResources().getString(
				R.string.shengyuxingshi)
				+ String.valueOf(Math.floor(state * 0.2))
				+ getResources().getString(R.string.millons));
	}

	/**
	 * 制霸动画
	 * */
	private ObjectAnimator speedAnimation;

	/**
	 * df is created here, before the animator starts, because onAnimationUpdate formats with it.
	 */
	public void setSpeedAnimation(float speed) {
		df = new DecimalFormat("00.0");
		// The needle turns 5 degrees per speed unit, so speed 12 targets 60°; with one value the
		// animator starts from the needle's current rotation and glides there over 500 ms.
		speedAnimation = ObjectAnimator.ofFloat(iv_speed_zhizhen, "rotation",
				5 * speed);
		// The pivot is the image's top-right corner, using the width measured in onCreateView.
		iv_speed_zhizhen.setPivotX(iv_speed_zhizhen_width);
		iv_speed_zhizhen.setPivotY(0);
		speedAnimation.addUpdateListener(this);
		speedAnimation.setDuration(500);
		speedAnimation.start();
	}

	/**
	 * 设置时间
	 * */
	public void setTime(int Current, int Total) {
		// If a formatter throws, only the hour fields show "--"; the minute fields keep their
		// previous text.
		try{
			tv_speed_juli_value.setText(xUtil.FormatHour(Current));
			tv_speed_juli_value1.setText(xUtil.FormatMinute(Current));
			tv_leijixingshishijian_value.setText(xUtil.FormatHour(Total));
			tv_leijixingshishijian_value1.setText(xUtil.FormatMinute(Total));
		}catch(Exception E){
			tv_speed_juli_value.setText("--");
			tv_leijixingshishijian_value.setText("--");
		}
	
	}

	/**
	 * 设置里程信息
	 * */
	public void setDistance(int Current, int Total) {
		// Raw values are divided by 1000 and shown with two decimals, so 1234 becomes "1.23".
		try{
			tv_speed_haiba_value.setText(distance_df.format((double) Current / 1000));
			tv_speed_hainengxingshi_value.setText(String.valueOf(distance_df.format((double) Total / 1000)));
		}catch(Exception E){
			tv_speed_haiba_value.setText("--");
			tv_speed_hainengxingshi_value.setText("--");
		}

	}

	/**
	 * 设置当前里程信息
	 * */
	public void setCurrent(int CurrentDis, int CurrentTime) {
		// Same formatting as setTime and setDistance, but with no exception fallback.
		tv_speed_juli_value.setText(xUtil.FormatHour(CurrentTime));
		tv_speed_juli_value1.setText(xUtil.FormatMinute(CurrentTime));
		tv_speed_haiba_value.setText(distance_df.format((double) CurrentDis / 1000));
	}

	/**
	 * 设置总的里程信息
	 * */
	public void setTotal(int TotalDis, int TotalTime) {
		// Totals path matching setCurrent: total time goes to the two cumulative time fields, and
		// total distance divided by 1000 goes to the range value field.
		tv_leijixingshishijian_value.setText(xUtil.FormatHour(TotalTime));
		tv_leijixingshishijian_value1.setText(xUtil.FormatMinute(TotalTime));
		tv_speed_hainengxingshi_value.setText(String.valueOf(distance_df.format((double) TotalDis / 1000)));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加速度传感器
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 地磁传感器
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 气压传感器
		mPressure = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
		// Without a pressure sensor, GPS updates are requested instead, at most once per 1000 ms
		// or per 1 m moved.
		if (mPressure == null) {
			Log.i(TAG, "您的手机不支持气压传感器");
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
					locationListener);
		} else {
			sm.registerListener(pressureListener, mPressure,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// Both sensors feed the same listener at game rate, so the compass turns smoothly.
		sm.registerListener(listener, aSensor, SensorManager.SENSOR_DELAY_GAME);
		sm.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();
		// The listeners and GPS updates are removed on pause; onResume registers them again.
		sm.unregisterListener(listener);
		sm.unregisterListener(pressureListener);
		// GPS updates are removed here and again in onDestroy; removing an unregistered listener
		// has no effect.
		lm.removeUpdates(locationListener);

	}

	@Override
	public void onDestroy() {
		// Ends both polling loops and GPS updates, then frees the sound pool.
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(run);
		}
		if(timeHandler!=null){
			timeHandler.removeCallbacks(timeRunnable);
		}
		lm.removeUpdates(locationListener);
		soundPool.release();
	}

	@Override
	public void onClick(View v) {
		// Arms the one-time refusal toast in sendSuoding before any lock command goes out.
		if (v.getId() == R.id.iv_suoche) {
			isShow = true;
			if (suoche_state == false) {
				mydialog = new MyDialog(getActivity());
				mydialog.setMessage(getResources().getString(
						R.string.tishisuoche));
				mydialog.setYesOnclickListener(
						getResources().getString(R.string.ok),
						new MyDialog.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								// The command is sent with the current suoche_state, false in this
								// branch, and the cartype preference picks which MainActivity
								// method builds it.
								if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
									// Before locking a cartype 0 board, speed polling stops. It is
									// restarted by the unlock path below, by a refused lock
									// (sendSuoding, state 2) or by run().
									if (handler != null)
										handler.removeCallbacks(run);
									MainActivity.getMainActivity().sendSuoding(
											suoche_state);
								}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
									MainActivity.getMainActivity().sendNiuNiuSuoding(
											suoche_state);
								}
								
								// A background thread waits 100 ms and then asks for lock status,
								// so the status request follows the command; the reply reaches
								// sendSuoding.
								new Thread() {
									public void run() {
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
											MainActivity.getMainActivity()
											.getSuoding();
										}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
											MainActivity.getMainActivity().getNiuNiuSuoding(); 
										}										
									}
								}.start();
							}
						});
				mydialog.setNoOnclickListener(
						getResources().getString(R.string.cancel),
						new MyDialog.onNoOnclickListener() {
							@Override
							public void onNoClick() {
								mydialog.dismiss();
							}
						});
				mydialog.show();
			} else {
				// Board currently locked: the same confirm dialog sends the command with
				// suoche_state true.
				mydialog = new MyDialog(getActivity());
				mydialog.setMessage(getResources().getString(
						R.string.tishisuoche));
				mydialog.setYesOnclickListener(
						getResources().getString(R.string.ok),
						new MyDialog.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
									MainActivity.getMainActivity().sendSuoding(
											suoche_state);
								}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
									MainActivity.getMainActivity().sendNiuNiuSuoding(
											suoche_state);
								}
								new Thread() {
									public void run() {
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
											MainActivity.getMainActivity()
											.getSuoding();
										}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
											MainActivity.getMainActivity().getNiuNiuSuoding(); 
										}
										
									}
								}.start();
								// Only cartype 0 restarts speed polling after an unlock; cartype 3
								// leaves its loop alone.
								if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
									// 解锁后重新开始发送速度指令
									if (handler != null)
										handler.removeCallbacks(run); // a loop already running ends: one loop, not two
									// Created inside a click callback, so it binds to the main
									// Looper like the one made in run().
									handler = new Handler();
									handler.postDelayed(run, Time);
								}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
								}
							}
						});
				mydialog.setNoOnclickListener(
						getResources().getString(R.string.cancel),
						new MyDialog.onNoOnclickListener() {
							@Override
							public void onNoClick() {
								mydialog.dismiss();
							}
						});
				mydialog.show();
			}
		} else if (v.getId() == R.id.iv_fragment_speed_light) {
			// The light icon opens the light settings screen; overridePendingTransition must come
			// right after startActivity to set its slide animation.
			startActivity(new Intent().setClass(getActivity(),
					LightSettingActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}

	}

	/**
	 * 根据指针旋转角度更新速度文本
	 * */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Inverts the needle mapping: 62.5° divided by 5 gives 12.5, shown as "12.5"; 37.5° gives
		// 7.5, shown as "07.5".
		Float value = (Float) animation.getAnimatedValue("rotation");
		Double speed = value.floatValue() / 5.0;
		String result = df.format(speed);
		sPanString = new SpannableString(result);
		// Under 10 the first character is a leading zero and takes redSpan; from 10 up it is a
		// real tens digit and takes whiteSpan; the tenths digit at index 3 is always shrunk.
		if (speed < 10.0) {
			sPanString.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sPanString.setSpan(sizeSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_carspeed_zhengshu.setText(sPanString);
			tv_carspeed_zhengshu.setTypeface(font);
		} else {
			sPanString.setSpan(whiteSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sPanString.setSpan(sizeSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_carspeed_zhengshu.setText(sPanString);
			tv_carspeed_zhengshu.setTypeface(font);
		}
	}

	/**
	 * Keeps the latest accelerometer and magnetometer readings and recomputes the azimuth on every
	 * event from either sensor.
	 */
	class SensorListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			int stype = event.sensor.getType();
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;
			}
			// values[0]为方位角
			SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues,
					magneticFieldValues);
			SensorManager.getOrientation(rotationMatrix, values);
			// getOrientation gives azimuth in radians from -π to π; in degrees it is offset by 45
			// before it sets the compass image's rotation.
			values[0] = (float) Math.toDegrees(values[0]);
			iv_speed_zhinanzhen.setRotation(values[0] - 45);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

	/**
	 * The flags and icon below are static because the static callbacks sendSuoding and setLight
	 * read and write them.
	 */
	private static final String TAG = "carSpeed_fragment";
	private static boolean isShow = false;
	/**
	 * Set by lock replies: true after state 1, false after any state other than 1 or 2; onClick
	 * picks its branch from it.
	 */
	public static boolean suoche_state = false;

	private static ImageView iv_suoche;
	private static MyDialog suocheDialog;
	private MyDialog mydialog;

	private SensorManager sm = null;
	private LocationManager lm = null;

	/**
	 * Tick counter of the speed loop; it is never reset, so the every-tenth-tick schedule carries
	 * on across restarts.
	 */
	public int miss = 0;
	private Sensor aSensor = null;
	private Sensor mSensor = null;
	private Sensor mPressure = null;
	private SensorListener listener = new SensorListener();
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	float[] values = new float[3];
	/**
	 * Nine floats, the 3×3 form that getRotationMatrix fills and getOrientation reads.
	 */
	float[] rotationMatrix = new float[9];
	private ForegroundColorSpan redSpan;
	private ForegroundColorSpan whiteSpan;
	private RelativeSizeSpan sizeSpan;
	private SpannableString sPanString;
	
	private TextView tv_km;
	/**
	 * Call counter behind setNengliang's every-60th update.
	 */
	int nengliang = 0;
	private DecimalFormat df;
	/**
	 * Two-decimal format shared by the distance setters.
	 */
	DecimalFormat distance_df = new DecimalFormat("0.00");
	private int iv_speed_zhizhen_width;

	// 定时读取当前和累计的行驶信息
	private static final int NiuNiuTime = 500;
	/**
	 * Tick counter of the trip loop: odd ticks read totals and even ticks read current values, so
	 * tick 1 reads totals first.
	 */
	private int second_time = 0;
	/**
	 * Trip-reading loop: it repeats every 1000 ms under the same "Runkaiguan" and cartype checks
	 * as the speed loop, and stops re-posting when they fail.
	 */
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			if(SharePrefUtil.getBoolean(getActivity(), "Runkaiguan", true)){
				if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 0){
					timeHandler.postDelayed(this, 1000);
					second_time++;
					if(second_time%2 == 0){
						MainActivity.getMainActivity().ReadCurrent();
					}else{
						MainActivity.getMainActivity().ReadTotal();
					}									
				}else if(SharePrefUtil.getInt(getActivity(), "cartype", 0) == 3){
					timeHandler.postDelayed(this, 1000);
					second_time++;
					if(second_time%2 == 0){
						MainActivity.getMainActivity().ReadNiuNiuCurrent();
					}else{
						MainActivity.getMainActivity().ReadNiuNiuTotal();
					}	
				}
			}
		}
	};

	private boolean GetBoolean = true;
	private boolean ifSend = true;

	/**
	 * 定位监听器
	 * */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};
	/***
	 * 气压计传感器监听器
	 */
	SensorEventListener pressureListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The hPa reading is rounded to one decimal by format and parse, then put into a
			// barometric height formula against a 1013.25 hPa reference.
			float pressure = event.values[0];
			DecimalFormat df = new DecimalFormat("0.0");
			df.getRoundingMode();
			double hight = 44330000 * (1 - Math.pow((Double.parseDouble(df
					.format(pressure)) / 1013.25), 1.0 / 5255.0));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private Double AvarageSpeed = 0.0;
	DecimalFormat df_avarage = new DecimalFormat("#.00");

}
