/*
 * Lets the user edit and save their address. The current address arrives as the Intent extra
 * address and is put in the EditText with the cursor at the end. Pressing save shows a spinner and
 * posts a message to mHandler, whose handleMessage sends the new text with the stored user_id
 * through UdpParamsUtil.UdpRequest. Depending on the callback, the address is stored and returned
 * and the screen closes, or a timeout or error toast is shown. While started, three broadcast
 * receivers follow the vehicle connection with a reconnecting spinner and a lost-connection
 * dialog.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.util.ArrayList;

/**
 * 
 * 修改地址
 * 
 */
public class UpdateAddress extends Activity implements View.OnClickListener{
	public final static String TAG = "UpdateAddress";
	private ImageView iv_updateaddress_back;
	private TextView but_saveaddress;
	private EditText edt_saveaddress;
	private KDunpack unpack;
	private ArrayList<String> Datalist;
	/**
	 * Created on the first save and reused for later saves.
	 */
	private UdpParamsUtil udp;
	/**
	 * Spinner for the save request; each save tap builds a new one, and every callback dismisses
	 * the one held here.
	 */
	private ZProgressHUD progressHUD;
	private String address;//地址
	// 处理车子断开 连接代理
	private disconnectReceiver disconnect; // 断开连接
	private connectReceiver conReceiver; // 连接
	private re_disconnectReceiver re_dDisconnectReceiver;//重连之后再次断开
	
	/**
	 * Reconnecting spinner shared by the receivers; it is null until the first disconnect
	 * broadcast.
	 */
	private ZProgressHUD reconnect_progressHUD;
	private MyDialog re_mydialog;
	private MyDialog_single single_mydialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updateaddress);
		AppManager.getAppManager().addActivity(this);
		initViews();
	}
	/**
	 * 初始化控件
	 */
	private void initViews(){
		iv_updateaddress_back = (ImageView) findViewById(R.id.iv_updateaddress_back);
		but_saveaddress = (TextView) findViewById(R.id.but_saveaddress);
		edt_saveaddress = (EditText) findViewById(R.id.edt_saveaddress);
		
		iv_updateaddress_back.setOnClickListener(this);
		but_saveaddress.setOnClickListener(this);
		
		initData();
		
	}	
	@Override
	protected void onStart() {
		// 在当前的activity中注册广播
		super.onStart();
		disconnect = new disconnectReceiver();
		IntentFilter dIntentFilter = new IntentFilter();
		dIntentFilter.addAction("disconnect");
		registerReceiver(disconnect, dIntentFilter);// 注册广播

		conReceiver = new connectReceiver();
		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("connect");
		registerReceiver(conReceiver, cIntentFilter);// 注册广播
		re_dDisconnectReceiver = new re_disconnectReceiver();
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerReceiver(re_dDisconnectReceiver, rIntentFilter);// 注册广播
	}
	@Override
	protected void onStop() {
		// 在当前的activity中注销广播
		super.onStop();
		unregisterReceiver(disconnect); // 注销广播
		unregisterReceiver(conReceiver); // 注销广播
		unregisterReceiver(re_dDisconnectReceiver);
	}	
	/**
	 * 初始化数据
	 */
	private void initData(){	
		// A missing extra yields null, which setText shows as empty text, so the cursor then lands
		// at 0.
		address = getIntent().getStringExtra("address");
		edt_saveaddress.setText(address);
		setEditTextCursorLocation(edt_saveaddress);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_updateaddress_back) {
			AppManager.getAppManager().finishActivity(this);
		}else if (v.getId() == R.id.but_saveaddress) {
			progressHUD = new ZProgressHUD(this);
			progressHUD.setMessage(getResources().getString(R.string.modifying));
			progressHUD.setSpinnerType(2);
			progressHUD.show();
			// The worker thread only posts an empty Message. mHandler was created with the main
			// thread's Looper when this activity was constructed, so handleMessage, and with it
			// the request setup and the reading of the EditText, runs on the main thread.
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (udp == null) {
				udp = new UdpParamsUtil();
			}
			// The request carries the saved user_id (an empty string if none is stored), five null
			// arguments, the EditText's current text and a final 2. The text is read when the
			// message is handled, not when save was tapped.
			udp.UdpRequest(
					KDparams.UpdatePersonDataParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), null, null, null, null, null, edt_saveaddress.getText().toString(),2),
					new UdpParamsUtil.UdpCallback() {
						@Override
						public void TimeOut() {
							Log.i(TAG, "修改地址连接失败");
							progressHUD.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void Onsucess(byte[] result) {
							// On success the new address is written to shared preferences under
							// address. It is also handed back as return_address with result code
							// 4, and setResult comes before finishing so the caller receives it.
							progressHUD.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
							SharePrefUtil.saveString(getApplicationContext(), "address", edt_saveaddress.getText().toString());
							//把修改好的地址传回
							Intent intentaddress = new Intent();
							intentaddress.putExtra("return_address", edt_saveaddress.getText().toString());
							setResult(4, intentaddress);
							AppManager.getAppManager().finishActivity(UpdateAddress.this);
						}

						@Override
						public void OnFail(byte[] result) {

							// The failure reply is unpacked against KDparams.getRegisterERR() into
							// Datalist, while the toast shows the same modify_error text for every
							// failure.
							if (unpack == null) {
								unpack = new KDunpack();
							}
							progressHUD.dismiss();
							Datalist = unpack.KDunPack(result,
									KDparams.getRegisterERR());
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
						}
					});

		}
	};
	/**
	 * @param editText  editText
	 * 将edittext的光标始终定位到最后
	 */
	public void setEditTextCursorLocation(EditText editText) { 
		// EditText content is normally an Editable, which is Spannable. Putting the selection at
		// text.length() places the cursor after the last character, for example at 5 for Hello.
		// Text that is not Spannable is left as it is.
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	/**
	 * 处理车子断开连接广播
	 */
	class disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect broadcast builds a new spinner only when none is showing, so the field
			// holds the one on screen, which the other two receivers dismiss.
			if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
				reconnect_progressHUD = new ZProgressHUD(UpdateAddress.this);
				reconnect_progressHUD.setMessage(getResources().getString(
						R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}

	}

	/**
	 * 处理车子连接上广播
	 */
	class connectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Link restored: closes the spinner and the lost-connection dialog when each exists
			// and is showing; either may never have been created.
			if (reconnect_progressHUD != null) {
				if (reconnect_progressHUD.isShowing()) {
					reconnect_progressHUD.dismiss();
				}
			}
			if (single_mydialog != null) {
				if (single_mydialog.isShowing()) {
					single_mydialog.dismiss();
				}
			}

		}
	}

	/**
	 * 
	 * 重连之后再次断开
	 * 
	 */
	class re_disconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// A second drop after reconnecting replaces the spinner with a new one-button dialog,
			// stored in single_mydialog so connectReceiver can close it.
			if (reconnect_progressHUD != null) {
				if (reconnect_progressHUD.isShowing()) {
					reconnect_progressHUD.dismiss();
				}
			}
			single_mydialog = new MyDialog_single(UpdateAddress.this);
			single_mydialog.setMessage(getResources().getString(
					R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(
					getResources().getString(R.string.wozhidaole),
					new MyDialog_single.onYesOnclickListener() {
						@Override
						public void onYesClick() {
							// Confirming closes the dialog, calls reSearch on the instance
							// returned by MainActivity.getMainActivity(), and opens searchActivity
							// with the extra reconnect set to true.
							single_mydialog.dismiss();
							MainActivity.getMainActivity().reSearch();
							Intent intent = new Intent();
							intent.putExtra("reconnect", true);
							startActivity(intent.setClass(
									getApplicationContext(),
									searchActivity.class));
						}
					});
			single_mydialog.show();
		}

	}
}
