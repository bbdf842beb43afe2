/*
 * Displays the speed and distance carried by each EventBean. It subscribes to EventBus in onStart
 * and unsubscribes in onStop. While the screen is hidden, the labels keep their last values.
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

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 速度与里程: MainActivity 发出的 EventBean 中的当前速度与本次连接的行驶里程
 */
public class SpeedAndDistanceActivity extends Activity implements OnClickListener {

	public static final String TAG = "SpeedAndDistanceActivity";

	private ImageView iv_speedanddistance_back;
	private TextView tv_speedanddistance_speed, tv_speedanddistance_distance;
	/**
	 * Always prints two decimals. For example, 1.5 shows as "1.50" and 3 as "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speedanddistance);
		AppManager.getAppManager().addActivity(this);

		iv_speedanddistance_back = (ImageView) findViewById(R.id.iv_speedanddistance_back);
		iv_speedanddistance_back.setOnClickListener(this);
		tv_speedanddistance_speed = (TextView) findViewById(R.id.tv_speedanddistance_speed);
		tv_speedanddistance_distance = (TextView) findViewById(R.id.tv_speedanddistance_distance);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_speedanddistance_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMainThread(EventBean event) {
		tv_speedanddistance_speed.setText(event.getSpeed() + "km/h");
		tv_speedanddistance_distance.setText(df.format(event.getDistance()) + "km");
	}
}
