/*
 * Shows two leaderboards, total and weekly, plus the user's own avatar, nickname, car and rank,
 * and keeps the user informed of connection changes while the screen is visible. onCreate finds
 * the views and fills the user's card from SharePrefUtil, then sends a UDP request for the total
 * list. When that list arrives, a second request fetches the user's own rank. Tab clicks swap a
 * single shared adapter between totalDataMap and weekDataMap. The weekSelected flag stops late
 * replies from overwriting the other tab. Three broadcast receivers, registered from onStart to
 * onStop, drive a reconnect HUD and a single-login dialog.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.sharesdk.onekeyshare.OnekeyShare;
import com.welderix.balancecar.util.BitmapUtils;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

public class MainListActivity extends Activity implements View.OnClickListener {
	public final static String TAG = "MainListActivity";

	private ImageView iv_mainlist_back;

	/**
	 * 总排行榜
	 */
	private TextView tv_mainlist_total;

	/**
	 * 周排行榜
	 */
	private TextView tv_mainlist_week;
	private ImageView iv_mainlist_share;

	/**
	 * 自己的头像
	 */
	private ImageView iv_mainlist_myhead;

	/**
	 * 自己的昵称
	 */
	private TextView tv_mainlist_myname;
	/**
	 * 自己的距离排行
	 */
	private TextView tv_mainlist_mydistance;
	/**
	 * 自己使用的小车
	 */
	private TextView tv_mainlist_mycar;

	/**
	 * 自己小车使用的车型
	 */
	private TextView tv_mainlist_mycar_no;

	/**
	 * 排行榜列表
	 */
	private ListView lv_mainlist;

	// 总排行榜曾用的请求数据
	private ArrayList<String> TotalDataList;
	/**
	 * Starts as an empty list so the adapter set in iniData has a list to count before any reply.
	 * Every total-list reply, success or failure, replaces this reference with the freshly parsed
	 * list.
	 */
	private ArrayList<HashMap<String, String>> totalDataMap = new ArrayList<HashMap<String, String>>();

	// 周排行榜曾用的请求数据
	private ArrayList<String> WeekDataList;
	/**
	 * Replaced by each week-list reply. It reaches the adapter only while the week tab is
	 * selected, or when the week branch of onClick shows it directly.
	 */
	private ArrayList<HashMap<String, String>> weekDataMap = new ArrayList<HashMap<String, String>>();

	// 存放当前集合中的数据
	private ArrayList<String> DataList;
	/**
	 * Both tabs share this one adapter. Switching tabs only changes the list reference through
	 * setData, followed by notifyDataSetChanged.
	 */
	private mainlistAdapter myAdapter;
	// True while the week tab is the selected one.
	private boolean weekSelected;

	private String type_string;
	private String danshangquString;

	/***
	 * 解析数据
	 */
	private KDunpack unpack;

	/**
	 * Created lazily by whichever request runs first, then reused by iniData, both rank lookups
	 * and both tab handlers.
	 */
	private UdpParamsUtil udp;

	private Typeface tf;

	/**
	 * 进度条
	 */
	private ZProgressHUD progressHUD;
	/**
	 * Kept apart from progressHUD so that connection status and download progress are shown and
	 * dismissed independently.
	 */
	private ZProgressHUD reconnect_progressHUD;

	/**
	 * 接受连接断开广播
	 */
	private disconnectReceiver disconnect;
	/**
	 * 接受连接成功广播
	 */
	private connectReceiver conReceiver;

	/**
	 * 接收单点登录广播
	 */
	private re_disconnectReceiver re_dDisconnectReceiver;

	/**
	 * Held in a field so connectReceiver can close it if a connect broadcast arrives while it is
	 * still showing.
	 */
	private MyDialog_single single_mydialog;

	private MyDialog re_mydialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_mainlist);
		// Registered with AppManager because the back button closes the screen through
		// AppManager.finishActivity rather than calling finish directly.
		AppManager.getAppManager().addActivity(MainListActivity.this);
		// Must run after setContentView, because it looks up views in that layout. It ends by
		// calling iniData, which starts the first network request.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receivers registered here are unregistered in onStop, so a pause and resume without
		// a stop keeps one of each.
		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		// 添加相应的动作（自定义）
		dIntentFilter.addAction("disconnect");
		// 注册receiver
		registerReceiver(disconnect, dIntentFilter);
		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		registerReceiver(conReceiver, cIntentFilter);

		// 注册接受单点登录的广播
		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerReceiver(re_dDisconnectReceiver, rIntentFilter);
	}


	@Override
	protected void onStop() {
		super.onStop();

		// 取消广播接收蓝牙连接状态
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);

	}

	/**
	 * 初始化页面内容
	 */
	private void initViews() {
		iv_mainlist_back = (ImageView) this.findViewById(R.id.iv_mainlist_back);
		tv_mainlist_total = (TextView) this
				.findViewById(R.id.tv_mainlist_total);
		tv_mainlist_week = (TextView) this.findViewById(R.id.tv_mainlist_week);
		iv_mainlist_share = (ImageView) this
				.findViewById(R.id.iv_mainlist_share);
		iv_mainlist_myhead = (ImageView) this
				.findViewById(R.id.iv_mainlist_myhead);
		tv_mainlist_myname = (TextView) this
				.findViewById(R.id.tv_mainlist_myname);
		tv_mainlist_mydistance = (TextView) this
				.findViewById(R.id.tv_mainlist_mydistance);
		tv_mainlist_mycar = (TextView) this
				.findViewById(R.id.tv_mainlist_mycar);
		tv_mainlist_mycar_no = (TextView) this
				.findViewById(R.id.tv_mainlist_mycar_no);

		lv_mainlist = (ListView) this.findViewById(R.id.lv_mainlist);

		iv_mainlist_back.setOnClickListener(this);
		iv_mainlist_share.setOnClickListener(this);
		tv_mainlist_total.setOnClickListener(this);
		tv_mainlist_week.setOnClickListener(this);

		// 统一字体
		AssetManager mgr = getApplicationContext().getAssets(); // 得到AssetManager
		// The typeface path is read from the R.string.textype resource. The font is applied only
		// to the rank, car and car-number text views.
		tf = Typeface.createFromAsset(mgr, getResources().getString(
				R.string.textype)); // 根据路径得到Typeface

		tv_mainlist_mydistance.setTypeface(tf);
		tv_mainlist_mycar.setTypeface(tf);
		tv_mainlist_mycar_no.setTypeface(tf);
		// Called last because it writes into every view found above and needs the adapter target
		// lv_mainlist.
		iniData();
	}

	/**
	 * Fills the user's own card from stored preferences, then shows the progress HUD and asks for
	 * the total list. The own-rank request is chained only after the list succeeds.
	 */
	private void iniData() {
		// 头像
		if (SharePrefUtil.getString(getApplicationContext(), "photo_url", "")
				.length() < 20) {

			iv_mainlist_myhead.setImageResource(R.drawable.head_1);
		} else if (!SharePrefUtil.getString(getApplicationContext(),
				"photo_url", "").equals("")
				&& SharePrefUtil.getString(getApplicationContext(), "photo_url",
						"") != null
				&& !SharePrefUtil
						.getString(getApplicationContext(), "photo_url", "")
						.substring(20).equals("null")) {

			int resid = getResources().getIdentifier(
					SharePrefUtil.getString(getApplicationContext(),
							"photo_url", "").substring(20), "drawable",
					getApplicationInfo().packageName);
			Bitmap bt = BitmapFactory.decodeResource(getResources(), resid);

			// If round cropping returns null, the avatar falls back to head_1 instead of showing
			// nothing.
			if (BitmapUtils.toRoundBitmap(bt) == null) {

				iv_mainlist_myhead.setImageResource(R.drawable.head_1);
			} else {

				iv_mainlist_myhead.setImageBitmap(BitmapUtils
						.toRoundBitmap(bt));
			}
		} else {
			int resid = getResources().getIdentifier("moren_head", "drawable",
					getApplicationInfo().packageName);
			iv_mainlist_myhead.setImageResource(resid);
		}

		// 昵称
		String nickname = SharePrefUtil.getString(getApplicationContext(),
				"usename", "");
		if (nickname.equals("")) {
			tv_mainlist_myname.setText(getResources()
					.getString(R.string.weimingmin));
		} else {
			tv_mainlist_myname.setText(nickname);
		}

		// 车型
		if (SharePrefUtil.getString(getApplicationContext(), "devType", "")
				.equals("1")) {

			type_string = "闪电-";
		} else if (SharePrefUtil.getString(getApplicationContext(), "devType",
				"").equals("2")) {

			type_string = "金刚-";
		} else if (SharePrefUtil.getString(getApplicationContext(), "devType",
				"").equals("3")) {

			type_string = "950-";
		} else if (SharePrefUtil.getString(getApplicationContext(), "devType",
				"").equals("4")) {

			type_string = "680-";
		} else {
			type_string = "--";
		}

		if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 1) {
			danshangquString = "单驱";
		} else if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 2) {
			danshangquString = "双驱";
		} else {
			danshangquString = "-";
		}

		tv_mainlist_mycar.setText(type_string + danshangquString);

		// 在进行网络数据连接时开启进度条
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		// On the success path this HUD is not dismissed by the list callback itself. It stays up
		// until getRankNo's reply, or until the list request fails or times out.
		progressHUD = new ZProgressHUD(MainListActivity.this);
		progressHUD.setMessage(getResources().getString(R.string.zhengzaixiazai));
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		// The list has an adapter from the start, so a tab can fill it even when this first
		// request fails.
		myAdapter = new mainlistAdapter();
		myAdapter.setData(totalDataMap);
		lv_mainlist.setAdapter(myAdapter);

		// The callbacks below share weekSelected, totalDataMap, unpack and myAdapter with the tab
		// handlers in onClick.
		udp.UdpRequest(KDparams.getListParams(2003), new UdpParamsUtil.UdpCallback() {

			@Override
			public void Onsucess(byte[] result) {
				Log.i(TAG, "获取总排行榜数据返回正确");
				// A reply that comes after the user chose the week tab does not replace its list.
				if (weekSelected) return;

				if (unpack == null) {
					unpack = new KDunpack();
				}
				// Parsed with the list template into one map per row. The adapter reads the
				// photo_url, nick_name and distance keys from each map.
				totalDataMap = unpack.KDunPack2(result, KDparams.getlistOK());
				Log.i(TAG, "获取总排行榜返回的数据:" + String.valueOf(totalDataMap));
				Log.i(TAG, "排行榜的长度" + totalDataMap.size());

				// The adapter set before the request shows the list. The tab handlers in onClick
				// reuse this instance and call setData on it too.
				myAdapter.setData(totalDataMap);
				myAdapter.notifyDataSetChanged();

				// 进行获取自己总的排行成绩
				getRankNo();
			}

			@Override
			public void OnFail(byte[] result) {
				Log.i(TAG, "获取总排行榜数据返回错误");
				if (progressHUD != null)
					progressHUD.dismiss();
				if (unpack == null) {
					unpack = new KDunpack();
				}
				// The failed reply is parsed with the error template and stored in totalDataMap.
				// The adapter is not given this list, so the ListView keeps whatever it last
				// showed.
				totalDataMap = unpack.KDunPack2(result,
						KDparams.getRegisterERR());
				Log.i(TAG, "获取总排行榜返回的数据:" + String.valueOf(TotalDataList));
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.getlist_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void TimeOut() {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.timeout),
						Toast.LENGTH_SHORT).show();
				if (progressHUD != null)
					progressHUD.dismiss();
			}
		});
	}

	/**
	 * 获取自己的周排名
	 */
	private void getWeekRankNo() {
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		udp.UdpRequest(KDparams.getWeekRankNoParams(SharePrefUtil.getString(
				getApplicationContext(), "user_id", "")), new UdpParamsUtil.UdpCallback() {
			@Override
			public void Onsucess(byte[] result) {
				Log.i(TAG, "获取个人名次成功");
				if (unpack == null) {
					unpack = new KDunpack();
				}
				ArrayList<HashMap<String, String>> RankNo = unpack.KDunPack2(
						result, KDparams.getRankOK());

				// Reads rank_no from the first parsed entry, so the reply must parse to at least
				// one map. A value of "-1" shows 未排名, while "7" shows "第7名".
				if (RankNo.get(0).get("rank_no").equals("-1")) {
					tv_mainlist_mydistance.setText("未排名");

				} else {
					tv_mainlist_mydistance.setText("第"
							+ RankNo.get(0).get("rank_no") + "名");
				}

				// This dismissal closes the HUD that the week tab click opened.
				if (progressHUD != null)
					progressHUD.dismiss();
			}

			@Override
			public void OnFail(byte[] result) {
				Log.i(TAG, "获取个人名次失败");

				if (progressHUD != null)
					progressHUD.dismiss();
			}

			@Override
			public void TimeOut() {
				Log.i(TAG, "获取个人名次超时");
				if (progressHUD != null)
					progressHUD.dismiss();
			}
		});
	}

	/**
	 * 获取自己的排名
	 */
	private void getRankNo() {
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		udp.UdpRequest(KDparams.getRankNoParams(SharePrefUtil.getString(
				getApplicationContext(), "user_id", "")), new UdpParamsUtil.UdpCallback() {
			@Override
			public void Onsucess(byte[] result) {
				Log.i(TAG, "获取个人名次成功");
				if (unpack == null) {
					unpack = new KDunpack();
				}
				ArrayList<HashMap<String, String>> RankNo = unpack.KDunPack2(
						result, KDparams.getRankOK());

				// Same rule as the weekly lookup: "-1" means unranked, and any other value, such
				// as "12", is shown as "第12名".
				if (RankNo.get(0).get("rank_no").equals("-1")) {
					tv_mainlist_mydistance.setText("未排名");

				} else {
					tv_mainlist_mydistance.setText("第"
							+ RankNo.get(0).get("rank_no") + "名");
				}

				if (progressHUD != null)
					progressHUD.dismiss();
			}

			@Override
			public void OnFail(byte[] result) {
				Log.i(TAG, "获取个人名次失败");

				if (progressHUD != null)
					progressHUD.dismiss();
			}

			@Override
			public void TimeOut() {
				Log.i(TAG, "获取个人名次超时");
				if (progressHUD != null)
					progressHUD.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to four actions: back, total tab, week tab and share.
		if (v.getId() == R.id.iv_mainlist_back) {
			AppManager.getAppManager().finishActivity(MainListActivity.this);
		} else if (v.getId() == R.id.tv_mainlist_total) {// 选中总排行榜
			tv_mainlist_total.setTextColor(getResources().getColor(
					R.color.mainlist_press));
			tv_mainlist_week.setTextColor(getResources().getColor(
					R.color.mainlist_normal));
			// The selected tab is enlarged to 18 and recolored. The other tab returns to 16 with
			// the normal color.
			tv_mainlist_total.setTextSize(18);
			tv_mainlist_week.setTextSize(16);
			// The flag is set before any request is sent, so every callback compares against the
			// most recent tab choice.
			weekSelected = false;

			// 在进行网络数据连接时开启进度条
			// 判断是有存在过数据，如果存在过实现直接显示
			if (TotalDataList == null) {
				progressHUD.show();

				if (udp == null) {
					udp = new UdpParamsUtil();
				}
				udp.UdpRequest(KDparams.getListParams(2003), new UdpParamsUtil.UdpCallback() {
					@Override
					public void Onsucess(byte[] result) {
						Log.i(TAG, "获取总排行榜数据返回正确");
						if (progressHUD != null)
							progressHUD.dismiss();

						if (unpack == null) {
							unpack = new KDunpack();
						}
						totalDataMap = unpack.KDunPack2(result,
								KDparams.getlistOK());
						Log.i(TAG, "获取总排行榜返回的数据:" + String.valueOf(totalDataMap));
						Log.i(TAG, "获取总排行榜返回的数据长度:"+totalDataMap.size());
						// Unlike the first request in iniData, this callback stores totalDataMap
						// and dismisses the HUD before checking the tab. A late reply therefore
						// still refreshes the cache even though the week list stays on screen.
						if (weekSelected) return;
						myAdapter.setData(totalDataMap);
						myAdapter.notifyDataSetChanged();

						getRankNo();

					}

					@Override
					public void OnFail(byte[] result) {
						Log.i(TAG, "获取总排行榜数据返回错误");
						if (progressHUD != null)
							progressHUD.dismiss();
						if (unpack == null) {
							unpack = new KDunpack();
						}
						totalDataMap = unpack.KDunPack2(result,
								KDparams.getRegisterERR());
						Log.i(TAG,
								"获取总排行榜返回的数据:" + totalDataMap.toString());
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.paihangbanghuoqushibai),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void TimeOut() {
						if (progressHUD != null)
							progressHUD.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.getlist_error),
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				myAdapter.setData(totalDataMap);
				myAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.tv_mainlist_week) {// 选中周排行选项
			tv_mainlist_week.setTextColor(getResources().getColor(
					R.color.mainlist_press));
			tv_mainlist_total.setTextColor(getResources().getColor(
					R.color.mainlist_normal));
			tv_mainlist_total.setTextSize(16);
			tv_mainlist_week.setTextSize(18);
			// Set before the week request, mirroring the total branch, so a pending total reply
			// sees the change and leaves the list alone.
			weekSelected = true;

			// 在进行网络数据连接时开启进度条
			if (WeekDataList == null) {
				progressHUD.show();

				if (udp == null) {
					udp = new UdpParamsUtil();
				}

				udp.UdpRequest(KDparams.getListParams(2008), new UdpParamsUtil.UdpCallback() {
					@Override
					public void Onsucess(byte[] result) {
						Log.i(TAG, "获取周排行榜数据返回正确");
						if (progressHUD != null)
							progressHUD.dismiss();

						if (unpack == null) {
							unpack = new KDunpack();
						}
						weekDataMap = unpack.KDunPack2(result,
								KDparams.getlistOK());
						Log.i(TAG, "获取周排行榜返回的数据:" + String.valueOf(WeekDataList));
						// A late reply after the user went back to the total tab does not replace its list.
						if (!weekSelected) return;
						// This rank request starts before the adapter refresh. Its reply arrives
						// asynchronously, so this order only decides which request is sent first.
						getWeekRankNo();
						myAdapter.setData(weekDataMap);
						myAdapter.notifyDataSetChanged();
					}

					@Override
					public void OnFail(byte[] result) {
						Log.i(TAG, "获取周排行榜数据返回错误");
						if (progressHUD != null)
							progressHUD.dismiss();
						if (unpack == null) {
							unpack = new KDunpack();
						}
						// As with the total list, a failed reply replaces weekDataMap but is never
						// handed to the adapter.
						weekDataMap = unpack.KDunPack2(result,
								KDparams.getRegisterERR());
						Log.i(TAG, "获取周排行榜返回的数据:" + weekDataMap.toString());
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.paihangbanghuoqushibai),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void TimeOut() {
						if (progressHUD != null)
							progressHUD.dismiss();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.paihangbanghuoqushibai),
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				myAdapter.setData(weekDataMap);
				myAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.iv_mainlist_share) {// 分享
			// Shares a screenshot of the whole window, taken from the decor view. SSO
			// authorization is turned off before the share UI opens.
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 启动分享GUI，分享当前页面截图
			View decorView = getWindow().getDecorView();
			oks.setViewToShare(decorView);
			oks.show(MainListActivity.this);
		}

	}

	/**
	 * setData must be called before the ListView asks for a count, because getCount reads
	 * data.size() directly. iniData calls setData before setAdapter for this reason.
	 */
	private class mainlistAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> data;

		public void setData(ArrayList<HashMap<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map, so any caller needing row fields must
			// index data itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewholder vh;
			// Rows are inflated once and recycled. The holder stored as the tag saves a
			// findViewById lookup on each reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainListActivity.this)
						.inflate(R.layout.item_mainlist, null);
				vh = new viewholder();
				vh.iv_mainlist_item_head = (ImageView) convertView
						.findViewById(R.id.iv_mainlist_item_head);
				vh.tv_mainlist_item_name = (TextView) convertView
						.findViewById(R.id.tv_mainlist_item_name);
				vh.tv_mainlist_item_carname = (TextView) convertView
						.findViewById(R.id.tv_mainlist_item_carname);
				vh.tv_mainlist_item_position = (TextView) convertView
						.findViewById(R.id.tv_mainlist_item_position);
				vh.tv_mainlist_item_distance = (TextView) convertView
						.findViewById(R.id.tv_mainlist_item_distance);
				convertView.setTag(vh);
			}

			else {
				vh = (viewholder) convertView.getTag();
			}

			Log.i(TAG, "position:" + position);
			// 头像：系统头像按名称取资源，否则用默认头像
			if (data.get(position).get("photo_url")
					.matches("SYSTEM_HEAD_PICTURE:head_[1-5][0-9]")
					|| data.get(position).get("photo_url")
							.matches("SYSTEM_HEAD_PICTURE:head_[0-9]")) {

				int res = getResources().getIdentifier(
						data.get(position).get("photo_url").substring(20),
						"drawable", getApplicationInfo().packageName);
				Bitmap bt = BitmapFactory.decodeResource(getResources(), res);
				vh.iv_mainlist_item_head.setImageBitmap(BitmapUtils
						.toRoundBitmap(bt));
			} else {

				int res = getResources().getIdentifier("head_1", "drawable",
						getApplicationInfo().packageName);
				Bitmap bt = BitmapFactory.decodeResource(getResources(), res);
				Bitmap btt = BitmapUtils.toRoundBitmap(bt);
				vh.iv_mainlist_item_head.setImageBitmap(btt);
			}
			// 昵称
			vh.tv_mainlist_item_name.setText(data.get(position).get(
					"nick_name"));

			// 排名
			if (position > 2) {
				vh.tv_mainlist_item_position.setTextColor(getResources()
						.getColor(R.color.mainlist_position_color));
			} else {
				vh.tv_mainlist_item_position.setTextColor(getResources()
						.getColor(R.color.mainlist_press));
			}
			// The rank shown is taken from list order, position plus one, not from any field in
			// the reply.
			vh.tv_mainlist_item_position.setText(String
					.valueOf(position + 1));

			// 排名距离
			vh.tv_mainlist_item_distance.setText(String.valueOf(data.get(
					position).get("distance")) + "m");

			return convertView;
		}
	}

	/**
	 * Holds the row's views for reuse by getView.
	 */
	class viewholder {
		ImageView iv_mainlist_item_head;
		TextView tv_mainlist_item_name;
		TextView tv_mainlist_item_carname;
		TextView tv_mainlist_item_position;
		TextView tv_mainlist_item_distance;
	}

	/**
	 * 监听蓝牙连接断开广播
	 * 
	 */
	class disconnectReceiver extends BroadcastReceiver {

		/**
		 * Shows the reconnect HUD whenever a "disconnect" action arrives while no reconnect HUD is
		 * already showing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect broadcast builds and shows a new HUD only when none is showing, so the
			// one in this field is the one the connect or single-login receivers dismiss.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(MainListActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}

	}

	/**
	 * 监听蓝牙连接成功广播
	 * 
	 */
	class connectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "connect" action clears both connection prompts: the reconnect HUD and any
			// single-login dialog.
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			if (single_mydialog != null && single_mydialog.isShowing()) {
				single_mydialog.dismiss();
			}
		}

	}

	/**
	 * 监听单点登录广播
	 * 
	 */
	class re_disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The reconnect HUD is closed first so that it does not sit over the dialog built
			// next.
			if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD.dismiss();
			}
			// Each "re_disconnect" broadcast builds a new dialog and replaces the field reference,
			// so connectReceiver only sees the newest dialog.
			single_mydialog = new MyDialog_single(MainListActivity.this);
			single_mydialog.setMessage(getResources().getString(
					R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(
					getResources().getString(R.string.wozhidaole),
					new MyDialog_single.onYesOnclickListener() {

						@Override
						public void onYesClick() {
							// Confirming closes the dialog, asks MainActivity to search again, and
							// opens searchActivity with the reconnect extra set to true.
							single_mydialog.dismiss();
							MainActivity.getMainActivity().reSearch();
							Intent intent2 = new Intent();
							intent2.putExtra("reconnect", true);
							startActivity(intent2.setClass(
									getApplicationContext(),
									searchActivity.class));
						}
					});
			single_mydialog.show();
		}

	}
}
