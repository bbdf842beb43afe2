/*
 * Drives the car-light screen: it shows and changes the breathing-light mode, turns the headlight
 * on or off, toggles the brake light and sends two picked colours to the car. Each command goes
 * out through MainActivity on a short-lived background thread that repeats it every 100 ms until a
 * broadcast receiver, running on the main thread, sets a shared volatile flag. Results come back
 * to the views through two Handlers. onStart registers the five receivers and the EventBus
 * subscriber and starts two query loops; onStop ends those loops and unregisters everything, so
 * the two must stay paired.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.ActionSheetDialog;
import com.welderix.balancecar.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.welderix.balancecar.widget.ColorPickerLayout;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 灯光设置
 * 
 */
@SuppressLint("NewApi")
public class LightSettingActivity extends Activity implements OnClickListener {

	/**
	 * Every command goes through MainActivity.getMainActivity(), and replies come back as the
	 * broadcasts "dadeng", "huxi", "connect", "disconnect" and "re_disconnect". The polling
	 * threads stop when a receiver sets the matching success flag, or when the screen stops (the
	 * queries of onStart) or is destroyed (the settings).
	 */
	public static final String TAG = "LightSettingActivity";

	private ImageView iv_other_setting_back,iv_light_mode,iv_qiandeng,iv_shachedeng;
	/**
	 * The two colour swatches: iv_secai1 and iv_secai2 are tinted with the picked colour or with
	 * the colours reported in a "huxi" reply.
	 */
	private ImageView iv_secai_pen1,iv_secai_pen2,iv_secai1,iv_secai2;

	/**
	 * Name of the current mode as shown in tv_huxistring; the swatch click handlers compare it
	 * against fixed names to decide which swatch, if any, the picker may edit.
	 */
	private String huxiString = "";
	private connectReceiver conReceiver ; 
	private disconnectReceiver disconnect;
	/**
	 * A new dadeng_progressHUD is made on each headlight tap and is dismissed only through
	 * dadengHandler once the send loop ends.
	 */
	private ZProgressHUD  dadeng_progressHUD,reconnect_progressHUD;
	private TextView tv_huxistring;
	private MyDialog_single single_mydialog;
    private int IntergeColor;
    private byte dadeng;
    
	private DadengReceiver dadengReceiver ;
	/**
	 * Components of the two colours, all starting at 0; every picker change sends all six
	 * together.
	 */
	private int r1 = 0;
	private int g1 = 0;
	private int b1 = 0;
	private int r2 = 0;
	private int g2 = 0;
	private int b2 = 0;
	/**
	 * Which swatch the picker edits: 0 for none, 1 for the first, 2 for the second. It is set only
	 * by the swatch taps and nothing shown sets it back to 0.
	 */
	private int ButtonStatue = 0;
	private int miss = 0;
	// Set by the receivers on the main thread and read by the polling threads.
	private volatile boolean huxiSuccess = false;
	private volatile boolean dadengSuccess = false;
	/**
	 * Reset on every headlight tap, unlike dadengSuccess, so each tap's loop waits for a fresh
	 * "dadeng" reply instead of ending on one that came earlier.
	 */
	private volatile boolean dadengSuccess2 = false;
	// True between onStart and onStop. The loops started in onStart send only while this is true.
	private volatile boolean isRun = false;
	/**
	 * Starts true to match the pressed brake-light image set at the end of initViews.
	 */
	private boolean shachedeng_state = true;
	
	private MyDialog re_mydialog;
	private re_disconnectReceiver re_dDisconnectReceiver;
	
	/**
	 * Must run after setContentView, because every findViewById here reads the inflated
	 * activity_lightsetting layout.
	 */
	private void initViews() {
		iv_other_setting_back = (ImageView) findViewById(R.id.iv_other_setting_back);
		iv_light_mode = (ImageView) findViewById(R.id.iv_light_mode);
		iv_qiandeng = (ImageView) findViewById(R.id.iv_qiandeng);
		iv_shachedeng = (ImageView) findViewById(R.id.iv_shachedeng);
		iv_secai_pen1 = (ImageView) findViewById(R.id.iv_secai_pen1);
		iv_secai_pen2 = (ImageView) findViewById(R.id.iv_secai_pen2);
		tv_huxistring = (TextView) findViewById(R.id.tv_huxistring);
		
		iv_qiandeng.setOnClickListener(this);
		iv_shachedeng.setOnClickListener(this);
		
		//选择颜色
		ColorPickView = (ColorPickerLayout) findViewById(R.id.cpv_simple_light);
		
		iv_secai1 = (ImageView) findViewById(R.id.iv_secai1);
		iv_secai2 = (ImageView) findViewById(R.id.imageView2);
		
		iv_secai1.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// Only the six listed modes use a first colour. In any other mode, such as "全彩呼吸",
				// a tap leaves ButtonStatue at its previous value.
				if(huxiString.equals("单色呼吸") || huxiString.equals("双龙戏珠") || huxiString.equals("单色流星") || huxiString.equals("警灯模式1") || huxiString.equals("警灯模式2") || huxiString.equals("警灯模式3"))
				{
					ButtonStatue = 1;
				}
			}
		});
		
		iv_secai2.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// Only the four listed modes use a second colour, so the second swatch can be
				// selected in fewer modes than the first.
				if(huxiString.equals("双龙戏珠") || huxiString.equals("警灯模式1") || huxiString.equals("警灯模式2") || huxiString.equals("警灯模式3"))
				{
					ButtonStatue = 2;
				}
			}
		});
		
		iv_light_mode.setOnClickListener(this);
		iv_other_setting_back.setOnClickListener(this);

		//选择了颜色的响应函数
		if(ColorPickView!=null){
			ColorPickView.setOnColorChangeListener(new ColorPickerLayout.OnColorChangeListener(){
				public void doColor(int color)
				{
					// With ButtonStatue still 0, neither colour changes, but the command below
					// still resends the current six components.
					IntergeColor = color;
					if(ButtonStatue == 1)
					{
						r1 = Color.red(color);
						g1 = Color.green(color);
						b1 = Color.blue(color);
						iv_secai1.setColorFilter(IntergeColor);
					}else if(ButtonStatue == 2){
						r2 = Color.red(color);
						g2 = Color.green(color);
						b2 = Color.blue(color);
						iv_secai2.setColorFilter(IntergeColor);
					}
					// Casting to byte keeps the low 8 bits: 200 becomes -56, which is still 0xC8
					// on the wire. Editing one swatch resends the other unchanged, and the other's
					// components are still 0 unless it was picked earlier on this screen.
					MainActivity.getMainActivity().SetCarlight((byte)r1,(byte)g1,(byte)b1,(byte)r2,(byte)g2,(byte)b2);
					Log.i("rgb",r1+"--"+g1+"--"+b1);
				}
			});
		}
		
		//声音提示播放器
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5); 
		kaideng_sound_source = soundPool.load(getApplicationContext(), R.raw.kaideng_press, 1); 
		guandengsound_source = soundPool.load(getApplicationContext(), R.raw.kaideng_normal, 1);
		// Shows the brake light as on when the screen opens, in step with shachedeng_state = true.
		iv_shachedeng.setImageResource(R.drawable.carlight_press);
	}

	private SoundPool soundPool;
	private int kaideng_sound_source,guandengsound_source;
	private ColorPickerLayout ColorPickView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lightsetting);
		// Registering with AppManager lets the back button close this screen through
		// finishActivity.
		AppManager.getAppManager().addActivity(this);
		initViews();
	}
	

	/**
	 * From API 33, RECEIVER_NOT_EXPORTED keeps the receivers from getting broadcasts sent by other
	 * apps. Older versions have no such flag and use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	
	
	@Override  
    protected void onStart() {  
        super.onStart(); 
        
        // EventBus refuses to register a class that has no @Subscribe method, which is why the
        // empty onEventMainThread exists. It is unregistered in onStop.
        EventBus.getDefault().register(this);
		// Set before the threads start, or each query loop would send once and then exit.
		isRun = true;
		dadengReceiver = new DadengReceiver();
		IntentFilter dadengIntentFilter = new IntentFilter();
		dadengIntentFilter.addAction("dadeng");
		registerAppReceiver(dadengReceiver, dadengIntentFilter);
		
		huxReceiver = new huxidengReceiver();
		IntentFilter huxIntentFilter = new IntentFilter();
		huxIntentFilter.addAction("huxi");
		registerAppReceiver(huxReceiver, huxIntentFilter);
		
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
		
		//查询当前的呼吸灯模式并且显示
		new Thread()
		{
			public void run() {
				// Sends the value 10 every 100 ms until huxidengReceiver sets huxiSuccess or the
				// screen stops. The mode commands elsewhere use only 0x00 to 0x09.
				do
				{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainActivity.getMainActivity().Sethuxideng((byte)10);
				}while(huxiSuccess == false && isRun);
			};
		}.start();
		
		//查询当前的大灯状态
		new Thread()
		{
			public void run() {
				do
				{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainActivity.getMainActivity().GetDadeng();	
				}while(dadengSuccess == false && isRun);
			};
		}.start();
		
		//设置sharePer里面的Runkaiguan标志
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
    }  
	
	private huxidengReceiver huxReceiver;

	@Override  
    protected void onStop() {  
        super.onStop();
        // Cleared first so the query loops from onStart end at their next check.
        isRun = false;
        EventBus.getDefault().unregister(this);
        
        //注销广播接收器
        unregisterReceiver(dadengReceiver);
        unregisterReceiver(huxReceiver);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
        
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
		
    }  
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	    // Frees the loaded sounds; the sound pool cannot play after this.
	    soundPool.release();
	}  

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage dismisses the
	 * HUD on that thread even though the message is sent from a worker.
	 */
	Handler dadengHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dadeng_progressHUD.dismiss();
		}
	};

	 /**
	  * Empty on purpose; with ThreadMode.POSTING it would run on whichever thread posts the event.
	  */
	 @Subscribe(threadMode = ThreadMode.POSTING)
	    public void onEventMainThread(EventBean event) {
	
	    }
	 
	/**
	 * Lets the worker threads update the label: they set huxiString, then post here so setText
	 * runs on the main thread.
	 */
	Handler huxiHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			tv_huxistring.setText(huxiString);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_other_setting_back) {
			AppManager.getAppManager().finishActivity(LightSettingActivity.this);
			
		} else if (v.getId() == R.id.iv_light_mode) {//呼吸灯模式种类选择
			//得到呼吸灯模式
			huxiSuccess = false;// 初始化该标志位
			// Each of the nine items starts a thread that sends its mode code, 0x01 to 0x09 in
			// list order, every 100 ms until huxiSuccess is set or the activity is destroyed. It
			// then sets huxiString to that item's name and posts to huxiHandler.
			new ActionSheetDialog(this).builder().setTitle(this.getResources().getString(R.string.huxidengmoshi)).setCancelable(false).setCanceledOnTouchOutside(false)
			.addSheetItem("单色呼吸", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
								        	do
											{
												try {
													sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												MainActivity.getMainActivity().Sethuxideng((byte)0x01);
								        	}while(huxiSuccess==false && !isDestroyed());
											// Set after the receiver has already written the name
											// for the reported mode. The label therefore ends on
											// the chosen name: picking "双龙戏珠" sends 0x03 and shows
											// "双龙戏珠", whatever mode the reply carried.
											huxiString = "单色呼吸";
											Message huxiMessage = Message.obtain();
								        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("全彩呼吸", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x02);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "全彩呼吸";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("双龙戏珠", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x03);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "双龙戏珠";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("全彩分向", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x04);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "全彩分向";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("单色流星", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x05);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "单色流星";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("炫彩流星", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x06);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "炫彩流星";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("警灯模式1", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x07);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "警灯模式1";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("警灯模式2", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new Thread()
							{
								public void run() {
									do
									{
										try {
											sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										MainActivity.getMainActivity().Sethuxideng((byte)0x08);
									}while(huxiSuccess == false && !isDestroyed());
									huxiString = "警灯模式2";
									Message huxiMessage = Message.obtain();
						        	huxiHandler.sendMessage(huxiMessage);
								}
							}.start();
						}
					})
			.addSheetItem("警灯模式3", ActionSheetDialog.SheetItemColor.Gray,new OnSheetItemClickListener() {
						 @Override
						 public void onClick(int which) {
							 new Thread()
							 {
								 public void run() {
									 do
									 {
										 try {
											 sleep(100);
										 } catch (InterruptedException e) {
											 e.printStackTrace();
										 }
										 // 0x09 is the highest mode code the sheet sends; the
										 // onStart query uses 10, just above it.
										 MainActivity.getMainActivity().Sethuxideng((byte)0x09);
									 }while(huxiSuccess == false && !isDestroyed());
									 huxiString = "警灯模式3";
									 Message huxiMessage = Message.obtain();
									 huxiHandler.sendMessage(huxiMessage);
								 }
							 }.start();
						 }
					 })
			.show();
		}
		
		//大灯开关按钮
		if (v.getId() == R.id.iv_qiandeng)
		{
			// Cleared before the loop starts so only a "dadeng" reply that arrives after this tap
			// can end it.
			dadengSuccess2 = false ;
			// The choice follows the stored application state, not the icon. When it is off, 0x01
			// is sent; when it is on, 0x02 is sent.
			if(!segway_application.isDadengState()) 
			{
				dadeng_progressHUD = new ZProgressHUD(LightSettingActivity.this);
				dadeng_progressHUD.setMessage("正在设置");
				dadeng_progressHUD.setSpinnerType(2);
				dadeng_progressHUD.show();
				// The sound plays at the tap, before the car confirms anything.
				soundPool.play(kaideng_sound_source, 1, 1, 0, 0, 1); 
				new Thread()
				{
					public void run() {
						do
						{
							// The check comes before each send, so a destroyed screen ends the
							// loop without changing the stored state or dismissing the HUD.
							if (isDestroyed()) {
								return;
							}
							// Each round sends the set command, waits 100 ms, then queries. The
							// query's "dadeng" reply is what sets dadengSuccess2.
							MainActivity.getMainActivity().SetDadeng((byte)0x01);
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						MainActivity.getMainActivity().GetDadeng();
						}while(dadengSuccess2==false);
						// The stored state changes only after a reply arrives. If none comes, the
						// thread keeps looping and the progress HUD stays up, until the screen is
						// destroyed.
						segway_application.setDadengState(true);
						Message msgMessage = Message.obtain();
						dadengHandler.sendMessage(msgMessage);
					}
				}.start();
			}else{
				dadeng_progressHUD = new ZProgressHUD(LightSettingActivity.this);
				dadeng_progressHUD.setMessage("正在设置");
				dadeng_progressHUD.setSpinnerType(2);
				dadeng_progressHUD.show();
				soundPool.play(guandengsound_source, 1, 1, 0, 0, 1); 
				new Thread()
				{
					public void run() {
						do
						{
							if (isDestroyed()) {
								return;
							}
							MainActivity.getMainActivity().SetDadeng((byte)0x02);
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							MainActivity.getMainActivity().GetDadeng();
						}while(dadengSuccess2==false);
						// The stored state follows the command that was sent, here off. The
						// dadengState value in the reply changes only the icon.
						segway_application.setDadengState(false);
						Message msgMessage = Message.obtain();
						// The HUD is dismissed through the handler because a worker thread may not
						// touch views.
						dadengHandler.sendMessage(msgMessage);
					}
				}.start();
			}
		}
		
		//刹车灯开关
		if (v.getId() == R.id.iv_shachedeng)
		{
			// Unlike the other commands, the brake-light toggle sends once, with no retry and no
			// wait for a reply, and updates the icon and label at once.
			if(!shachedeng_state)
			{
				shachedeng_state = true;
				iv_shachedeng.setImageResource(R.drawable.carlight_press);
				huxiString = "单色呼吸";
				tv_huxistring.setText(huxiString);
				// Turning the brake light on selects mode 0x01 and labels it "单色呼吸", the same as
				// the first sheet item; turning it off sends 0x00.
				MainActivity.getMainActivity().Sethuxideng((byte)0x01);
			}else{
				shachedeng_state = false;
				iv_shachedeng.setImageResource(R.drawable.carlight_normal);
				huxiString = "关闭刹车灯";
				tv_huxistring.setText(huxiString);
				MainActivity.getMainActivity().Sethuxideng((byte)0x00);
			}
		}
	}

	class DadengReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the extra is missing, the default 0 shows the off icon. Both flags are set
			// whatever the value, so any reply ends both kinds of headlight loop.
			byte dadeng = intent.getByteExtra("dadengState", (byte) 0);
			dadengSuccess = true;
			dadengSuccess2 = true;
			if (dadeng == 1) {
				iv_qiandeng.setImageResource(R.drawable.carlight_press);
			} else {
				iv_qiandeng.setImageResource(R.drawable.carlight_normal);
			}

		}
	}
	
	class connectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either window is dismissed only if it exists and is showing, so a "connect"
			// broadcast with nothing on screen does nothing.
			if (reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing())
			{
				reconnect_progressHUD.dismiss();
			}
			//无论连接是否成功，都要把single_mydialog退出
			if (single_mydialog!=null&&single_mydialog.isShowing())
			{
				single_mydialog.dismiss();
			}
		}
	}

	class disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//连接不上，显示提示信息
			// A new spinner only when none is showing, so a second disconnect keeps the first.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(LightSettingActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}
	
	class huxidengReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing mode extra gives 0, which matches no branch below and leaves the label as
			// it was, but huxiSuccess is still set.
			byte mode = intent.getByteExtra("mode", (byte) 0);
			String rgb1 = intent.getStringExtra("rgb1");
			String rgb2 = intent.getStringExtra("rgb2");
			huxiSuccess = true;
			// Both strings are required. "#" plus six hex digits, such as "FF0000", parses to red.
			// A malformed value throws IllegalArgumentException, which is logged, and both
			// swatches keep their tints. The r/g/b fields are not updated from these values.
			if(rgb1!=null && rgb2!=null)
			{
				try {
					iv_secai1.setColorFilter(Color.parseColor("#"+rgb1));
					iv_secai2.setColorFilter(Color.parseColor("#"+rgb2));
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "rgb:" + rgb1 + "--" + rgb2);
				}
			}
			
			Log.i(TAG, "当前呼吸灯模式:" + mode);
			// Codes 1 to 9 map to the same names as the sheet codes 0x01 to 0x09; any other value
			// leaves huxiString unchanged.
			if (mode == 1) {
				huxiString = "单色呼吸";
				tv_huxistring.setText(huxiString);

			} else if (mode == 2) {
				huxiString = "全彩呼吸";
				tv_huxistring.setText(huxiString);
			} else if (mode == 3) {
				huxiString = "双龙戏珠";
				tv_huxistring.setText(huxiString);
			} else if (mode == 4) {
				huxiString = "全彩分向";
				tv_huxistring.setText(huxiString);
			} else if (mode == 5) {
				huxiString = "单色流星";
				tv_huxistring.setText(huxiString);
			} else if (mode == 6) {
				huxiString = "炫彩流星";
				tv_huxistring.setText(huxiString);
			} else if (mode == 7) {
				huxiString = "警灯模式1";
				tv_huxistring.setText(huxiString);
			} else if (mode == 8) {
				huxiString = "警灯模式2";
				tv_huxistring.setText(huxiString);
			} else if (mode == 9) {
				huxiString = "警灯模式3";
				tv_huxistring.setText(huxiString);
			}
		}
	}
	//断开连接接收器
	class re_disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// The spinner from disconnectReceiver is replaced by a dialog that asks the user to
			// acknowledge the lost link.
			if (reconnect_progressHUD!=null&&reconnect_progressHUD.isShowing())
			{
				reconnect_progressHUD.dismiss();
			}
			// A new dialog is made on every broadcast, and single_mydialog keeps only the latest
			// one, which is the one connectReceiver can dismiss.
			single_mydialog = new MyDialog_single(LightSettingActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {

				@Override
				public void onYesClick() {
					single_mydialog.dismiss();
					// Restarts the search in MainActivity, then opens searchActivity with
					// reconnect set to true.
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
