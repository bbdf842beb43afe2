/*
 * Collects two pieces of user feedback text and sends them over UDP. Tapping submit opens a
 * confirmation dialog. Yes shows a spinner and passes the stored user id, phone and email, the
 * current date and time, and both text fields to KDparams.getUdpFeedBackParams, then hands the
 * result to UdpParamsUtil.UdpRequest. Each of the three callbacks dismisses the spinner and shows
 * a toast. Only success closes the screen, so after a timeout or failure the typed text stays for
 * another attempt.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceActivity extends Activity implements View.OnClickListener {

	public static final String TAG="DeviceActivity";
	
	private ImageView device_back; //返回按钮
	/**
	 * Both fields are read as separate parameters at send time, and empty text is sent as an empty
	 * string.
	 */
	private EditText edt_wodezhuti,edt_wodezhuti2; //反馈内容输入框
	private Button but_device_submit; //提交按钮
	private ArrayList<String> datalist;
	private MyDialog mydialog;
	private ZProgressHUD progressHUD;
	private UdpParamsUtil udpparamsutil;
	/**
	 * The date and time are formatted separately into two digit strings of 8 and 6 characters.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device);
		
		AppManager.getAppManager().addActivity(this);
		device_back=(ImageView)findViewById(R.id.device_back);
		edt_wodezhuti=(EditText)findViewById(R.id.edt_wodezhuti);
		edt_wodezhuti2=(EditText)findViewById(R.id.edt_wodezhuti2);
		but_device_submit=(Button)findViewById(R.id.but_device_submit);
		device_back.setOnClickListener(this);
		but_device_submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.device_back){
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId()==R.id.but_device_submit){
			
			mydialog=new MyDialog(this);
			mydialog.setMessage(getResources().getString(R.string.shifouadvice));
			mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
				
				@Override
				public void onYesClick() {
					mydialog.dismiss();
					//ProgressHUD 时钟
		        	if(progressHUD==null){
		        		progressHUD=new ZProgressHUD(DeviceActivity.this);
		        	}
					progressHUD.setMessage(getResources().getString(R.string.zhengzaixiugaizhong));
					progressHUD.setSpinnerType(2);
					progressHUD.show();
					if(udpparamsutil==null){
						udpparamsutil=new UdpParamsUtil();
					}
					// System.currentTimeMillis is read twice, once for the date and once for the
					// time. Stored values that are missing become empty strings.
					udpparamsutil.UdpRequest(KDparams.getUdpFeedBackParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""),dateFormatter.format(new Date(System.currentTimeMillis())),
							timeFormatter.format(new Date(System.currentTimeMillis())),edt_wodezhuti.getText().toString(),edt_wodezhuti2.getText().toString(),
							SharePrefUtil.getString(getApplicationContext(), "phone", ""),SharePrefUtil.getString(getApplicationContext(), "email", "")),
							new UdpParamsUtil.UdpCallback() {
								
								@Override
								public void TimeOut() {
									// Dismisses before the toast so the spinner never outlives the
									// request. The screen stays open, keeping the entered text.
									progressHUD.dismiss();
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void Onsucess(byte[] result) {
									progressHUD.dismiss();
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.uploadsuccess), Toast.LENGTH_SHORT).show();
									AppManager.getAppManager().finishActivity(DeviceActivity.this);
								}
								
								@Override
								public void OnFail(byte[] result) {
									progressHUD.dismiss();
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.uploaderror), Toast.LENGTH_SHORT).show();
								}
							});
				}
			});
			mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
				
				@Override
				public void onNoClick() {
					mydialog.dismiss();
				}
			});
			mydialog.show();
			// Set after show. The back key then cannot close the dialog, so the user has to pick
			// one of its two buttons.
			mydialog.setCancelable(false);
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		};
	};
}
