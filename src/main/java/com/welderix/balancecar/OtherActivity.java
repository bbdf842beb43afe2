/*
 * A screen showing two vehicle readings: sensitivity and control state. On each start it
 * subscribes to EventBus and then asks MainActivity to query both values. Every EventBean that
 * arrives rewrites both labels. It unsubscribes on stop, so events are shown only while the screen
 * is visible.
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

/**
 * 其他设置: 读取车辆的灵敏度(94)与受控状态(a6), 由 EventBean 显示
 */
public class OtherActivity extends Activity implements OnClickListener {

	public static final String TAG = "OtherActivity";

	private ImageView iv_other_back;
	private TextView tv_other_lingmin, tv_other_shoukong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_other);
		AppManager.getAppManager().addActivity(this);

		iv_other_back = (ImageView) findViewById(R.id.iv_other_back);
		iv_other_back.setOnClickListener(this);
		tv_other_lingmin = (TextView) findViewById(R.id.tv_other_lingmin);
		tv_other_shoukong = (TextView) findViewById(R.id.tv_other_shoukong);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_other_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers before sending the two requests, so that an EventBean posted in reply, even
		// synchronously, reaches this screen.
		EventBus.getDefault().register(this);
		MainActivity.getMainActivity().GetLingmin();
		MainActivity.getMainActivity().getControlState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * POSTING runs the handler on whichever thread posted the event, despite the method name, so
	 * the labels are touched on that thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMainThread(EventBean event) {
		// String.valueOf on a byte gives signed decimal. For example, a raw 0xC8 shows as -56,
		// while 0 to 127 show as themselves.
		tv_other_lingmin.setText(String.valueOf(event.getLingmin()));
		tv_other_shoukong.setText(String.valueOf(event.getControlState()));
	}
}
