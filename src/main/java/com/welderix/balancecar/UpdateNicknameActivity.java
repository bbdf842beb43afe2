/*
 * Lets the user edit a nickname and save it remotely. The screen is prefilled from the "nickname"
 * intent extra. Tapping save shows a spinner and posts a message to mHandler, whose handler sends
 * the update through UdpParamsUtil. In the callback it either stores and returns the new value and
 * closes, or dismisses the spinner and shows a toast. Between onStart and onStop three receivers
 * follow the link state and share the reconnect spinner and lost-link dialog fields: "disconnect"
 * shows the spinner, "connect" clears both, and "re_disconnect" swaps the spinner for a dialog
 * that leads back to searchActivity.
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
 * 修改昵称界面
 */
public class UpdateNicknameActivity extends Activity implements View.OnClickListener{
	private TextView but_savenickname;
	private ImageView iv_updatenickname_back;
	private EditText edt_saveNickname;
	/**
	 * Created on the first save and reused by every later save from this screen.
	 */
	private UdpParamsUtil udp;
	/**
	 * Created lazily by whichever callback first needs to unpack a reply.
	 */
	private KDunpack un;
	private ArrayList<String> Datalist;
	public static final String TAG = "UpdateNicknameActivity";
	/**
	 * Holds the nickname passed in by the caller; it only prefills the field, and the value sent
	 * is read from the field instead.
	 */
	private String nickname;
	private ZProgressHUD progressHUD;
	/**
	 * Shared by the three receivers: disconnectReceiver sets it, while connectReceiver and
	 * re_disconnectReceiver dismiss it if it is showing.
	 */
	private ZProgressHUD reconnect_progressHUD;
	private MyDialog re_mydialog;
	private re_disconnectReceiver re_dDisconnectReceiver;
	private disconnectReceiver disconnect;
	private connectReceiver conReceiver;
	/**
	 * Set by re_disconnectReceiver; connectReceiver dismisses it when the link returns before the
	 * user taps its button.
	 */
	private MyDialog_single single_mydialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatenickname);
		// Both the back button and a successful save close this screen through
		// AppManager.finishActivity, so the screen is added to that manager here.
		AppManager.getAppManager().addActivity(this);
		initViews();
		
	}
	/**
	 * 初始化布局
	 */
	private void initViews() {
		iv_updatenickname_back = (ImageView) findViewById(R.id.iv_updatenickname_back);
		but_savenickname = (TextView) findViewById(R.id.but_savenickname);
		edt_saveNickname = (EditText) findViewById(R.id.edt_saveNickname);
		iv_updatenickname_back.setOnClickListener(this);
		but_savenickname.setOnClickListener(this);
		edt_saveNickname.setOnClickListener(this);
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing extra gives null, which setText shows as an empty field.
		nickname = getIntent().getStringExtra("nickname");
		edt_saveNickname.setText(nickname);
		//设置光标在文本末尾
		setEditTextCursorLocation(edt_saveNickname);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves all three views, so clicks are told apart by view id.
		if(v.getId() == R.id.iv_updatenickname_back){
			//返回
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId() == R.id.but_savenickname){
			//保存昵称
			//弹出显示中
			progressHUD = new ZProgressHUD(this);
			progressHUD.setMessage(getResources().getString(R.string.modifying));
			progressHUD.setSpinnerType(2);
			progressHUD.show();
			// The thread does no work beyond posting an empty Message, so the request itself is
			// built only when mHandler handles that message.
			new Thread(){
				public void run() {
					Message msg = Message.obtain();
					mHandler.sendMessage(msg);
				};
			}.start();
		}
		else if(v.getId() == R.id.edt_saveNickname){
			
		}
	}
	
	/**
	 * 在主线程中发送修改昵称的请求
	 */
	Handler mHandler = new Handler(){
		// The nickname is read from the field when the message is handled, so the request carries
		// whatever is typed at that moment.
		public void handleMessage(android.os.Message msg) {
			if(udp == null){
				udp = new UdpParamsUtil();
			}
			// The user id comes from preferences, defaulting to "" when none is stored; the
			// nickname is the second argument and the remaining profile fields are passed as null.
			udp.UdpRequest(KDparams.UpdatePersonDataParams(
					SharePrefUtil.getString(getApplicationContext(), "user_id", ""),
					edt_saveNickname.getText().toString(), 
					null, null, null, null, null, 2), new UdpParamsUtil.UdpCallback() {
				
				@Override
				public void TimeOut() {
					// On timeout only the spinner and a toast change; the screen stays open with
					// the typed text so save can be tried again.
					Log.i(TAG, "修改昵称连接失败");
					progressHUD.dismiss();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void Onsucess(byte[] result) {
					if(un == null){
						un = new KDunpack();
					}
					// The unpacked reply is only logged; success is decided by which callback ran,
					// not by the list contents.
					ArrayList list = un.KDunPack(result, KDparams.getUpdateDataOK());
					Log.i(TAG, "修改成功:"+list);
					progressHUD.dismiss();
					//弹出修改成功的提示
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
					// The new nickname is stored locally under the "usename" key before the screen
					// returns.
					SharePrefUtil.saveString(getApplicationContext(), "usename", edt_saveNickname.getText().toString());
					//返回修改的信息
					Intent intentnickname = new Intent();
					intentnickname.putExtra("return_nickname", edt_saveNickname.getText().toString());
					// Result code 2 with the "return_nickname" extra hands the new nickname to the
					// activity that started this one; the screen then closes.
					UpdateNicknameActivity.this.setResult(2, intentnickname);
					AppManager.getAppManager().finishActivity(UpdateNicknameActivity.this);
				}
				
				@Override
				public void OnFail(byte[] result) {
					if(un == null){
						un = new KDunpack();
					}
					progressHUD.dismiss();
					// The error reply is unpacked against getRegisterERR and kept in Datalist, and
					// its element at index 1 is logged below.
					Datalist = un.KDunPack(result, KDparams.getRegisterERR());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "修改昵称错误:"+Datalist.get(1));
				}
			});
		};
	};
	
	/**
	 * 将光标移动到文本最后面
	 * @param editText
	 */
	public void setEditTextCursorLocation(EditText editText){
		// EditText.getText returns an Editable, which is Spannable, so the branch runs for any
		// EditText.
		CharSequence text = editText.getText();	
		if(text instanceof Spannable){
			Spannable spanText = (Spannable)text;
			// A collapsed selection at the text length puts the cursor after the last character;
			// for "abc" that is index 3.
			Selection.setSelection(spanText, text.length());
		}
		

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//接收到断链广播
		disconnect = new disconnectReceiver();
		// The receivers registered here are unregistered in onStop, which holds the same instances
		// in these fields.
		IntentFilter dIntentFilter = new IntentFilter();  
        // Each filter matches one plain action string, so senders must broadcast exactly
        // "disconnect", "connect" and "re_disconnect".
        dIntentFilter.addAction("disconnect");  
        registerReceiver(disconnect, dIntentFilter);
        //接收到重连成功广播
        conReceiver = new connectReceiver();
        IntentFilter cIntentFilter = new IntentFilter();  
        cIntentFilter.addAction("connect");  
        registerReceiver(conReceiver, cIntentFilter);
        //接收到重连失败广播
        re_dDisconnectReceiver = new re_disconnectReceiver();
        IntentFilter rIntentFilter = new IntentFilter();  
        rIntentFilter.addAction("re_disconnect");  
        registerReceiver(re_dDisconnectReceiver, rIntentFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(disconnect);	
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
	}
	/**
	 * A reconnect broadcast removes whichever link indicator is on screen, the spinner or the
	 * lost-link dialog. Each is checked for null first because either may never have been created.
	 */
	class connectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(reconnect_progressHUD != null && reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();
			}
			if(single_mydialog != null && single_mydialog.isShowing()){
				single_mydialog.dismiss();
			}
		}
		
	}
	/**
	 * A disconnect broadcast shows a new spinner only when none is showing, so the field holds the
	 * one on screen and later dismissals reach it.
	 */
	class disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//断链后，弹出提示框表示正在尝试重新连接小车
			if(reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()){
				reconnect_progressHUD = new ZProgressHUD(UpdateNicknameActivity.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
			
		}
	}
	/**
	 * 重连失败后提示断开连接
	 *
	 */
	class re_disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//关闭正在连接的提示框
			if(reconnect_progressHUD != null && reconnect_progressHUD.isShowing()){
				reconnect_progressHUD.dismiss();
			}
			//弹出断开连接的弹窗
			single_mydialog = new MyDialog_single(UpdateNicknameActivity.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {
				
				@Override
				public void onYesClick() {
					//点击按钮后，关闭弹窗，返回连接界面
					single_mydialog.dismiss();
					// The button asks MainActivity to restart searching, then opens searchActivity
					// with "reconnect" set to true; this screen itself is not finished here.
					MainActivity.getMainActivity().reSearch();
					Intent intent = new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(),searchActivity.class));
				}
			});
			single_mydialog.show();
		}
	}
}
