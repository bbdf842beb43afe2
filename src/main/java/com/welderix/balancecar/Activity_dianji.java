/*
 * Shows and changes two settings of the connected car: a three-level setting (buttons 减弱, 标准, 加强
 * for 1, 2, 3) and a riding direction (正, 反 for 1, 2). onStart registers the receivers and starts
 * two threads that query through MainActivity until a report arrives; each report stores the value
 * and checks its button. Choosing another button asks for confirmation, and on yes a thread
 * resends the value every 500 ms until the next report, then mHandler hides the spinner and shows
 * a toast. Other receivers show or clear a reconnect spinner and a lost-connection dialog.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog.onNoOnclickListener;
import com.welderix.balancecar.widget.MyDialog.onYesOnclickListener;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;

@SuppressLint("NewApi")
public class Activity_dianji extends Activity implements OnClickListener{

	public static final String TAG = "Activity_dianji";
	private ImageView iv_setting_dianjicanshu_back;
	private RadioGroup rg_dianjicanshu;
	private RadioGroup rg_qixingfangxiang;
	private RadioButton rb_dianjicanshu_jianruo;
	private RadioButton rb_dianjicanshu_shizhong;
	private RadioButton rb_dianjicanshu_jiaqiang;
	private RadioButton rb_qixingfangxiang_zheng;
	private RadioButton rb_qixingfangxiang_fan;
	/**
	 * Last three-level value the car reported (1, 2 or 3), or 0 before any report or when the
	 * broadcast lacks the extra; the check listener compares the chosen button against it and
	 * cancel restores it.
	 */
	private byte dianji;
	/**
	 * Last reported riding direction, 1 or 2, with 0 in the same cases as dianji.
	 */
	private byte qixingfangxiang;
	/**
	 * Confirm dialog shared by both groups; each change that needs confirming replaces it.
	 */
	private MyDialog mydialog;
	private MyDialog_single single_mydialog;
	/**
	 * Spinner for a pending change; mHandler dismisses whichever one was assigned last.
	 */
	private ZProgressHUD progressHUD;
	/**
	 * Created by disconnectReceiver and dismissed by connectReceiver or re_disconnectReceiver.
	 */
	private ZProgressHUD reconnect_progressHUD;
	/**
	 * Starts at 1 and rises on every check change of the first group, so only the very first
	 * change (count 1) skips the dialog.
	 */
	private int dianjiChangeCount = 1;
	private dianjiReceiver diaReceiver;
	private qixingfangxiangReceiver qReceiver;
	private disconnectReceiver disconnect;
	private connectReceiver conReceiver;
	private re_disconnectReceiver re_dDisconnectReceiver;
	// true between onStart and onStop: the queries started in onStart are sent only while it is true
	private volatile boolean isRun=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dianjicanshu);
		AppManager.getAppManager().addActivity(this);
		initViews();
	}

	private void initViews() {
		iv_setting_dianjicanshu_back=(ImageView) findViewById(R.id.iv_setting_dianjicanshu_back);
		rg_dianjicanshu=(RadioGroup) findViewById(R.id.rg_dianjicanshu);
		rb_dianjicanshu_jianruo=(RadioButton) findViewById(R.id.rb_dianjicanshu_jianruo);
		rb_dianjicanshu_shizhong=(RadioButton) findViewById(R.id.rb_dianjicanshu_shizhong);
		rb_dianjicanshu_jiaqiang=(RadioButton) findViewById(R.id.rb_dianjicanshu_jiaqiang);
		rg_qixingfangxiang=(RadioGroup) findViewById(R.id.rg_qixingfangxiang);
		rb_qixingfangxiang_zheng=(RadioButton) findViewById(R.id.rb_qixingfangxiang_zheng);
		rb_qixingfangxiang_fan=(RadioButton) findViewById(R.id.rb_qixingfangxiang_fan);
		
		iv_setting_dianjicanshu_back.setOnClickListener(this);
		rb_dianjicanshu_jianruo.setOnClickListener(this);
		rb_dianjicanshu_shizhong.setOnClickListener(this);
		rb_dianjicanshu_jiaqiang.setOnClickListener(this);
		
		rg_dianjicanshu.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The id is the button just checked; its label text picks the branch, so the
				// labels must equal these literals exactly.
				int radioButtonId = group.getCheckedRadioButtonId();  
                RadioButton  rb = (RadioButton)Activity_dianji.this.findViewById(radioButtonId);
                String text=(String) rb.getText();
                // the first change only shows the value read from the car; a button set to the car's
                // value (its report, or cancel restoring it) asks nothing
                if(dianjiChangeCount!=1){
                	// Example: the car reported 2 and the user taps 减弱, so 1 differs and the
                	// dialog opens; the three branches differ only in the byte sent.
                	if(text.equals("减弱")&&dianji!=1){
                		mydialog=new MyDialog(Activity_dianji.this);
                		mydialog.setMessage(getResources().getString(R.string.dianjileixing));
                		mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								// Cleared before the thread starts so an earlier report can't end
								// the loop; the next zhuanxiang broadcast, whatever its value,
								// sets it and stops the resending.
								DianjiSuccess=false;
								progressHUD = new ZProgressHUD(Activity_dianji.this);
								progressHUD.setMessage(getResources().getString(R.string.setting));
								progressHUD.setSpinnerType(2);
								progressHUD.show();
								// Sleeps before each send, so the first send comes 500 ms after
								// yes; if the activity is destroyed the thread returns without
								// posting a message.
								new Thread(){
									@Override
									public void run(){
										do{
											try {
												sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if(isDestroyed()){
												return;
											}
											MainActivity.getMainActivity().setDianji((byte)1);
										}while(!DianjiSuccess);
										// An empty message is enough, since mHandler treats any
										// message as success.
										Message msgMessage=Message.obtain();
										mHandler.sendMessage(msgMessage);
									}
								}.start();
							}
						});
                		mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new onNoOnclickListener() {
							@Override
							public void onNoClick() {
								mydialog.dismiss();
								// Re-checking the reported button fires the listener again, but
								// its text then matches dianji so no new dialog opens; with dianji
								// 0 nothing is re-checked and the user's pick stays checked.
								if(dianji==1){
									rb_dianjicanshu_jianruo.setChecked(true);   
								}else if(dianji==2){
									rb_dianjicanshu_shizhong.setChecked(true);
								}else if(dianji==3){
									rb_dianjicanshu_jiaqiang.setChecked(true);
								}
							}
						});
                		mydialog.show();
                	}else if(text.equals("标准")&&dianji!=2){
                		// Same flow as 减弱, sending 2.
                		mydialog=new MyDialog(Activity_dianji.this);
                		mydialog.setMessage(getResources().getString(R.string.dianjileixing));
                		mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								DianjiSuccess=false;
								progressHUD = new ZProgressHUD(Activity_dianji.this);
								progressHUD.setMessage(getResources().getString(R.string.setting));
								progressHUD.setSpinnerType(2);
								progressHUD.show();
								new Thread(){
									@Override
									public void run(){
										do{
											try {
												sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if(isDestroyed()){
												return;
											}
											MainActivity.getMainActivity().setDianji((byte)2);
										}while(!DianjiSuccess);
										Message msgMessage=Message.obtain();
										mHandler.sendMessage(msgMessage);
									}
								}.start();
							}
						});
                		mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new onNoOnclickListener() {
							@Override
							public void onNoClick() {
								mydialog.dismiss();
								if(dianji==1){
									rb_dianjicanshu_jianruo.setChecked(true); 
								}else if(dianji==2){
									rb_dianjicanshu_shizhong.setChecked(true);
								}else if(dianji==3){
									rb_dianjicanshu_jiaqiang.setChecked(true);
								}
							}
						});
                		mydialog.show();
                	}else if(text.equals("加强")&&dianji!=3){
                		mydialog=new MyDialog(Activity_dianji.this);
                		mydialog.setMessage(getResources().getString(R.string.dianjileixing));
                		mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
							@Override
							public void onYesClick() {
								mydialog.dismiss();
								DianjiSuccess=false;
								progressHUD = new ZProgressHUD(Activity_dianji.this);
								progressHUD.setMessage(getResources().getString(R.string.setting));
								progressHUD.setSpinnerType(2);
								progressHUD.show();
								new Thread(){
									@Override
									public void run(){
										do{
											try {
												sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if(isDestroyed()){
												return;
											}
											MainActivity.getMainActivity().setDianji((byte)3);
										}while(!DianjiSuccess);
										Message msgMessage=Message.obtain();
										mHandler.sendMessage(msgMessage);
									}
								}.start();
							}
						});
                		mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new onNoOnclickListener() {
							@Override
							public void onNoClick() {
								mydialog.dismiss();
								if(dianji==1){
									rb_dianjicanshu_jianruo.setChecked(true); 
								}else if(dianji==2){
									rb_dianjicanshu_shizhong.setChecked(true);
								}else if(dianji==3){
									rb_dianjicanshu_jiaqiang.setChecked(true);
								}
							}
						});
                		mydialog.show();
                	}
                }
                dianjiChangeCount++;
			}
		});
		
		rg_qixingfangxiang.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();  
                RadioButton  rb = (RadioButton)Activity_dianji.this.findViewById(radioButtonId);
                String text=(String) rb.getText();
                // a button set to the car's direction (its report, or cancel restoring it) asks nothing
                if(text.equals("正")&&qixingfangxiang!=1){
                	mydialog=new MyDialog(Activity_dianji.this);
            		mydialog.setMessage(getResources().getString(R.string.qixingfangxiang));
            		mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
						@Override
						public void onYesClick() {
							mydialog.dismiss();
							// Cleared first as with DianjiSuccess; any qixingfangxiang broadcast
							// ends the loop.
							qixingSuccess=false;
							progressHUD = new ZProgressHUD(Activity_dianji.this);
							progressHUD.setMessage(getResources().getString(R.string.setting));
							progressHUD.setSpinnerType(2);
							progressHUD.show();
							new Thread(){
								public void run(){
									do {
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(isDestroyed()){
											return;
										}
										// Resends direction 1 every 500 ms until a report arrives.
										MainActivity.getMainActivity().qixingfangxiang((byte)1);
									} while (!qixingSuccess);
									Message msgMessage=Message.obtain();
									mHandler.sendMessage(msgMessage);
								};
							}.start();
						}
					});
            		mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new onNoOnclickListener() {
						@Override
						public void onNoClick() {
							mydialog.dismiss();
							// Restoring the reported button fires the listener again, but the
							// compare then matches and nothing opens.
							if(qixingfangxiang==1){
								rb_qixingfangxiang_zheng.setChecked(true);
							}else if(qixingfangxiang==2){
								rb_qixingfangxiang_fan.setChecked(true);
							}
						}
					});
            		mydialog.show();
                	
                }else if(text.equals("反")&&qixingfangxiang!=2){
                	mydialog=new MyDialog(Activity_dianji.this);
                	mydialog.setMessage(getResources().getString(R.string.qixingfangxiang));
                	mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new onYesOnclickListener() {
						@Override
						public void onYesClick() {
							mydialog.dismiss();
							qixingSuccess=false;
							progressHUD = new ZProgressHUD(Activity_dianji.this);
							progressHUD.setMessage(getResources().getString(R.string.setting));
							progressHUD.setSpinnerType(2);
							progressHUD.show();
							new Thread(){
								public void run(){
									do {
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(isDestroyed()){
											return;
										}
										// Same loop, sending direction 2.
										MainActivity.getMainActivity().qixingfangxiang((byte)2);
									} while (!qixingSuccess);
									Message msgMessage=Message.obtain();
									mHandler.sendMessage(msgMessage);
								};
							}.start();
						}
					});
                	mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new onNoOnclickListener() {
						@Override
						public void onNoClick() {
							mydialog.dismiss();
							if(qixingfangxiang==1){
								rb_qixingfangxiang_zheng.setChecked(true);
							}else if(qixingfangxiang==2){
								rb_qixingfangxiang_fan.setChecked(true);
							}
						}
					});
                	mydialog.show();
                }
			}
		});
		
		
	}
		    
	@Override
	protected void onStart() {
		super.onStart();
		// Set before the threads start so their loop conditions hold from the first pass.
		isRun=true;
		diaReceiver=new dianjiReceiver();
		IntentFilter dIntentFilter=new IntentFilter();
		dIntentFilter.addAction("zhuanxiang");
		registerAppReceiver(diaReceiver, dIntentFilter);
		qReceiver=new qixingfangxiangReceiver();
		IntentFilter qFilter=new IntentFilter();
		qFilter.addAction("qixingfangxiang");
		registerAppReceiver(qReceiver, qFilter);
		
		disconnect=new disconnectReceiver();
		IntentFilter ddIntentFilter=new IntentFilter();
		ddIntentFilter.addAction("disconnect");
		registerAppReceiver(disconnect, ddIntentFilter);
		conReceiver=new connectReceiver();
		IntentFilter cIntentFilter=new IntentFilter();
		cIntentFilter.addAction("connect");
		registerAppReceiver(conReceiver, cIntentFilter);
		
		re_dDisconnectReceiver=new re_disconnectReceiver();
		IntentFilter rIntentFilter=new IntentFilter();
		rIntentFilter.addAction("re_disconnect");
		registerAppReceiver(re_dDisconnectReceiver, rIntentFilter);
		// keep querying the current settings until the car answers or the screen stops
		new Thread(){
			@Override
			public void run() {
				do{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Sends 4 every 100 ms; the do-while sends at least once even when
					// DianjiSuccess is still true from an earlier visit, so on returning to this
					// screen one query goes out and the loop ends.
					MainActivity.getMainActivity().setDianji((byte)4);
				}while(!DianjiSuccess&&isRun);
			}
		}.start();
		new Thread(){
			@Override
			public void run() {
				do{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Same for direction, sending 3 until qixingSuccess is set or the screen
					// stops.
					MainActivity.getMainActivity().qixingfangxiang((byte)3);
				}while(!qixingSuccess&&isRun);
			}
		}.start();
		// Runkaiguan stays false while this screen is started and goes back to true in onStop.
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", false);
	}

	
	/**
	 * From Android 13 the receiver is registered not exported, so broadcasts from other apps don't
	 * reach it; older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the query loops at their next check; the five receivers registered in onStart are
		// unregistered here, so each start and stop pair registers and removes them once.
		isRun=false;
		unregisterReceiver(diaReceiver);
		unregisterReceiver(qReceiver);
		unregisterReceiver(disconnect);
		unregisterReceiver(conReceiver);
		unregisterReceiver(re_dDisconnectReceiver);
		SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The radio buttons also route clicks here, but their branches do nothing; value changes
		// go through the groups' check listeners.
		if(v.getId()==R.id.iv_setting_dianjicanshu_back){
			AppManager.getAppManager().finishActivity(this);
		}else if(v.getId()==R.id.rb_dianjicanshu_jianruo){
			
		}else if(v.getId()==R.id.rb_dianjicanshu_shizhong){
			
		}else if(v.getId()==R.id.rb_dianjicanshu_jiaqiang){
			
		}else if(v.getId()==R.id.rb_qixingfangxiang_zheng){
			
		}else if(v.getId()==R.id.rb_qixingfangxiang_fan){
			
		}
	}
	
    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch views;
     * it relies on progressHUD having been set by a yes click.
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		progressHUD.dismiss();
    		Toast toast=Toast.makeText(Activity_dianji.this.getApplicationContext(),"设置成功",Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    	}
    };
	
	// set by the receivers on the main thread, read by the loops' threads
	private volatile boolean DianjiSuccess=false;
	/**
	 * Handles zhuanxiang: stores the dianji extra, marks success and checks the matching button,
	 * which fires the check listener; values other than 1 to 3 leave the buttons unchanged.
	 */
	class dianjiReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			dianji=intent.getByteExtra("dianji", (byte)0);
			DianjiSuccess=true;
			if(dianji==1){
				rb_dianjicanshu_jianruo.setChecked(true);   
			}else if(dianji==2){
				rb_dianjicanshu_shizhong.setChecked(true);
			}else if(dianji==3){
				rb_dianjicanshu_jiaqiang.setChecked(true);
			}
		}
	}
	
	
	
	private volatile boolean qixingSuccess=false;
	/**
	 * Handles qixingfangxiang the same way, reading the fangxiang extra; only 1 and 2 check a
	 * button.
	 */
	class qixingfangxiangReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			qixingfangxiang=intent.getByteExtra("fangxiang", (byte)0);
			qixingSuccess=true;
			if(qixingfangxiang==1){
				rb_qixingfangxiang_zheng.setChecked(true);  
			}else if(qixingfangxiang==2){
				rb_qixingfangxiang_fan.setChecked(true);
			}
		}
	}
	
	class disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// a new spinner only when none is showing, so a second disconnect keeps the first
			if(reconnect_progressHUD==null||!reconnect_progressHUD.isShowing()){
				reconnect_progressHUD = new ZProgressHUD(Activity_dianji.this);
				reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
				reconnect_progressHUD.setSpinnerType(2);
				reconnect_progressHUD.show();
			}
		}
	}
	
	/**
	 * On connect clears both the reconnect spinner and the lost-connection dialog, null-checked
	 * since either may never have been created.
	 */
	class connectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(reconnect_progressHUD!=null){
				if(reconnect_progressHUD.isShowing()){
					reconnect_progressHUD.dismiss();
				}
			}
			if(single_mydialog!=null){
				if(single_mydialog.isShowing()){
					single_mydialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * On re_disconnect swaps the spinner for a one-button dialog whose button restarts the search
	 * through MainActivity and opens searchActivity with reconnect set to true.
	 */
	class re_disconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(reconnect_progressHUD!=null){
				if(reconnect_progressHUD.isShowing()){
					reconnect_progressHUD.dismiss();
				}
			}
			// A new dialog each time; the field keeps only the latest, which connectReceiver
			// dismisses.
			single_mydialog=new MyDialog_single(Activity_dianji.this);
			single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
			single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					single_mydialog.dismiss();
					MainActivity.getMainActivity().reSearch();
					Intent intent=new Intent();
					intent.putExtra("reconnect", true);
					startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
				}
			});
			single_mydialog.show();
		}
	}
	
}
