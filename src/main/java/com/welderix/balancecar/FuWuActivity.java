/*
 * Shows a service screen with a back arrow that closes it through AppManager and a row that opens
 * LegalStatementActivity.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderix.balancecar.manager.AppManager;

public class FuWuActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "FuWuActivity";
	private ImageView iv_fuwu_back;

	private RelativeLayout rl_fuwu_falvshengming;
	private RelativeLayout rl_yingyongbanben;
	private TextView tv_fuwu_versionUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fuwu);
		AppManager.getAppManager().addActivity(this);
		// Only the back arrow and the legal row get a listener; no other view on this screen
		// reacts to clicks.
		initViews();  
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initViews() {
		iv_fuwu_back = (ImageView) findViewById(R.id.iv_fuwu_back);
		rl_fuwu_falvshengming = (RelativeLayout) findViewById(R.id.rl_fuwu_falvshengming);
		
		iv_fuwu_back.setOnClickListener(this);
		rl_fuwu_falvshengming.setOnClickListener(this);
	}
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fuwu_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.rl_fuwu_falvshengming:
			startActivity(new Intent().setClass(getApplicationContext(), LegalStatementActivity.class));
			// Called right after startActivity so the slide animation applies to that transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
}
