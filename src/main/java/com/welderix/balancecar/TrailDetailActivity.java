/*
 * Shows the details of one recorded trip. onCreate reads the trip values from the launching
 * Intent's extras into fields and copies them into one Bundle. That Bundle is shared by three
 * fragments stacked in the same FrameLayout, and only the first of them starts visible. Tapping
 * one of the three tab rows shows its fragment, hides the other two and recolors the tab labels
 * and underlines. While the screen is started, three broadcast receivers follow the vehicle
 * connection: disconnect shows a reconnecting spinner, connect dismisses it and any dialog, and
 * re_disconnect replaces the spinner with a one-button dialog that leads to the search screen.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderix.balancecar.fragment.TrailDetail_DataFragment;
import com.welderix.balancecar.fragment.TrailDetail_IconFragment;
import com.welderix.balancecar.fragment.TrailDetail_TrailFragment;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

/**
 * 轨迹详情
 */
@SuppressLint("ResourceAsColor")
public class TrailDetailActivity extends Activity implements View.OnClickListener {
	public final static String TAG = "TrailDetailActivity";
	
	/**
	 * The three tab pages, added under the tags guiji, tubiao and shuju; initViews looks them up
	 * again by these same tags when the screen is rebuilt.
	 */
	private Fragment trailFragment,iconFragment,dataFragment;
	private ImageView iv_traildetail_back;
	private TextView tv_traildetail_guiji, tv_traildetail_tubiao, tv_traildetail_shuju;
	private RelativeLayout rl_traildetail_guiji, rl_traildetail_tubiao, rl_traildetail_shuju;
	private FrameLayout fl_traildetail;
	private View view_traildetail_guiji, view_traildetail_tubiao, view_traildetail_shuju;
	private Button but_traildetail_menu;
	
	/**
	 * Trip values copied from the Intent extras by initData and passed on unchanged to every
	 * fragment; they are kept as strings and never parsed here.
	 */
	private String Guid;
	// 行程时间
	private String total_time;
	//起始日期
	private String start_date;
	private String end_date;
	// 起始时间
	private String start_time;
	private String end_time;
	// 最快时速
	private String fast_speed;
	// 平均时速
	private String average_speed;
	// 最高海拔
	private String high_altitude;
	// 最低海拔
	private String low_altitude;
	// 总里程
	private String distance;
	// 上坡里程
	private String upper_distance;	
	//平路里程
	private String flat_distance;
	//下坡里程
	private String low_distance;
	//累计上坡高度
	private String total_rise;
	//累计下坡高度
	private String total_decline;	
	private FragmentManager fm;
	
	// 处理车子断开 连接代理
	private disconnectReceiver disconnect; // 断开连接
	private connectReceiver conReceiver; // 连接
	private re_disconnectReceiver re_dDisconnectReceiver;// 重连之后再次断开

	/**
	 * Reconnecting spinner shared by the three receivers; it stays null until the first disconnect
	 * broadcast arrives.
	 */
	private ZProgressHUD reconnect_progressHUD;
	private MyDialog re_mydialog;
	/**
	 * Lost-connection dialog made by re_disconnectReceiver, kept in a field so connectReceiver can
	 * close it if the link comes back while it is open.
	 */
	private MyDialog_single single_mydialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework refuses
		// window features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traildetail);
		// Registered with AppManager, the same manager the back button uses to close this screen.
		AppManager.getAppManager().addActivity(this);
		// The saved state is passed on so initViews can tell a first start from a rebuild.
		initViews(savedInstanceState);
	}
	/**
	 * 初始化控件
	 */
	private void initViews(Bundle savedInstanceState){
		iv_traildetail_back = (ImageView) findViewById(R.id.iv_traildetail_back);
		
		fl_traildetail = (FrameLayout) findViewById(R.id.fl_traildetail);
		
		rl_traildetail_guiji = (RelativeLayout) findViewById(R.id.rl_traildetail_guiji);
		tv_traildetail_guiji = (TextView) findViewById(R.id.tv_traildetail_guiji);
		view_traildetail_guiji = findViewById(R.id.view_traildetail_guiji);
		
		rl_traildetail_tubiao = (RelativeLayout) findViewById(R.id.rl_traildetail_tubiao);
		tv_traildetail_tubiao = (TextView) findViewById(R.id.tv_traildetail_tubiao);
		view_traildetail_tubiao = findViewById(R.id.view_traildetail_tubiao);
		
		rl_traildetail_shuju = (RelativeLayout) findViewById(R.id.rl_traildetail_shuju);
		tv_traildetail_shuju = (TextView) findViewById(R.id.tv_traildetail_shuju);
		view_traildetail_shuju = findViewById(R.id.view_traildetail_shuju);
		
		iv_traildetail_back.setOnClickListener(this);
		rl_traildetail_guiji.setOnClickListener(this);
		rl_traildetail_tubiao.setOnClickListener(this);
		rl_traildetail_shuju.setOnClickListener(this);
		
		// initData must run before the Bundle below is filled, because it sets the fields the
		// Bundle copies; called later, every key would carry null.
		initData();
		
		//初始化Fragment  
		fm = getFragmentManager();
		trailFragment = new TrailDetail_TrailFragment();
		iconFragment = new TrailDetail_IconFragment();
		dataFragment = new TrailDetail_DataFragment();
		// One Bundle instance is given to all three fragments, so each one reads the same keys and
		// values.
		Bundle bun = new Bundle();
		
		bun.putString("Guid", Guid);
		bun.putString("start_date", start_date);
		bun.putString("start_time", start_time);
		bun.putString("end_date", end_date);
		bun.putString("end_time", end_time);
		bun.putString("total_time", total_time);
		bun.putString("fast_speed", fast_speed);
		bun.putString("average_speed", average_speed);
		bun.putString("high_altitude", high_altitude);
		bun.putString("low_altitude", low_altitude);
		bun.putString("distance", distance);
		bun.putString("upper_distance", upper_distance);
		bun.putString("flat_distance", flat_distance);
		bun.putString("lower_distance", low_distance);
		bun.putString("total_rise", total_rise);
		bun.putString("total_decline", total_decline);
		// On a rebuild these new fragments are dropped in favor of the restored ones found by tag
		// below, and the restored ones keep the arguments saved with them.
		trailFragment.setArguments(bun);
		iconFragment.setArguments(bun);
		dataFragment.setArguments(bun);
	
		// When the screen is made again (e.g. the phone turns), the framework has restored the
		// three fragments with their shown or hidden state, so they are found by tag, not added again.
		if (savedInstanceState != null) {
			trailFragment = fm.findFragmentByTag("guiji");
			iconFragment = fm.findFragmentByTag("tubiao");
			dataFragment = fm.findFragmentByTag("shuju");
			return;
		}
		// First start only: all three fragments go into the same container in one transaction, and
		// only the guiji fragment is left visible. The other two are added hidden, so switching
		// tabs only toggles visibility and no fragment is created again.
		FragmentTransaction ft = fm.beginTransaction();   
		ft.add(R.id.fl_traildetail, trailFragment, "guiji");
		ft.add(R.id.fl_traildetail, iconFragment, "tubiao");
		ft.add(R.id.fl_traildetail, dataFragment, "shuju");
		ft.show(trailFragment);
		ft.hide(iconFragment);
		ft.hide(dataFragment)
		.commit(); 
		   
	}	
	/**
	 * 初始化数据
	 */
	private void initData(){	
		// The launching Intent must carry extras, because getExtras returns null when there are
		// none and the next line would then throw. A missing single key just leaves its field
		// null.
		Bundle bun = getIntent().getExtras();
		Guid = bun.getString("Guid");
		start_date = bun.getString("start_date");
		start_time = bun.getString("start_time");
		end_date = bun.getString("end_date");
		end_time = bun.getString("end_time");
		total_time = bun.getString("total_time");
		fast_speed = bun.getString("fast_speed");
		average_speed = bun.getString("average_speed");
		high_altitude = bun.getString("high_altitude");
		low_altitude = bun.getString("low_altitude");
		distance = bun.getString("distance");
		Log.i(TAG, "传递过来的总距离:"+distance);
		upper_distance = bun.getString("upper_distance");
		flat_distance = bun.getString("flat_distance");
		// The field low_distance is read from the key lower_distance, and initViews writes it back
		// under that same key, so the fragments must read lower_distance too.
		low_distance = bun.getString("lower_distance");
		total_rise = bun.getString("total_rise");
		total_decline = bun.getString("total_decline");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_traildetail_back) {
			AppManager.getAppManager().finishActivity(this);
		}else if (v.getId() == R.id.rl_traildetail_guiji) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
		      if (trailFragment == null) {
		    	  trailFragment = new TrailDetail_TrailFragment();
			  }
		      ft.show(trailFragment);
		      ft.hide(iconFragment);
		      ft.hide(dataFragment)
			  .commit();
		      tv_traildetail_guiji.setTextColor(getResources().getColor(R.color.traildetail_press));
		      view_traildetail_guiji.setBackgroundColor(getResources().getColor(R.color.traildetail_press));
		      tv_traildetail_tubiao.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_tubiao.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		      tv_traildetail_shuju.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_shuju.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		}else if (v.getId() == R.id.rl_traildetail_tubiao) {
			 FragmentTransaction ft1 = getFragmentManager().beginTransaction();
		      if (iconFragment == null) {
		    	  iconFragment = new TrailDetail_IconFragment();
			  }
		      ft1.show(iconFragment);
		      ft1.hide(trailFragment);
		      ft1.hide(dataFragment)
			  .commit();
		      tv_traildetail_guiji.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_guiji.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		      tv_traildetail_tubiao.setTextColor(getResources().getColor(R.color.traildetail_press));
		      view_traildetail_tubiao.setBackgroundColor(getResources().getColor(R.color.traildetail_press));
		      tv_traildetail_shuju.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_shuju.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		}else if (v.getId() == R.id.rl_traildetail_shuju) {
			FragmentTransaction ft2 = getFragmentManager().beginTransaction();
		      if (dataFragment == null) {
		    	  dataFragment = new TrailDetail_DataFragment();
			  }
		      ft2.show(dataFragment);
		      ft2.hide(trailFragment);
		      ft2.hide(iconFragment)
			  .commit();
		      tv_traildetail_guiji.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_guiji.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		      tv_traildetail_tubiao.setTextColor(getResources().getColor(R.color.traildetail_normal));
		      view_traildetail_tubiao.setBackgroundColor(getResources().getColor(R.color.traildetail_normal));
		      tv_traildetail_shuju.setTextColor(getResources().getColor(R.color.traildetail_press));
		      view_traildetail_shuju.setBackgroundColor(getResources().getColor(R.color.traildetail_press));
		}
	}

	@Override
	protected void onStart() {
		// 在当前的activity中注册广播
		super.onStart();
		// The receivers registered here are unregistered in onStop. The action strings must match
		// exactly what the connection code broadcasts.
		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		dIntentFilter.addAction("disconnect");
		registerReceiver(disconnect, dIntentFilter);// 注册广播

		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		registerReceiver(conReceiver, cIntentFilter);// 注册广播
		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerReceiver(re_dDisconnectReceiver, rIntentFilter);// 注册广播
	}

	@Override
	protected void onStop() {
		// 在当前的activity中注销广播
		super.onStop();
		// These three instances are the ones onStart registered, so unregistering them here
		// balances that call.
		unregisterReceiver(disconnect); // 注销广播
		unregisterReceiver(conReceiver); // 注销广播
		unregisterReceiver(re_dDisconnectReceiver);
	}

	/**
	 * 处理车子断开连接广播
	 */
	class disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect broadcast builds a new spinner only when none is showing, so
			// reconnect_progressHUD holds the one on screen. That is the one the connect and
			// re_disconnect receivers dismiss.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(TrailDetailActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}

	}

	/**
	 * 处理车子连接上广播
	 */
	class connectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Link restored: closes the spinner and the lost-connection dialog if they are
			// showing. Both null checks are needed because either may never have been created, for
			// example when connect arrives before any disconnect.
			if (reconnect_progressHUD != null) {
				if (reconnect_progressHUD.isShowing()) {
					reconnect_progressHUD.dismiss();
				}
			}
			if (single_mydialog != null) {
				if (single_mydialog.isShowing()) {
					single_mydialog.dismiss();
				}
			}

		}
	}

	/**
	 * 
	 * 重连之后再次断开
	 * 
	 */
	class re_disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// A second drop after reconnecting ends the spinner state and asks the user instead. A
			// new dialog is built on each broadcast and stored in single_mydialog so
			// connectReceiver can close it.
			if (reconnect_progressHUD != null) {
				if (reconnect_progressHUD.isShowing()) {
					reconnect_progressHUD.dismiss();
				}
			}
			single_mydialog = new MyDialog_single(TrailDetailActivity.this);
			single_mydialog.setMessage(getResources().getString(
					R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(
					getResources().getString(R.string.wozhidaole),
					new MyDialog_single.onYesOnclickListener() {
						@Override
						public void onYesClick() {
							// Confirming closes the dialog and calls reSearch on the instance
							// returned by MainActivity.getMainActivity(). It then opens
							// searchActivity with the boolean extra reconnect set to true.
							single_mydialog.dismiss();
							MainActivity.getMainActivity().reSearch();
							Intent intent = new Intent();
							intent.putExtra("reconnect", true);
							startActivity(intent.setClass(
									getApplicationContext(),
									searchActivity.class));
						}
					});
			single_mydialog.show();
		}

	}
}
