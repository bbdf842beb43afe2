/*
 * Lets the user pick one of the built-in avatars from a grid and saves the choice. A tap builds a
 * photo_url of the form SYSTEM_HEAD_PICTURE:head_N and sends it over UDP as the only profile
 * field. On success, it stores the value in the photo_url preference, returns result code 1 with
 * the drawable id, and closes. Both the grid adapter and the result derive resource ids through
 * headId, so grid position p always means drawable head_(p+1).
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.ZProgressHUD;

/**
 * 修改头像界面: 选择系统头像head_N, 保存到服务器和photo_url, 以返回码1返回头像的资源id(return_headname)
 */
public class UpdateHeadActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "UpdateHeadActivity";
	/** 系统头像的个数, drawable head_1 .. head_12 */
	private static final int HEAD_COUNT = 12;
	private ImageView iv_updatehead_back;
	private GridView gv_updatehead;
	private ZProgressHUD progressHUD;
	/**
	 * Created on the first tap and reused for later taps, in the same way as the spinner.
	 */
	private UdpParamsUtil udp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatehead);
		AppManager.getAppManager().addActivity(this);
		iv_updatehead_back = (ImageView) findViewById(R.id.iv_updatehead_back);
		gv_updatehead = (GridView) findViewById(R.id.gv_updatehead);
		iv_updatehead_back.setOnClickListener(this);
		gv_updatehead.setAdapter(new headAdapter());
		gv_updatehead.setOnItemClickListener(this);
	}

	/**
	 * Positions are zero-based while drawable names start at 1. Position 0 gives head_1 and
	 * position 11 gives head_12. getIdentifier returns 0 if no such drawable exists.
	 */
	private int headId(int position) {
		return getResources().getIdentifier("head_" + (position + 1), "drawable", getApplicationInfo().packageName);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_updatehead_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (progressHUD == null) {
			progressHUD = new ZProgressHUD(this);
		}
		progressHUD.setMessage(getResources().getString(R.string.modifying));
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		// The 20-character prefix here is what PersonSettingActivity strips off to recover the
		// drawable name, so the two formats must stay identical.
		final String photo_url = "SYSTEM_HEAD_PICTURE:head_" + (position + 1);
		// 只填头像一项
		udp.UdpRequest(KDparams.UpdatePersonDataParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), null, null, photo_url, null, null, null, 2), new UdpParamsUtil.UdpCallback() {
			@Override
			public void TimeOut() {
				progressHUD.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void Onsucess(byte[] result) {
				progressHUD.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
				// The preference is written only after the server accepts the change. A failed or
				// timed-out request therefore leaves the previously stored avatar in place.
				SharePrefUtil.saveString(getApplicationContext(), "photo_url", photo_url);
				Intent intent = new Intent();
				intent.putExtra("return_headname", headId(position));
				// Result code 1 and the return_headname extra carry the chosen drawable id back to
				// whichever screen started this one for a result.
				setResult(1, intent);
				AppManager.getAppManager().finishActivity(UpdateHeadActivity.this);
			}

			@Override
			public void OnFail(byte[] result) {
				progressHUD.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class headAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return HEAD_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return headId(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when the grid supplies one, so scrolling does not
			// create a new view for every cell.
			ImageView iv = convertView == null ? new ImageView(UpdateHeadActivity.this) : (ImageView) convertView;
			iv.setImageResource(headId(position));
			return iv;
		}
	}
}
