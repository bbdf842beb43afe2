/*
 * Screen for the car's base data. On creation it registers with AppManager, wires the back arrow
 * and asks MainActivity for getjiqima once. Each time the screen becomes visible it asks
 * MainActivity for getBaseData.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.manager.AppManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDataActivity extends Activity implements
		android.view.View.OnClickListener {
	public static final String TAG = "BaseDataActivity";
	private ImageView iv_basedata_back;
	private TextView tv_basedata_moshi, tv_basedata_version,
			tv_basedata_xuliehao, tv_basedata_jihuoriqi,tv_basedata_wendu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_basedata);
		AppManager.getAppManager().addActivity(this);
		iv_basedata_back = (ImageView) findViewById(R.id.iv_basedata_back);
		iv_basedata_back.setOnClickListener(this);

		// Runs once per creation, unlike getBaseData in onStart, which repeats every time the
		// screen returns to view.
		MainActivity.getMainActivity().getjiqima();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_basedata_back) {
			// Closes through AppManager, the same registry that onCreate added this screen to.
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MainActivity.getMainActivity().getBaseData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Subscribe(threadMode = ThreadMode.POSTING) 
	public void onEventMainThread(EventBean event) {
	}
}
