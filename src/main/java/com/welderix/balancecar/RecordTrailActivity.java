/*
 * Lists the user's trips fetched from the server and opens a detail screen for the tapped one.
 * onCreate shows a spinner and sends a trail-list request over UdpParamsUtil, keyed by the stored
 * user_id. On success, the reply is unpacked into a list of string maps; that list feeds the list
 * adapter and also serves later taps. Failure and timeout only dismiss the spinner and show a
 * toast, leaving the list without an adapter.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行驶记录: 服务器上的本人行程, 点击打开轨迹详情
 */
public class RecordTrailActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String TAG = "RecordTrailActivity";
	/** TrailDetailActivity读取的16个参数, 服务器没有的为"" */
	private static final String[] KEYS = { "Guid", "start_date", "start_time", "end_date", "end_time", "total_time",
			"fast_speed", "average_speed", "high_altitude", "low_altitude", "distance", "upper_distance",
			"flat_distance", "lower_distance", "total_rise", "total_decline" };
	private ListView lv_recordtrail;
	/**
	 * Starts empty and is replaced by the unpacked reply. onItemClick indexes it by the tapped
	 * position, so it must stay the same list the adapter was built on.
	 */
	private ArrayList<HashMap<String, String>> trails = new ArrayList<HashMap<String, String>>();
	private ZProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recordtrail);
		AppManager.getAppManager().addActivity(this);
		lv_recordtrail = (ListView) findViewById(R.id.lv_recordtrail);
		lv_recordtrail.setOnItemClickListener(this);
		findViewById(R.id.iv_recordtrail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(RecordTrailActivity.this);
			}
		});
		progressHUD = new ZProgressHUD(this);
		progressHUD.setMessage(getResources().getString(R.string.zhengzaijiazai));
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		new UdpParamsUtil().UdpRequest(
				KDparams.getTrailListParams(SharePrefUtil.getString(getApplicationContext(), "user_id", "")),
				new UdpParamsUtil.UdpCallback() {
					@Override
					public void Onsucess(byte[] r) {
						progressHUD.dismiss();
						// Each map holds one trip, but only start_date, start_time and distance
						// are bound to the row views below.
						trails = new KDunpack().KDunPack2(r, KDparams.getTrailListOK());
						lv_recordtrail.setAdapter(new SimpleAdapter(RecordTrailActivity.this, trails,
								R.layout.item_recordtrail, new String[] { "start_date", "start_time", "distance" },
								new int[] { R.id.tv_recordtrail_date, R.id.tv_recordtrail_time,
										R.id.tv_recordtrail_distance }));
					}

					@Override
					public void OnFail(byte[] r) {
						progressHUD.dismiss();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.getrecord_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void TimeOut() {
						progressHUD.dismiss();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bun = new Bundle();
		// Copies all sixteen keys so the detail screen always finds each extra. A key missing from
		// the map is sent as "" rather than null.
		for (String key : KEYS) {
			String value = trails.get(position).get(key);
			bun.putString(key, value == null ? "" : value);
		}
		startActivity(new Intent(getApplicationContext(), TrailDetailActivity.class).putExtras(bun));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
