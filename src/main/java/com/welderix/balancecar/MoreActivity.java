/*
 * Menu screen that lists settings and info rows. Each row opens another activity with a slide
 * animation, and the back icon closes this screen through AppManager. The view lookup, the shared
 * click listener and the hiding by stored vehicle type all happen once in initViews, called from
 * onCreate. When "cartype" is 1, six of the rows are hidden and so cannot be clicked.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;

public class MoreActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_more_chuanganqi_setting;
	private ImageView iv_more_activity_back;
	private RelativeLayout rl_more_gujianshengji;
	private RelativeLayout rl_more_other_setting;
	private RelativeLayout rl_CarSpeed_setting;
	private RelativeLayout rl_more_jibenxinxi;
	private RelativeLayout rl_more_dianchixinxi;
	private RelativeLayout rl_more_sudulicheng;
	private RelativeLayout rl_more_lingmindu;
	private RelativeLayout rl_more_dongli;
	private RelativeLayout rl_light_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_activity);
		// Registers this screen with AppManager, the same manager whose finishActivity the back
		// icon calls.
		AppManager.getAppManager().addActivity(this);
		initViews();
	}

	/**
	 * Each clickable view uses the activity as its listener, so onClick tells them apart by id
	 * alone. A new row needs a lookup here, a setOnClickListener call, and a branch in onClick.
	 */
	private void initViews() {
		iv_more_activity_back = (ImageView) findViewById(R.id.iv_more_activity_back);
		rl_CarSpeed_setting = (RelativeLayout) findViewById(R.id.rl_CarSpeed_setting);
		rl_more_chuanganqi_setting = (RelativeLayout) findViewById(R.id.rl_more_chuanganqi_setting);
		rl_more_other_setting = (RelativeLayout) findViewById(R.id.rl_more_other_setting);
		rl_more_gujianshengji = (RelativeLayout) findViewById(R.id.rl_more_gujianshengji);
		rl_more_jibenxinxi = (RelativeLayout) findViewById(R.id.rl_more_jibenxinxi);
		rl_more_dianchixinxi = (RelativeLayout) findViewById(R.id.rl_more_dianchixinxi);
		rl_more_sudulicheng = (RelativeLayout) findViewById(R.id.rl_more_sudulicheng);
		rl_more_lingmindu = (RelativeLayout) findViewById(R.id.rl_more_lingmindu);
		rl_more_dongli = (RelativeLayout) findViewById(R.id.rl_more_dongli);
		rl_light_setting = (RelativeLayout) findViewById(R.id.rl_light_setting);
		
		iv_more_activity_back.setOnClickListener(this);
		rl_CarSpeed_setting.setOnClickListener(this);
		rl_more_chuanganqi_setting.setOnClickListener(this);
		rl_more_other_setting.setOnClickListener(this);
		rl_more_gujianshengji.setOnClickListener(this);
		rl_more_jibenxinxi.setOnClickListener(this);
		rl_more_dianchixinxi.setOnClickListener(this);
		rl_more_sudulicheng.setOnClickListener(this);
		rl_more_lingmindu.setOnClickListener(this);
		rl_more_dongli.setOnClickListener(this);
		rl_light_setting.setOnClickListener(this);
		
		// The default 0 applies when no type has been stored, so every row stays visible. For type
		// 1 the speed, sensor, sensitivity, power, light and firmware rows are set to GONE. Type 4
		// takes an empty branch and shows every row, as does any type other than 1.
		if(SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==1){
			rl_CarSpeed_setting.setVisibility(View.GONE);
			rl_more_chuanganqi_setting.setVisibility(View.GONE);
			rl_more_lingmindu.setVisibility(View.GONE);
			rl_more_dongli.setVisibility(View.GONE);
			rl_light_setting.setVisibility(View.GONE);
			rl_more_gujianshengji.setVisibility(View.GONE);
			
		}else if(SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==4){
		}
	}

	/**
	 * Compares the clicked id against each row in an if-else chain; an id with no branch does
	 * nothing. Every branch that opens a screen calls overridePendingTransition right after
	 * startActivity, which is the order Android needs for that call to set the animation of the
	 * transition just started.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_more_activity_back) {
			// Closes through AppManager rather than a plain finish, so the manager handles this
			// screen in the same way as the rest of the screens it tracks.
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId() == R.id.rl_CarSpeed_setting){
			startActivity(new Intent(getApplicationContext(), CarSpeedSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_more_chuanganqi_setting) {
			startActivity(new Intent(getApplicationContext(), ChuanganqiActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_more_other_setting) {
			startActivity(new Intent(getApplicationContext(), OtherActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_more_jibenxinxi) {
			startActivity(new Intent(getApplicationContext(), BaseDataActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_more_dianchixinxi) {
			startActivity(new Intent(getApplicationContext(), BatteryActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_more_sudulicheng) {
			startActivity(new Intent(getApplicationContext(), SpeedAndDistanceActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if(v.getId() == R.id.rl_more_lingmindu){
			startActivity(new Intent(getApplicationContext(), LingminduActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_more_dongli) {
			startActivity(new Intent(getApplicationContext(), DongliActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if (v.getId() == R.id.rl_light_setting) {
			startActivity(new Intent(getApplicationContext(), LightSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if(v.getId() == R.id.rl_more_gujianshengji){
			startActivity(new Intent(getApplicationContext(), GujianshengjiActivity.class));
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}

}
