/*
 * The personal-centre screen shows the avatar and nickname held in SharePrefUtil and sends each
 * row tap to its own screen. Both values are re-read in onResume rather than onCreate, so changes
 * saved while the user was on another screen appear when they return. Every navigation uses the
 * same slide-in and slide-out animation pair. The back arrow finishes through AppManager, as the
 * other screens in this program do.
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
import com.welderix.balancecar.util.SharePrefUtil;

/**
 * 个人中心: 头像和昵称, 每一行打开一个界面
 */
public class PersonSettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_personsetting_back;
	private ImageView iv_personsetting_head;
	private TextView tv_personsetting_nickname;
	private RelativeLayout rl_personsetting_ziliao;
	private RelativeLayout rl_personsetting_shezhi;
	private RelativeLayout rl_personsetting_gengduo;
	private RelativeLayout rl_personsetting_paihang;
	private RelativeLayout rl_personsetting_guanyu;
	private RelativeLayout rl_personsetting_fuwu;
	private RelativeLayout rl_personsetting_shuoming;
	private RelativeLayout rl_personsetting_fankui;
	private RelativeLayout rl_personsetting_guanwang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personsetting);
		AppManager.getAppManager().addActivity(this);
		initViews();
	}

	/**
	 * Looks up every view and makes this activity the one click listener for the back arrow and
	 * all nine rows. onClick tells them apart by view id.
	 */
	private void initViews() {
		iv_personsetting_back = (ImageView) findViewById(R.id.iv_personsetting_back);
		iv_personsetting_head = (ImageView) findViewById(R.id.iv_personsetting_head);
		tv_personsetting_nickname = (TextView) findViewById(R.id.tv_personsetting_nickname);
		rl_personsetting_ziliao = (RelativeLayout) findViewById(R.id.rl_personsetting_ziliao);
		rl_personsetting_shezhi = (RelativeLayout) findViewById(R.id.rl_personsetting_shezhi);
		rl_personsetting_gengduo = (RelativeLayout) findViewById(R.id.rl_personsetting_gengduo);
		rl_personsetting_paihang = (RelativeLayout) findViewById(R.id.rl_personsetting_paihang);
		rl_personsetting_guanyu = (RelativeLayout) findViewById(R.id.rl_personsetting_guanyu);
		rl_personsetting_fuwu = (RelativeLayout) findViewById(R.id.rl_personsetting_fuwu);
		rl_personsetting_shuoming = (RelativeLayout) findViewById(R.id.rl_personsetting_shuoming);
		rl_personsetting_fankui = (RelativeLayout) findViewById(R.id.rl_personsetting_fankui);
		rl_personsetting_guanwang = (RelativeLayout) findViewById(R.id.rl_personsetting_guanwang);

		iv_personsetting_back.setOnClickListener(this);
		rl_personsetting_ziliao.setOnClickListener(this);
		rl_personsetting_shezhi.setOnClickListener(this);
		rl_personsetting_gengduo.setOnClickListener(this);
		rl_personsetting_paihang.setOnClickListener(this);
		rl_personsetting_guanyu.setOnClickListener(this);
		rl_personsetting_fuwu.setOnClickListener(this);
		rl_personsetting_shuoming.setOnClickListener(this);
		rl_personsetting_fankui.setOnClickListener(this);
		rl_personsetting_guanwang.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 资料界面改过的头像和昵称, 回到这里时重新显示
		// 头像: photo_url为"SYSTEM_HEAD_PICTURE:head_N", 前20个字符之后是图片名
		String photo = SharePrefUtil.getString(getApplicationContext(), "photo_url", "");
		// Only the length is checked, not the prefix. Worked cases: "SYSTEM_HEAD_PICTURE:head_3"
		// gives the name "head_3" and its drawable id. Anything under 20 characters, including "",
		// gives head_1. A value of exactly 20 characters leaves an empty name.
		int resid = photo.length() < 20 ? R.drawable.head_1
				: getResources().getIdentifier(photo.substring(20), "drawable", getApplicationInfo().packageName);
		// getIdentifier returns 0 when no drawable has the requested name, so an unknown or empty
		// name falls back to moren_head.
		iv_personsetting_head.setImageResource(resid == 0 ? R.drawable.moren_head : resid);
		// Reads the key "usename" exactly as spelled, so a nickname saved under any other key will
		// not show here.
		tv_personsetting_nickname.setText(SharePrefUtil.getString(getApplicationContext(), "usename", ""));
	}

	@Override
	public void onClick(View v) {
		// Ids are matched in an if-else chain, and an id matching none of the branches does
		// nothing.
		if (v.getId() == R.id.iv_personsetting_back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.rl_personsetting_ziliao) {
			startActivity(new Intent(getApplicationContext(), UpdateDataActivity.class));
			// overridePendingTransition has to follow startActivity to apply to that transition,
			// which is why every branch repeats the same pair.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_shezhi) {
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_gengduo) {
			startActivity(new Intent(getApplicationContext(), MoreActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_paihang) {
			startActivity(new Intent(getApplicationContext(), MainListActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_guanyu) {
			startActivity(new Intent(getApplicationContext(), AboutSkateboardActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_fuwu) {
			startActivity(new Intent(getApplicationContext(), FuWuActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_shuoming) {
			startActivity(new Intent(getApplicationContext(), ChanpinshuomingshuActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_fankui) {
			startActivity(new Intent(getApplicationContext(), DeviceActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_personsetting_guanwang) {
			startActivity(new Intent(getApplicationContext(), KDwebActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
}
