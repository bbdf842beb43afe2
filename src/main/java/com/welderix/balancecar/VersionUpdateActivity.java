/*
 * Checks the server for a newer app build and, if there is one, downloads and installs it.
 * onCreate shows the installed version and sends a GET to the update URL. If the JSON reply's code
 * exceeds the running versionCode, a confirm dialog opens, and its button starts the download. The
 * file is saved to a fixed path and its signatures are compared with the installed app's. Only a
 * match launches the system installer; a download failure or a mismatch goes through failed().
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.httpUrlconfig;
import com.welderix.balancecar.util.xUtil;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新界面(从关于界面进入): 按httpUrlconfig的地址检查新版本, 有则下载并安装, 与开屏界面的更新相同
 */
public class VersionUpdateActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "VersionUpdateActivity";
	/**
	 * The fixed path that the downloaded APK is written to.
	 */
	private static final String APK = "/sdcard/SmartBalanceWheels.apk";
	private ImageView iv_versionupdate_back;
	private TextView tv_versionupdate_current;
	private TextView tv_versionupdate_result;
	/**
	 * One HttpUtils instance serves both the version check and the download.
	 */
	private HttpUtils http = new HttpUtils();
	private MyDialog_single single_dialog;
	private ZProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_versionupdate);
		AppManager.getAppManager().addActivity(this);
		iv_versionupdate_back = (ImageView) findViewById(R.id.iv_versionupdate_back);
		tv_versionupdate_current = (TextView) findViewById(R.id.tv_versionupdate_current);
		tv_versionupdate_result = (TextView) findViewById(R.id.tv_versionupdate_result);
		iv_versionupdate_back.setOnClickListener(this);
		tv_versionupdate_current.setText("当前版本: " + xUtil.getVersion(this));
		tv_versionupdate_result.setText("正在检查更新...");
		http.send(HttpMethod.GET, httpUrlconfig.update_url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String result) {
				Log.i(TAG, "网络连接失败:" + result);
				tv_versionupdate_result.setText("检查更新失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					// Only the integer "code" field is read. A missing field or a non-JSON body
					// throws JSONException, which shows the failure text.
					int code = new JSONObject(res.result).getInt("code");
					// The comparison is strictly greater: server 12 against installed 11 offers
					// the update, while 11 against 11 reports up to date. localVersionCode stays 0
					// if the app could not read its own version, and then any positive code counts
					// as newer.
					if (code > segway_application.localVersionCode) {
						tv_versionupdate_result.setText("发现新版本");
						single_dialog = new MyDialog_single(VersionUpdateActivity.this);
						single_dialog.setMessage("智能平衡车app当前有新版本,请立即下载更新!");
						single_dialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog_single.onYesOnclickListener() {

							@Override
							public void onYesClick() {
								single_dialog.dismiss();
								download();
							}
						});
						single_dialog.show();
					} else {
						tv_versionupdate_result.setText("已是最新版本");
					}
				} catch (JSONException e) {
					tv_versionupdate_result.setText("检查更新失败");
				}
			}
		});
	}

	private void download() {
		progressHUD = new ZProgressHUD(this);
		progressHUD.setMessage(getResources().getString(R.string.zhengzaixiazai));
		progressHUD.setSpinnerType(2);
		progressHUD.show();
		// The remote file name is the ApkName string resource appended to the base download URL.
		http.download(httpUrlconfig.update_apk_url + getResources().getString(R.string.ApkName), APK, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException exception, String result) {
				progressHUD.dismiss();
				failed();
			}

			@Override
			public void onSuccess(ResponseInfo<File> res) {
				progressHUD.dismiss();
				// 只安装与本应用签名相同的安装包
				if (!hasMatchingSignature(res.result)) {
					failed();
					return;
				}
				tv_versionupdate_result.setText(getResources().getString(R.string.xiazaichenggong));
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.xiazaichenggong), Toast.LENGTH_SHORT).show();
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is set because the installer activity is started as a separate task.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					installIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.welderix.balancecar.fileProvider", res.result), "application/vnd.android.package-archive");
				} else {
					installIntent.setDataAndType(Uri.fromFile(res.result), "application/vnd.android.package-archive");
				}
				startActivity(installIntent);
			}
		});
	}

	/**
	 * Shared by network failure and signature mismatch, so both cases show the same text in the
	 * label and in a long toast.
	 */
	private void failed() {
		tv_versionupdate_result.setText(getResources().getString(R.string.xiazaishibai));
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.xiazaishibai), Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when four conditions hold: the archive parses, it carries at least one
	 * signature, it declares this app's package name, and its signature array equals the installed
	 * one element by element, in order. Any missing piece, or failure to find the installed
	 * package, returns false.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_versionupdate_back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}
}
