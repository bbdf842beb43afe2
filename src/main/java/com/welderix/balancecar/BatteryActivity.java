/*
 * Shows the remaining battery percentage taken from EventBean events. The screen subscribes to
 * EventBus only between onStart and onStop. The handler shows the first reading at once. After
 * that, every 150 events it shows the sum of the readings divided by 150, with the sign dropped.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.manager.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryActivity extends Activity implements OnClickListener {

	public static final String TAG = "BatteryActivity";

	private TextView tv_battery_dianchixuliehao, tv_battery_shengchanriqi,
			tv_battery_chongdiancishu, tv_battery_dianchizhuangtai,
			tv_battery_shengyubaifenbi, tv_battery_shengyudianliang,
			tv_battery_dianya, tv_battery_dianliu, tv_battery_gonglv,tv_battery_dianchiwendu,
			tv_battery_shengchanshang, tv_battery_xunhuanzhouqi;
	private ImageView iv_battery_back;
	/**
	 * miss counts events since creation and never resets; TotalBattry sums readings since the last
	 * average was shown.
	 */
	private int miss = 0;
	private int TotalBattry = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_battery);
		AppManager.getAppManager().addActivity(this);

		iv_battery_back = (ImageView) findViewById(R.id.iv_battery_back);
		iv_battery_back.setOnClickListener(this);
		tv_battery_shengyubaifenbi = (TextView) this
				.findViewById(R.id.tv_battery_shengyubaifenbi);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_battery_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events are not delivered while the screen is
		// stopped and miss does not advance.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * POSTING runs the handler on the thread that posts the event, whatever the method name says.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING) 
	public void onEventMainThread(EventBean event) {
		int battery = event.getBattery();
		TotalBattry += battery;
		miss++;
		if (miss == 1) {
			// The first reading is also added to TotalBattry, so it counts in the first average; a
			// reading of -37 shows "37%".
			tv_battery_shengyubaifenbi.setText(String.valueOf(Math.abs(battery)) + "%");
		} else if (miss % 150 == 0) {
			// show the average of the accumulated readings every 150 events
			int intbattery = TotalBattry / 150;
			// Integer division truncates: readings summing to 12074 over 150 events give 80, shown
			// as "80%".
			tv_battery_shengyubaifenbi.setText(String.valueOf(Math.abs(intbattery)) + "%");
			// Reset so the next average covers only events 151 to 300, matching the fixed divisor
			// of 150.
			TotalBattry = 0;
		}
	}
}
