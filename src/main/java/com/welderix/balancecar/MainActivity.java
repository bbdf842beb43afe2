/*
 * Runs the main screen of a Bluetooth LE balance-car app. It binds BluetoothLeService, picks the
 * car's GATT characteristic once services are discovered, and writes command frames to it through
 * many small sender methods. Replies arrive as ACTION_DATA_AVAILABLE broadcasts in myReceiver,
 * which dispatches on the byte at index 3. The receiver updates the shared EventBean, the speed
 * fragment and preferences, rebroadcasts results to other screens, and, unless it returned early,
 * posts the EventBean on EventBus. The reply branches chain a handshake together: a matching c8
 * reply triggers queryState, a7 leads to password verification, a successful a3 starts the
 * per-car-type reads, and the ca and 98 replies lead on to UDP checks before the speed fragment's
 * task starts. mGattUpdateReceiver handles link loss with timed service rebinds, and two firmware
 * paths exist: a timed block-by-block OAD transfer and an echo-acknowledged HEX transfer.
 */
package com.welderix.balancecar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.BuleTooth.command.NiuNiuCar;
import com.welderix.balancecar.BuleTooth.command.Segway;
import com.welderix.balancecar.BuleTooth.command.skateboard;
import com.welderix.balancecar.application.segway_application;
import com.welderix.balancecar.config.AES;
import com.welderix.balancecar.config.CAR_KEY;
import com.welderix.balancecar.config.CarConfig;
import com.welderix.balancecar.domain.EventBean;
import com.welderix.balancecar.domain.guijijilu;
import com.welderix.balancecar.fragment.carSpeed_fragment;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.service.BluetoothLeService;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.MacUtils;
import com.welderix.balancecar.util.NetWorkUtils;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.util.xUtil;
import com.welderix.balancecar.widget.Keyboard;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.PayEditText;
import com.welderix.balancecar.widget.ZProgressHUD;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * The activity is also the click listener for the bottom radio buttons; API level 18 is where the
 * BluetoothGatt classes used throughout appeared.
 */
@SuppressLint("NewApi")
@TargetApi(18)
public class MainActivity extends Activity implements View.OnClickListener {

	public int DataId;
	public String start_date;
	public String start_time;
	public String end_date;
	public String end_time;
	/**
	 * Last accepted speed byte (0 to 20) from an 84 or d5 reply; case 444 stores it in the ride
	 * record.
	 */
	public int speed;
	/**
	 * Grows by speed × 6e-05 for each accepted speed packet; for example, ten packets at speed 10
	 * add 10 × 10 × 6e-05 = 0.006.
	 */
	public Double distance = 0.0;
	/**
	 * Counts battery readings and is shared by the 85/d6 and cd branches; it decides when the
	 * first reading is shown and when the averaged value is published.
	 */
	public int miss = 0;
	public int wheel_zhijing;
	public float wheel;
	/**
	 * Software version byte taken from an 86 reply and sent along in the KDparams.Update_mcu UDP
	 * request.
	 */
	private byte mcuVersion;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private MyDialog mydialog;
	private MyDialog_single single_dialog;
	public static final String TAG = "MainActivity";
	DecimalFormat speed_df = new DecimalFormat("#.0");
	/**
	 * Becomes true when the notify characteristic is enabled after discovery and false on
	 * disconnect; other classes read it through getMainActivity.
	 */
	public boolean isconnecting = false;
	private String BlueName;
	private String cheliangID;
	private String dev_id;
	private String Panduanfu;

	/**
	 * Set true in onStart and false in onStop; on disconnect it decides between a silent
	 * background reconnect and the reconnect dialog.
	 */
	public static boolean isCurrentPage = true;

	/**
	 * Hex text of bytes 4 to 15 of a 98 reply; it is sent with the CheckHefa and Update_mcu UDP
	 * requests.
	 */
	private String mcuString;
	/**
	 * Frame currently being sent by bluerun: a block index followed by 16 image bytes.
	 */
	byte[] byData;
	/**
	 * Hex text of the reply's command byte, as derived in myReceiver; each branch of the dispatch
	 * chain compares against it.
	 */
	private String BlueCode;

	UdpParamsUtil udp;
	private UdpParamsUtil udpParamsUtil;
	private KDunpack unpack;
	private ZProgressHUD connectprogressHUD;
	private ZProgressHUD progressHUD;
	private ZProgressHUD reconnect_progressHUD;

	private int num = 1;

	public SuodingCallback suodingCallback;
	public BatteryCallback battCallback;
	BluetoothGattService blueservice;
	/**
	 * Static so that every sender and other classes share one target; its UUID also decides which
	 * parse branch myReceiver takes, and setOADNotifycation replaces it during OAD.
	 */
	public static BluetoothGattCharacteristic characteristic;

	private int iscorrect;
	/**
	 * Total ride time read from bytes 9 to 12 of a cc time reply.
	 */
	private int leiji = 0;

	private int startbencilicheng;

	private Dialog bluepassDialog;

	/**
	 * Static binding to the BLE service; it is set in onServiceConnected and cleared in
	 * onServiceDisconnected, and every sender checks it for null before writing.
	 */
	public static BluetoothLeService mBluetoothLeService;

	/**
	 * Created fresh in onStart, filled field by field by myReceiver, and posted on EventBus after
	 * each parsed packet, so subscribers see accumulated state, not just the last packet.
	 */
	private EventBean event;

	private Fragment carControl_fragment;
	private Fragment carSpeed_fragment_2;
	private Fragment location_fragment;

	private FragmentManager fm;

	private RadioButton segway_rb_carControl;
	private RadioButton segway_rb_carSpeed;
	private RadioButton segway_rb_location;
	private RadioButton segway_rb_wo;

	private RadioButton rb_carControl;
	private RadioButton rb_carLoction;
	private RadioButton rb_carSpeed;
	private RadioButton rb_wo;

	private static boolean isExit = false;// 用来判断是否退出应用程序

	/**
	 * Twelve labels for the custom password keyboard; OutputPassword treats position 9 as delete
	 * and position 11 as a key that adds nothing.
	 */
	private static final String[] KEY = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "<<", "0", "完成" };

	private String BlueAddress;

	/**
	 * Tracks whether mServiceConnection is bound, so that unbindService runs only once per bind in
	 * onDestroy, run and case 111.
	 */
	private boolean isBound = false;
	/**
	 * 0 means disconnected and 1 means connected; the GATT receiver only acts on a transition, so
	 * repeated identical broadcasts are ignored.
	 */
	private int BlueState = 0;
	/**
	 * Set to 1 once the characteristic is chosen and notifications are on, so a repeated
	 * services-discovered broadcast does not restart the handshake; it is reset on disconnect.
	 */
	private int BlueChState = 0;
	private boolean isshow = false;

	private short disu;
	private short disudongli;
	private short gaosu;
	private short gaosudongli;
	private short shachelidu;
	private int start_benci;
	private int end_benci;
	private int end_licheng;

	/**
	 * Both formats produce plain digit strings (eight digits for the date, six for the time) that
	 * are stored as the ride's start and end in saveRecord and the upload.
	 */
	private SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat formatter2 = new SimpleDateFormat("HHmmss");

	/**
	 * Fixed command frames that the sender methods write unchanged, unlike the frames built per
	 * call by Segway and NiuNiuCar.
	 */
	private byte[] Blue_TotalDistance = {85, -86, 2, 3, 5 };// 读取累计里程
	private byte[] Guzhangma={85,-86,2,7,9}; //读取故障码
	private byte[] BaseData = { 85, -86, 2, 6, 8 }; // 读取基本配置信息
	private byte[] jiqimadata = { 85, -86, 2, 24, 26 }; // 读取机器码
	private byte[] BlueToothTouchuan = { 85, -86, 2, 112, 114 }; // 蓝牙切换为透传
	private byte[] zaixianshengji = { 85, -86, 10, 40, -44, -38, -49, -33, -55,
			-3, -68, -74, -58 };//在线升级发送
	/**
	 * Sent by send_yunxushengji when myReceiver sees the fixed eight-byte request it matches by
	 * hex.
	 */
	private byte[] yunxushengji = { -44, -54, -48, -19, -55, -3, -68, -74 };
	/**
	 * Closing frame of the HEX transfer; send_jieshu writes it once the last data packet has been
	 * echoed back.
	 */
	private byte[] jieshu = { 85, -86, 17, 41, 1, 45, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 104 };

	/**
	 * CarisControl is only changed through setControl in the code shown here.
	 */
	public boolean GetIsControl() {
		return CarisControl;
	}

	public void setControl(boolean isControl) {
		this.CarisControl = isControl;
	}

	public void setSuodingCallback(SuodingCallback suodingCallback) {
		this.suodingCallback = suodingCallback;
	}

	public void setBatteryCallback(BatteryCallback battCallback) {
		this.battCallback = battCallback;
	}

	/**
	 * Called from myReceiver when shengjiDataNum reaches the size of ShengjidataList, ending the
	 * echo-acknowledged HEX transfer.
	 */
	public void send_jieshu() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(jieshu);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Every sender below follows this pattern: it does nothing unless discovery has set
	 * characteristic and the service is bound, then stores the bytes in the characteristic and
	 * asks the service to write it. The write's return value is never checked; answers come back
	 * only through myReceiver.
	 */
	public void SendData(byte[] data) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(data);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Reply to the device's upgrade request; myReceiver calls it and returns without parsing that
	 * packet further.
	 */
	public void send_yunxushengji() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(yunxushengji);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	public void send_zaixianshengji() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(zaixianshengji);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 透传
	 */
	public void lanyatouchuan() {
		// myReceiver calls this when a packet is exactly 55aa02f0f2, answering with the
		// BlueToothTouchuan frame.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(BlueToothTouchuan);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 骑行方向
	 * 
	 * @param fangxiang
	 */
	public void qixingfangxiang(byte fangxiang) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The frame comes from Segway.qixingfangxiang; myReceiver's 9e branch rebroadcasts a
			// direction byte as "qixingfangxiang".
			characteristic.setValue(Segway.qixingfangxiang(fangxiang));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 设置助力
	 * @param modeState
	 */
	public void setZhuli(short modeState) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.zhulimoshi(modeState));
			mBluetoothLeService.writeCharacteristic(characteristic);
			// Builds the frame a second time only to log it as hex; the value written is the one
			// built on the line above.
			Log.i(TAG,"助力模式数据:"+xUtil.bytesToHexString(Segway.zhulimoshi(modeState)));
		}
	}
	/**
	 * 设置电机参数
	 */
	public void setDianji(byte dianjimoshi){
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.dianji(dianjimoshi));
			mBluetoothLeService.writeCharacteristic(characteristic);	
		}
	}
	/**
	 * 读取单片机版本信息
	 */
	public void Readmcu(){
		// The ca branch calls this right after it stores the device number; it is the next step of
		// the handshake.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.mcu());	
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 读取软硬件版本号
	 */
	public void ReadVersion() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Writes the same BaseData frame as getBaseData; the successful BLE-upgrade UDP check
			// calls it, and the 86 branch reads version bytes 4 and 5.
			characteristic.setValue(BaseData);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 读取蓝牙出厂编码
	 */
	public void ReadBlueTooth(){
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// First read after a successful a3 verification when the cartype preference is 0.
			characteristic.setValue(Segway.getDeviceID());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 写入蓝牙设备出厂编码
	 */
	public void WriteBlueTooth(String BlueTooth_code){
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Segway.chuchangbianma turns the code string into the frame; nothing here checks its
			// length or content.
			characteristic.setValue(Segway.chuchangbianma(BlueTooth_code));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 读取该车辆在此次连接蓝牙中行驶里程
	 */
	public void ReadCurrent(){
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().ReadCurrent());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 读取该车辆总里程与时间
	 */
	public void ReadTotal() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().ReadTotal());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 发送验证车辆合法性数据包
	 * @param local_random 校验数据包
	 */
	public void CheckCar(byte[] local_random) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Takes a ready-built frame; case 555 builds it with Segway.CheckCar from a fresh
			// 16-character random string kept in local_random for the c8 comparison.
			characteristic.setValue(local_random);
			mBluetoothLeService.writeCharacteristic(characteristic);
			Log.i(TAG, "发送校验");
		}	
	}
	/**
	 * 在线升级发送数据
	 * 
	 * @param version
	 */
	public void setZaixianShengji(byte[] version) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(version);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 发送单字节数据
	 * 
	 * @param i
	 */
	public void setTest(byte i) {
		// Wraps one byte in a one-element array; case 666 uses it to write a single zero after OAD
		// notification is enabled.
		byte[] keys = { i };
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(keys);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 设置平衡车方向
	 * 
	 * @param b
	 */
	public void setXY(byte[] b) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(b);
			Log.i("TAG", "设置平衡车方向:" + b);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取机器码
	 */
	public void getjiqima() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(jiqimadata);
			// The log line builds a frame with skateboard.getControl, but only jiqimadata is
			// written.
			Log.i("TAG", "读取序列号:" + skateboard.getskateboard().getControl());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}
	/**
	 * 获取平衡车基础属性信息
	 */
	public void getBaseData() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(BaseData);
			Log.i("TAG", "读取属性信息:" + BaseData);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 请求故障码
	 */
	public void getGuzhangma() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Guzhangma);
			Log.i("TAG", "获取故障码:" + Guzhangma);
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 车辆锁定状态
	 */
	public void getSuoding() {
		// Segway.getSuoding is called twice, once for the write and once for the log.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getSuoding());
			Log.i("TAG", "读取锁车状态" + Segway.getSegway().getSuoding());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取受控状态
	 */
	public void getControlState() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getControlState());
			Log.i("TAG", "读取受控状态" + Segway.getSegway().getControlState());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 请求遥控
	 */
	public void setYaokong() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().setYaokong());
			Log.i("TAG", "请求遥控" + Segway.getSegway().setYaokong());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 车辆模拟心跳包发送
	 */
	public void HeartBeat() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Writes one Segway heartbeat frame per call; nothing in this class repeats it on a
			// timer.
			characteristic.setValue(Segway.getSegway().HeartBeat());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置限速
	 */
	public void SetXiansu(byte xiansu) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The limit byte is passed to Segway.setXiansu unchanged; range checks, if any, happen
			// there.
			characteristic.setValue(Segway.getSegway().setXiansu(xiansu));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取限速
	 */
	public void GetXiansu() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getXiansu());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置动力
	 */
	public void SetDongli(byte dongli) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().setDongli(dongli));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取动力
	 */
	public void GetDongli() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getDongli());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置灵敏度
	 */
	public void SetLingmin(byte lingmin) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().setLingmindu(lingmin));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取灵敏度
	 */
	public void GetLingmin() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getLingmindu());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置转向灵敏度
	 */
	public void SetzhuanxiangLingmin(byte zhuanxianglingmin) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The frame is built once for the write and again for the hex log.
			characteristic.setValue(Segway.getSegway().setzhuanxiangLingmindu(
					zhuanxianglingmin));
			Log.i("TAG",
					"转向灵敏度:"
							+ xUtil.bytesToHexString(Segway.getSegway()
									.setzhuanxiangLingmindu(zhuanxianglingmin)));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置平衡
	 */
	public void SetPingheng() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().setPingheng());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取平衡
	 */
	public void GetPingheng() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getPingheng());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置呼吸灯
	 */
	public void Sethuxideng(byte mode) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The mode byte goes straight to Segway.huxidengMode; the d2 branch of myReceiver
			// reads mode and colours back.
			characteristic.setValue(Segway.getSegway().huxidengMode(mode));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置车灯颜色.
	 */
	public void SetCarlight(byte R1, byte G1, byte B1, byte R2, byte G2,
			byte B2) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The six colour bytes are passed in the order R1, G1, B1, R2, G2, B2 to build the
			// frame that is written.
			characteristic.setValue(Segway.getSegway().Setlight(R1, G1, B1, R2,
					G2, B2));
			mBluetoothLeService.writeCharacteristic(characteristic);
			Log.i(TAG, "发送车灯颜色:"
					+ xUtil.bytesToHexString(Segway.getSegway().Setlight(R1, R2,
							G1, G2, B1, B2)));
		}
	}

	/**
	 * 发送校验码
	 */
	public void JiaoyanCode(byte[] Code) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Password bytes come either from the saved BluePassword preference (a7 branch) or
			// from the keyboard dialog; the a3 branch handles the result, saving carPasswrodString
			// on 1 and reopening the dialog otherwise.
			characteristic.setValue(Segway.getSegway().Jiaoyan(Code));
			Log.i("TAG", "身份验证");
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 查询设备状态
	 */
	public void queryState() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// Called once the c8 check matches; the a7 branch handles the resulting device state.
			characteristic.setValue(Segway.getSegway().getDeviceState());
			Log.i("TAG", "查询设备状态:"
					+ xUtil.bytesToHexString(Segway.getSegway()
							.getDeviceState()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 修改蓝牙名称
	 */
	public void UpdateBlueName(byte[] BlueName) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// On a reply byte of 1 the 80 branch records the change in event and broadcasts
			// "update".
			characteristic.setValue(Segway.getSegway().getUpdateName(BlueName));
			Log.i(TAG, "修改名称的数据:"
					+ xUtil.bytesToHexString(Segway.getSegway().getUpdateName(
							BlueName)));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 修改密码
	 */
	public void UpdateBluePassword(byte[] Password) {
		// carPasswrodString is what the a2 branch saves on success, so it must already hold the
		// new password when a success reply arrives.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getUpdatePassword(
					Password));
			Log.i(TAG, "修改密码");
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 发送获取电量
	 */
	public void sendNiuNiuBattery() {
		// The NiuNiu senders below mirror the Segway ones but build frames with NiuNiuCar;
		// onCreate and the a3 branch use these when the cartype preference is 3.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().getBattery());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}

	}

	/**
	 * 获取速度
	 */
	public void sendNiuNiuSpeed() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().Speed());
			Log.i(TAG,
					"获取速度:"
							+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
									.Speed()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}

	}

	/**
	 * 获取锁车
	 */
	public void getNiuNiuSuoding() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().getSuoding());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取受控状态
	 */
	public void getNiuNiuControlState() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().suoding());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置限速
	 */
	public void SetNiuNiuXiansu(byte xiansu) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().setXiansu(xiansu));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取限速
	 */
	public void GetNiuNiuXiansu() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().getXiansu());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置动力
	 */
	public void SetNiuNiuDongli(byte dongli) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().setDongli(dongli));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取动力
	 */
	public void GetNiuNiuDongli() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().getDongli());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置灵敏度
	 */
	public void SetNiuNiuLingmin(byte lingmindu) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			// The frame is logged before it is written; both calls build it from the same byte.
			Log.i(TAG,
					"设置灵敏度:"
							+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
									.setLingmindu(lingmindu)));
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().setLingmindu(
					lingmindu));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取灵敏度
	 */
	public void GetNiuNiuLingmin() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			Log.i(TAG,
					"获取灵敏度:"
							+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
									.getLingmindu()));
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().getLingmindu());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 读取本次行驶数据
	 */
	public void ReadNiuNiuCurrent() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().ReadCurrent());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 读取累计行驶数据
	 */
	public void ReadNiuNiuTotal() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().ReadTotal());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置大灯
	 */
	public void SetNiuNiuDadeng(byte dadeng) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			Log.i(TAG,
					"设置大灯:"
							+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
									.setNiuNiudadeng(dadeng)));
			// Sets the headlight through NiuNiuCar; GetNiuNiuDadeng is sent by case 1001 after
			// password verification.
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().setNiuNiudadeng(
					dadeng));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取大灯
	 */
	public void GetNiuNiuDadeng() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic
					.setValue(NiuNiuCar.getNiuNiuCar().getNiuNiudadeng());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 设置大灯
	 * 
	 * @param dadeng
	 */
	public void SetDadeng(byte dadeng) {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().setdadeng(dadeng));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 获取大灯
	 */
	public void GetDadeng() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getdadeng());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 询问是否上传数据
	 */
	public void OrUploadData() {
		// Sent by case 1001 100 ms after GetNiuNiuDadeng, so the two writes do not go out back to
		// back.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			Log.i(TAG, "是否上传:"
					+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
							.uploadData()));
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().uploadData());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 不允许上传数据
	 */
	public void FouOrUploadData() {
		// Counterpart of OrUploadData using NiuNiuCar.FouuploadData.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			Log.i(TAG, "是否上传:"
					+ xUtil.bytesToHexString(NiuNiuCar.getNiuNiuCar()
							.FouuploadData()));
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().FouuploadData());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 发送牛牛锁车命令
	 * 
	 * @param unlock
	 */
	public void sendNiuNiuSuoding(boolean unlock) {
		// Unlike the other senders this has no null check, so it may only be called once discovery
		// has set characteristic and the service is bound; false locks and true unlocks.
		if (unlock == false) {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().suoding());
			mBluetoothLeService.writeCharacteristic(characteristic);
		} else {
			characteristic.setValue(NiuNiuCar.getNiuNiuCar().jiesuo());
			mBluetoothLeService.writeCharacteristic(characteristic);
		}

	}

	/**
	 * 发送锁车命令
	 * 
	 * @param unlock
	 */
	public void sendSuoding(boolean unlock) {
		// Same precondition as sendNiuNiuSuoding: characteristic and mBluetoothLeService must be
		// non-null; false sends Segway.suoding and true sends Segway.jiesuo.
		if (unlock == false) {
			characteristic.setValue(Segway.getSegway().suoding());
			Log.i(TAG, "锁定:"
					+ xUtil.bytesToHexString(Segway.getSegway().suoding()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		} else {
			characteristic.setValue(Segway.getSegway().jiesuo());
			Log.i(TAG, "解锁:"
					+ xUtil.bytesToHexString(Segway.getSegway().jiesuo()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 发送获取电量
	 */
	public void sendBattery() {
		// Battery replies are averaged in myReceiver, not shown directly, so one call affects the
		// display only on the first reading or on an averaging boundary.
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().getBattery());
			Log.i(TAG, "获取电量:"
					+ xUtil.bytesToHexString(Segway.getSegway().getBattery()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}

	}

	/**
	 * 获取速度
	 */
	public void sendSpeed() {
		if (MainActivity.characteristic != null && mBluetoothLeService != null) {
			characteristic.setValue(Segway.getSegway().Speed());
			Log.i(TAG, "获取速度:"
					+ xUtil.bytesToHexString(Segway.getSegway().Speed()));
			mBluetoothLeService.writeCharacteristic(characteristic);
		}

	}

	/**
	 * Set to the live activity in onCreate; all static-style access from other classes goes
	 * through it.
	 */
	public static MainActivity instance;

	/**
	 * Returns the instance stored by onCreate; only if none exists yet does it construct one with
	 * new.
	 */
	public static MainActivity getMainActivity() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}

	/**
	 * Static and shared: myReceiver uses it as a running sum for averaging and resets it to 0
	 * after publishing, so getBattery usually returns a partial sum.
	 */
	public static int battery = 0;

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		MainActivity.battery = battery;
	}

	public Double getdistance() {
		return distance;
	}

	public void setdistance(Double d) {
		this.distance = d;
	}

	/**
	 * OAD升级
	 * 
	 * @param verson
	 */
	public void writeUpdate(boolean verson) {
		// true loads ImageB.bin and false loads ImageA.bin from storage, then writes only the
		// 8-byte header at offsets 4 to 11; block sending is started separately by writeUpdate2.
		if (verson == true) {
			oADshengjiDatas = xUtil.readDataFromSD("ImageB.bin");
		} else {
			oADshengjiDatas = xUtil.readDataFromSD("ImageA.bin");
		}
		Log.i(TAG, "升级文件大小:" + oADshengjiDatas.length);
		// subBytes takes an exclusive end index, so (4, 12) yields 8 bytes.
		byte[] threeOAD =  xUtil.subBytes(oADshengjiDatas, 4, 12);
		MainActivity.getMainActivity().characteristic.setValue(threeOAD);
		MainActivity.getMainActivity().mBluetoothLeService.writeCharacteristic(characteristic);
	}

	/**
	 * OAD升级,随后开始分包发送
	 * 
	 * @param version
	 */
	public void writeUpdate2(boolean version) {
		// Same image choice and header write as writeUpdate, then after 500 ms case 999 starts the
		// timed block sender on the main thread.
		if (version == true) {
			oADshengjiDatas = xUtil.readDataFromSD("ImageB.bin");
		} else {
			oADshengjiDatas = xUtil.readDataFromSD("ImageA.bin");
		}
		Log.i(TAG, "升级文件大小:" + oADshengjiDatas.length);
		byte[] threeOAD =  xUtil.subBytes(oADshengjiDatas, 4, 12);
		MainActivity.getMainActivity().characteristic.setValue(threeOAD);
		MainActivity.getMainActivity().mBluetoothLeService.writeCharacteristic(characteristic);
		// The delay runs on a worker thread and only posts a message, so the Handler in
		// lanyashengjirun is created on the main thread's looper.
		new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.what = 999;
				mHandler.sendMessage(msg);
			}
		}.start();

	}
	/**
	 * Creates a new Handler on each call and schedules the first bluerun after OADTime (15 ms);
	 * StopOAD cancels it using the same bluehandler.
	 */
	public void lanyashengjirun(){
		bluehandler=new Handler();
		bluehandler.postDelayed(bluerun, OADTime);
	}
	/**
	 * Static image buffer filled by writeUpdate, writeUpdate2 or case 777 and read block by block
	 * by bluerun.
	 */
	private static byte[] oADshengjiDatas;
	private boolean OADVersion;
	/**
	 * Delay in milliseconds between OAD blocks; at 15 ms a 64 KiB image of 4096 blocks takes at
	 * least about 61 seconds.
	 */
	private int OADTime = 15;
	private long ShangciTime= 0;
	// 每隔OADTime毫秒发送一包16字节的升级数据
	Runnable bluerun = new Runnable() {

		@Override
		public void run() {
			// Reposts before doing any work, so the 15 ms cadence continues even after the last
			// block; only StopOAD ends it.
			bluehandler.postDelayed(this, OADTime);
			// Sends only full 16-byte blocks; for a 64-byte image biaoji runs 0 to 3 because 3 ×
			// 16 = 48 ≤ 64 − 16, and at 4 the check 64 ≤ 48 fails.
			if (biaoji * 16 <= oADshengjiDatas.length - 16) {
				// Frame layout is the bytes xUtil.getBytes returns for the block index, followed
				// by the 16 image bytes of that block.
				byData = xUtil.addBytes(xUtil.getBytes(biaoji),
						xUtil.subBytes(oADshengjiDatas, biaoji * 16, biaoji * 16 + 16));
				Log.i(TAG, "发送的数据:" + xUtil.bytesToHexString(byData));
				Log.i(TAG, "发送的第几包:" + biaoji);
				if (characteristic != null && mBluetoothLeService != null) {
					characteristic.setValue(byData);
					mBluetoothLeService.writeCharacteristic(characteristic);
					// The index advances only after a write, so if the characteristic or service
					// is missing the same block is tried again on the next tick.
					biaoji++;
				}
			}
		}
	};
	int OADDataBiaozhi = 0;
	/**
	 * Index of the next OAD block; it is a short, and nothing in this class resets it between
	 * transfers.
	 */
	short biaoji = 0;
	public void StopOAD(){
		if (bluehandler != null) {
			bluehandler.removeCallbacks(bluerun);
		}
	}
	/**
	 * Switches characteristic to the one whose UUID equals notifyValue inside the service with
	 * UUID f000ffc0-0451-4000-b000-000000000000 and enables notifications, which re-routes
	 * myReceiver's parsing to that UUID.
	 */
	public void setOADNotifycation(final String notifyValue) {
		ArrayList<BluetoothGattService> services = (ArrayList<BluetoothGattService>) mBluetoothLeService
				.getSupportedGattServices();
		if (services != null && services.size() >= 1) {
			for (int i = 0; i < services.size(); i++) {
				if (services.get(i).getUuid().toString()
						.equals("f000ffc0-0451-4000-b000-000000000000")) {
					// Assigned only on a match, so if no such service exists the previously chosen
					// blueservice is searched instead.
					blueservice = services.get(i);
				}
			}
			ArrayList<BluetoothGattCharacteristic> list = (ArrayList<BluetoothGattCharacteristic>) blueservice
					.getCharacteristics();
			Log.i(TAG, "特征值列表长度:" + list.size());
			if (list.size() < 1) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.blueconnect_error), Toast.LENGTH_SHORT).show();
				return;
			}

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getUuid().toString().equals(notifyValue)) {
					// From here on every sender writes to this characteristic and myReceiver
					// routes incoming packets by its UUID.
					characteristic = list.get(i);
				}
			}
			Log.i(TAG, "特征值:" + characteristic.getUuid());
			int charaProp = characteristic.getProperties();
			if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						characteristic, true);
					// After a 1 s pause, a call made with the ffc1 UUID posts 666, which writes a
					// single zero byte; calls with other UUIDs post nothing.
					new Thread() {
						public void run() {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (notifyValue == "f000ffc1-0451-4000-b000-000000000000") {
								Message msg = Message.obtain();
								msg.what = 666;
								mHandler.sendMessage(msg);
							}
						};
					}.start();

			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.blueconnect_error), Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 异常退出
	 * 
	 * @param context
	 */
	public void Crashexit(Context context) {
		// Disconnects and stops the service before finishing all activities and exiting through
		// AppManager.
		mBluetoothLeService.disconnect();
		mBluetoothLeService.stopSelf();
		AppManager.getAppManager().finishAllActivity();
		AppManager.getAppManager().AppExit(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything calls getMainActivity, otherwise that call would construct a
		// separate instance.
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i(TAG, "本机mac地址:" + MacUtils.getMac());

		// cartype 0 loads the Segway layout and 3 loads the NiuNiu layout; initViews_segway then
		// looks up views present in the chosen layout.
		if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 0) {
			setContentView(R.layout.activity_segway_main);
		} else if(SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 3){
			setContentView(R.layout.activity_niuniu_main);
		}
		AppManager.getAppManager().addActivity(this);
		initViews_segway();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry "address" and "name" extras; without a bundle or an
		// address this method fails before binding the service.
		BlueAddress = bundle.getString("address");
		BlueName = bundle.getString("name");
		SharePrefUtil.saveString(getApplicationContext(), "BlueName", BlueName);
		SharePrefUtil.saveString(getApplicationContext(), "BlueAddress", BlueAddress);
		Log.i(TAG, "搜索页传递的数据-blueaddress:" + BlueAddress + "-BlueName:"
				+ BlueName);
		// The MAC is stored without colons as twelve hex digits; the c8 branch parses them
		// pairwise into six bytes.
		hexBlueAddress = BlueAddress.replace(":", "");
		Log.i(TAG, "十六进制的mac地址:" + hexBlueAddress);

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connect itself happens in
		// onServiceConnected using the saved BlueAddress.
		isBound = bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);

		// Only myReceiver parses data; mGattUpdateReceiver's filter also lists
		// ACTION_DATA_AVAILABLE but has no branch for it.
		IntentFilter fileter = new IntentFilter("ACTION_DATA_AVAILABLE");

		registerReceiver(myReceiver, fileter);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter()); // until onDestroy

		// Created once per activity and filled when the device enters HEX data mode; nothing here
		// clears them before a later transfer.
		ShengjidataList = new ArrayList<byte[]>();
		shengjiStringlist = new ArrayList<String>();
	}

	/**
	 * Wires the bottom buttons and adds carSpeed_fragment once; the control button is only looked
	 * up for cartype 0.
	 */
	private void initViews_segway() {

		{
			segway_rb_carSpeed = (RadioButton) findViewById(R.id.segway_rb_carSpeed);
			segway_rb_location = (RadioButton) findViewById(R.id.segway_rb_location);
			segway_rb_wo = (RadioButton) findViewById(R.id.segway_rb_wo);

			segway_rb_carSpeed.setOnClickListener(this);
			segway_rb_location.setOnClickListener(this);
			segway_rb_wo.setOnClickListener(this);

			if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0) == 0) {
				segway_rb_carControl = (RadioButton) findViewById(R.id.segway_rb_carControl);
				segway_rb_carControl.setOnClickListener(this);
			}
	
		}

		fm = getFragmentManager();// 获取一个帧布局管理者对象
		carSpeed_fragment_2 = new carSpeed_fragment();

		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is added to segway_fl_main_content and kept for the activity's life;
		// myReceiver casts carSpeed_fragment_2 to carSpeed_fragment for all display updates.
		ft.add(R.id.segway_fl_main_content, carSpeed_fragment_2);// 添加fragment
		ft.show(carSpeed_fragment_2).commit();

		segway_rb_carSpeed.setChecked(true);// 一开始先选中的fragment
	}

	private int reconnectTime = 0;

	/**
	 * First rebind after 2 s; after that run reposts itself every 3 s until the
	 * services-discovered, a3 or a7 handling removes it.
	 */
	public void reconnect() {
		if (handler == null) {
			handler = new Handler();		
		} 
        handler.postDelayed(run, 2000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "被销毁了");
        
		// Unbinds only when a bind is recorded, because run and case 111 may already have unbound.
		if (isBound) {
			unbindService(mServiceConnection);
		}

		unregisterReceiver(myReceiver);
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnects on return to the foreground only while BlueState is 0 and the service is
		// bound.
		if (mBluetoothLeService != null && BlueState == 0) {
			final boolean result = mBluetoothLeService.connect(BlueAddress);
			Log.d(TAG, "Connect request result=" + result);
		}
	}

	/**
	 * Cleared when an a7 reply reports a non-zero state; afterwards a disconnect shows no dialog
	 * and starts no reconnect.
	 */
	private boolean isConnect = true;
	/**
	 * Kept in a field so that a new 87 error dialog is only created when no earlier one is still
	 * showing.
	 */
	private MyDialog errorDialog;

	// 解析蓝牙数据
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		byte[] msg;
		// Lives as long as the receiver, so only the first 8-byte OAD query reply starts an
		// upgrade; later ones are ignored.
		boolean isUpdateQuery = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_DATA_AVAILABLE")) {
				msg = intent.getExtras().getByteArray(BluetoothLeService.EXTRA_DATA);
					// 判断特征值来处理
					if (msg == null) {
						Log.i(TAG, "数据为空");
						return;
					}
				// Counts received bytes before any filtering, including packets later dropped as
				// unparsable.
				total += msg.length;
				Integer.toHexString(msg[0]);
						Log.i(TAG, "数据包信息:" + xUtil.bytesToHexString(msg));
					// Routing uses the UUID of the shared characteristic, not the packet; after
					// setOADNotifycation switches it, car packets are no longer parsed by the
					// branch further down.
					if (characteristic.getUuid().toString()
							.equals("f000ffc1-0451-4000-b000-000000000000")) {

						Log.i(TAG, "OAD查询数据");
						// Only 8-byte replies count as OAD query answers; byte 7 chooses the
						// image, while bytes 0 and 3 go to event as strings.
						if (msg.length == 8) {
							if (isUpdateQuery == false) {
								String version = String.valueOf(msg[0]);
								String jingxiangString = String.valueOf(msg[7]);
								String oADSize = String.valueOf(msg[3]);
								event.setOADVersion(version);
								event.setoADjingxiangString(jingxiangString);
								event.setoADSize(oADSize);
								Log.i(TAG, "OAD升级版本:" + jingxiangString);

								// The comparison is on the decimal text of the signed byte; values
								// other than "65" and "66" leave OADVersion unchanged and write no
								// header.
								if (jingxiangString.equals("65")) {
									OADVersion = true;
									writeUpdate(true);
								} else if (jingxiangString.equals("66")) {
									OADVersion = false;
									writeUpdate(false);
								}
								// Switching to the ffc2 characteristic before the upgrade starts
								// means its 2-byte status replies reach the branch below; 500 ms
								// later case 888 calls writeUpdate2 with the chosen image.
								setOADNotifycation("f000ffc2-0451-4000-b000-000000000000");
							
								new Thread() {
									public void run() {
										try {
											sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Message msg = Message.obtain();
										msg.what = 888;
										mHandler.sendMessage(msg);
									};

								}.start();
								
							}

							isUpdateQuery = true;
						}

					} else if (characteristic.getUuid().toString()
							.equals("f000ffc2-0451-4000-b000-000000000000")) {
						Log.i(TAG, "OAD升级数据:" + xUtil.bytesToHexString(msg));
						if (msg.length == 2) {
							Log.i(TAG, "msg[0]:" + msg[0] + "----msg[1]:"
									+ msg[1]);
							// Two bytes of 0xFF (read as −1 when signed) mean success and trigger
							// the "success" broadcast; any other 2-byte reply is only logged.
							if (msg[0] == -1 && msg[1] == -1) {		
									Log.i(TAG, "OAD升级成功");
									Intent intent1 = new Intent("success");
									// 发送广播
									sendBroadcast(intent1);
							} else {
								Log.i(TAG, "OAD升级失败");
							}
						}
					} else if (characteristic.getUuid().toString()
							.equals("0000fddd-0000-1000-8000-00805f9b34fb")) {

						// Packets of four bytes or fewer are counted and dropped; this also
						// guarantees that msg[3] and msg[4] exist for all later branches.
						if (msg.length <= 4) {
							unparsedPackets++;
							Log.i(TAG, "不可解析数据");
							return;
						}
						
						// Matched on the whole packet as hex, and the method returns, so the
						// packet never reaches header parsing or the EventBus post.
						if (xUtil.bytesToHexString(msg).equals("55aa02f0f2")) {
							// 透传数据
							Log.i(TAG, "透传模式下,发送蓝牙透传");
							MainActivity.getMainActivity().lanyatouchuan();
							return;
						}
						if (xUtil.bytesToHexString(msg).equals(
								"c7ebc7f3c9fdbcb6")) {
							Log.i(TAG, "下控请求升级,发送允许升级");
							MainActivity.getMainActivity().send_yunxushengji();
							return;
						}
						// Echo handshake of the HEX transfer: the device returns each packet, and
						// only an exact match sends the next one. With 3 packets, the first echo
						// sends index 1, the second sends index 2, and the third makes
						// shengjiDataNum 3, which equals the size and sends jieshu.
						if (xUtil.bytesToHexString(msg).equals(senddata)) {
							Log.i(TAG, "与发送数据相同,发送下一条");
							shengjiDataNum++;
							if (shengjiDataNum == ShengjidataList.size()) {
								Log.i(TAG, "升级结束,发送结束包");
								MainActivity.getMainActivity().send_jieshu();
							} else {
								// The "xiazai" broadcast carries progress as value (packets
								// acknowledged) and total (packet count).
								SendData(ShengjidataList.get(shengjiDataNum));
								Intent dsj = new Intent("xiazai");
								dsj.putExtra("value", shengjiDataNum);
								dsj.putExtra("total", ShengjidataList.size());
								sendBroadcast(dsj);
								senddata = shengjiStringlist.get(shengjiDataNum);
							}
						}

						if (xUtil.bytesToHexString(msg).equals("55aa03a901ad")) {
							Intent intent_update_ok = new Intent("update_ok");
							sendBroadcast(intent_update_ok);
						}

						if (xUtil.bytesToHexString(msg).equals("55aa03a900ac")) {
							Intent intent_update_no = new Intent("update_no");
							sendBroadcast(intent_update_no);
						}

						// The device signals it is ready for data: the HEX file is split into
						// 16-byte packets and the first is sent; the rest follow one per echo.
						if (xUtil.bytesToHexString(msg).equals(
								"bdf8c8ebbdd3cad5d7b4ccac")) {
							Log.i(TAG, "下控进入数据收发模式,开始发送数据");
							byte[] bytes = ReadHex();
							// An empty result covers both a missing file and a file without usable
							// data records.
							if (bytes.length == 0) { // no update file to send: the update fails
								sendBroadcast(new Intent("update_no"));
								return;
							}
							// ReadHex pads every record to 16 bytes, so the length is a multiple
							// of 16 and integer division loses no data.
							for (int i = 0; i < bytes.length / 16; i++) {
								bs = subBytes(bytes, i * 16, i * 16 + 16);
								senddata = xUtil.bytesToHexString(bs);
								// Each frame is the prefix 4653, 16 data bytes, then the low two
								// bytes of the 1-based packet number; for packet 1 intToByteArray
								// gives 00000001 in hex and substring(4, 8) keeps "0001", making a
								// 20-byte frame.
								senddata = "4653" + senddata
										+ xUtil.bytesToHexString(intToByteArray(i + 1))
												.substring(4, 8);
								bs = xUtil.hexStringToByte(senddata);
								ShengjidataList.add(bs);
								shengjiStringlist.add(senddata);
							}
							SendData(ShengjidataList.get(0));
							senddata = shengjiStringlist.get(0);

						}
						// Only packets starting with 55aa or aa55 go on to command dispatch; the
						// earlier exact-match checks run before this filter.
						byte[] head = new byte[2];
						head[0] = msg[0];
						head[1] = msg[1];
						if (xUtil.bytesToHexString(head).equals("55aa")
								|| xUtil.bytesToHexString(head).equals("aa55")) {
							Log.i(TAG, "接收到数据");
						} else {
							Log.i(TAG, "不可解析数据");
							unparsedPackets++;
							return;
						}					
						// Adding 256 makes negative bytes positive: −124 (0x84) gives 132, so
						// "84"; a non-negative byte like 0x6f gives 367, so "16f". Codes of 0x80
						// and up therefore yield two hex digits and lower codes three digits
						// starting with 1.
						BlueCode = Integer.toHexString(
								msg[3] + 256);
						Log.i(TAG, "bluecode:" + BlueCode);
						if (BlueCode.equals("84")||BlueCode.equals("d5")) {// 获取速度
							Log.i(TAG, "获取到速度:" + (float) msg[4]);
							// Values outside 0 to 20 are ignored, leaving speed, distance and
							// event unchanged.
							if (msg[4] >= 0 && msg[4] <= 20) {
								((carSpeed_fragment) carSpeed_fragment_2).setSpeedAnimation(msg[4]);
								distance = distance + msg[4] * 6e-05;
								setdistance(distance);
								speed = msg[4];
								event.setSpeed(speed);
								event.setDistance(distance);
							}
						} else if (BlueCode.equals("85") || BlueCode.equals("d6")) {// 当前电量
							try {
								Log.i(TAG, "当前电量:" + msg[4]);
								// The first reading is shown directly, then every 60th reading
								// shows the average of the accumulated sum; for example 60
								// readings of 80 sum to 4800, and 4800 / 60 = 80.
								battery += xUtil.getUnsignedByte(msg[4]);
								miss++;
								if (miss == 1) {
									((carSpeed_fragment) carSpeed_fragment_2).setBattery(xUtil.getUnsignedByte(msg[4]));
									event.setBattery(xUtil.getUnsignedByte(msg[4]));
									SharePrefUtil.saveInt(getApplicationContext(), "Battery",
											xUtil.getUnsignedByte(msg[4]));
								} else if (miss % 60 == 0) {
									int intbattery = battery / 60;
									((carSpeed_fragment) carSpeed_fragment_2).setBattery(intbattery);
									event.setBattery(intbattery);
									SharePrefUtil.saveInt(getApplicationContext(), "Battery", intbattery);
									battery = 0;
								}
							} catch (Exception e1) {
								Log.i(TAG, "电量数据解析错误");
							}
						} else if (BlueCode.equals("83")) {// 获取里程
							Log.i(TAG, "累计里程:" + msg[4]);
							event.setTotal_distance(msg[4]);
						} else if (BlueCode.equals("86")) {// 软硬件版本号
							Log.i(TAG, "软硬件版本号:" + msg[4]);
							mcuVersion = msg[4];
							Log.i(TAG, xUtil.bytesToHexString(msg));
							// Once the ca branch has set isupdate_page to false, an 86 reply
							// starts the speed fragment's task and the UDP firmware check instead
							// of broadcasting "version".
							if (SharePrefUtil.getBoolean(getApplicationContext(), "isupdate_page", true)==true) {
								Intent set = new Intent("version");
								Bundle  bundle = new Bundle();
								bundle.putByte("软件版本号", msg[4]);
								bundle.putByte("硬件版本号", msg[5]);		
								set.putExtras(bundle);
								sendBroadcast(set);
							}else {
								SharePrefUtil.saveBoolean(getApplicationContext(), "Runkaiguan", true)	;									
								((carSpeed_fragment) carSpeed_fragment_2).run();
								udpParamsUtil = new UdpParamsUtil();
								// Asks the server about a firmware update with mcuString and
								// mcuVersion; only a failure is shown to the user, as the second
								// entry returned by KDunpack.
								udpParamsUtil.UdpRequest(KDparams.Update_mcu(mcuString,mcuVersion),new UdpParamsUtil.UdpCallback() {
									
									@Override
									public void TimeOut() {
										Log.i(TAG, "检查mcu升级超时");
										Toast.makeText(getApplicationContext(), "检测固件升级超时", Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void Onsucess(byte[] result) {
										Log.i(TAG, "检查mcu升级成功");
									}
									@Override
									public void OnFail(byte[] result) {
										Log.i(TAG, "检查mcu升级失败");
										if (unpack == null) {
											unpack = new KDunpack();	
									}
										ArrayList<String> ERRlist = unpack.KDunPack(result, KDparams.getRegisterERR());
										Toast.makeText(getApplicationContext(), ERRlist.get(1), Toast.LENGTH_SHORT).show();
									}
								});
							}	
						}else if (BlueCode.equals("87")) {// 车辆故障码
							Log.i(TAG, "运行故障码:" + msg[4]);
							// No new dialog is created while an earlier error dialog is still
							// showing.
							if (errorDialog == null || errorDialog.isShowing() == false) {
								errorDialog = new MyDialog(MainActivity.this);
								if (xUtil.getUnsignedByte(msg[4]) > 11) { // codes from 0x80 up read as negative bytes
									errorDialog.setMessage("错误码:"+String.valueOf(xUtil.getUnsignedByte(msg[4])));
								}else {
									errorDialog.setMessage(CarConfig.getErrorList().get(msg[4]));
								}
								errorDialog.setYesOnclickListener(getResources().getString(R.string.ok),
										new MyDialog.onYesOnclickListener() {
											@Override
											public void onYesClick() {
												errorDialog.dismiss();
											}
										});

								errorDialog.setNoOnclickListener(getResources().getString(R.string.cancel),
										new MyDialog.onNoOnclickListener() {
											@Override
											public void onNoClick() {
												errorDialog.dismiss();
											}
										});
								errorDialog.show();
							}
						} else if (BlueCode.equals("88")
								|| BlueCode.equals("d8")) {// 获取锁车状态
							 // Both 88/d8 and 89/d9 pass the lock byte to
							 // carSpeed_fragment.sendSuoding unchanged.
							 Log.i(TAG, "锁车状态:" + msg[4]);
							//接收到锁车状态包
							carSpeed_fragment.sendSuoding(getApplicationContext(), msg[4]);
						} else if (BlueCode.equals("89")
								|| BlueCode.equals("d9")) {// 锁车状态
							Log.i(TAG, "锁车状态:" + msg[4]);
							carSpeed_fragment.sendSuoding(getApplicationContext(), msg[4]);
						} else if (BlueCode.equals("8f")||BlueCode.equals("e6")) {// 设置限速
							// 8f/e6 and 90/e7 send the same "setting_niuniu" broadcast and differ
							// only in the "get" flag, true for the first pair and false for the
							// second.
							Intent set = new Intent("setting_niuniu");
							Bundle bundle = new Bundle();
							Log.i(TAG, "设置限速:" + msg[4]);
							event.setXiansu(msg[4]);
							bundle.putByte("限速", msg[4]);
							bundle.putBoolean("get", true);
							set.putExtras(bundle);
							sendBroadcast(set);
						} else if (BlueCode.equals("90")||BlueCode.equals("e7")) {// 回复限速
							Intent set = new Intent("setting_niuniu");
							Bundle bundle = new Bundle();
							Log.i(TAG, "回复限速:" + msg[4]);
							event.setXiansu(msg[4]);					
							bundle.putByte("限速", msg[4]);
							bundle.putBoolean("get", false);
							set.putExtras(bundle);
							sendBroadcast(set);
						} else if (BlueCode.equals("8b")) {// 回复模式
							Log.i(TAG, "回复模式:" + msg[4]);
							event.setYaokongmoshi(msg[4]);
						} else if (BlueCode.equals("8c")) {// 回复遥控
							Log.i(TAG, "回复遥控:" + msg[4]);
							event.setYaokongchenggong(msg[4]);
						} else if (BlueCode.equals("91")||BlueCode.equals("e0")) {// 设置动力
							// 91/e0 and 92/e1 both update event and broadcast "dongli"; only the
							// "get" extra differs.
							Log.i(TAG, "设置动力:" + msg[4]);
							event.setDongli(msg[4]);
							Intent set = new Intent("dongli");
							set.putExtra("get", true);
							set.putExtra("dongli", msg[4]);
							sendBroadcast(set);
						} else if (BlueCode.equals("92")||BlueCode.equals("e1")) {// 获取动力
							Log.i(TAG, "获取动力:" + msg[4]);
							event.setDongli(msg[4]);
							Intent set = new Intent("dongli");
							set.putExtra("get", false);
							set.putExtra("dongli", msg[4]);
							sendBroadcast(set);
						} else if (BlueCode.equals("93")||BlueCode.equals("e2")) {// 设置灵敏度
							Log.i(TAG, "设置灵敏度:" + msg[4]);
							Log.i(TAG, "设置灵敏度数据包:" + xUtil.bytesToHexString(msg));
							event.setLingmin(msg[4]);
							Intent set = new Intent("lingmin");
							set.putExtra("get", true);
							set.putExtra("lingmindu", msg[4]);
							sendBroadcast(set);	
						} else if (BlueCode.equals("94")||BlueCode.equals("e3")) {// 获取灵敏度
							Log.i(TAG, "获取灵敏度:" + msg[4]);
							Log.i(TAG, "获取灵敏度数据包:" + xUtil.bytesToHexString(msg));
							event.setLingmin(msg[4]);
							Intent set = new Intent("lingmin");
							set.putExtra("get", false);
							set.putExtra("lingmindu", msg[4]);
							sendBroadcast(set);
						} else if (BlueCode.equals("b0")) {// 回复转向灵敏度
							Log.i(TAG, "设置转向灵敏度:" + msg[4]);	
							Log.i(TAG, "设置转向灵敏度数据包:" + xUtil.bytesToHexString(msg));	
							Intent zhuanxiang = new Intent("zhuanxianglingmin");
							zhuanxiang.putExtra("zhuanxianglingmindu", msg[4]);
							sendBroadcast(zhuanxiang);
							Log.i(TAG, "转向灵敏度发送广播");	
						} else if (BlueCode.equals("16f")) {// 回复设置平衡
							Log.i(TAG, "设置平衡:" + msg[4]);
						} else if (BlueCode.equals("95")) {// 回复设置平衡
							Log.i(TAG, "设置平衡:" + msg[4]);			
							Intent pingheng = new Intent("pingheng");
							sendBroadcast(pingheng);
						} else if (BlueCode.equals("96")) {// 回复获取平衡
							Log.i(TAG, "获取平衡:" + msg[4]);
						} else if (BlueCode.equals("e4")) {// 设置大灯
							Log.i(TAG, "设置大灯" + msg[4]);
							carSpeed_fragment.setLight(msg[4]);
						} else if (BlueCode.equals("e5")) {// 获取大灯
							Log.i(TAG, "获取大灯" + msg[4]);
							carSpeed_fragment.setLight(msg[4]);
						} else if (BlueCode.equals("97")) {// 基本信息
							Log.i(TAG, "基本信息:" + msg[4]);
						} else if (BlueCode.equals("98")) {// 序列号
							// Requires at least 15 bytes because the log reads bytes 5 to 14;
							// mcuString then takes bytes 4 to 15.
							if (msg.length < 15) {
								Log.i(TAG, "错误包");
								return;
							}
							Log.i(TAG, "序列号:" + new String(subBytes(msg, 5, 15)));
							Log.i(TAG, xUtil.bytesToHexString(msg));
							mcuString = xUtil.bytesToHexString(xUtil.subBytes(msg, 4, 16));	
							if (msg.length>5) {							
								// On the update page the device number is only broadcast as "mcu";
								// otherwise the remote checks below run.
								if (SharePrefUtil.getBoolean(getApplicationContext(), "isupdate_page", true)==true) {
									Intent id = new Intent("mcu");
									id.putExtra("mcu_id", xUtil.bytesToHexString(xUtil.subBytes(msg, 4, 16)
											));
									sendBroadcast(id);
								}else {
									// Without a network the remote checks are skipped and the
									// speed fragment's task starts at once.
									if (NetWorkUtils.isNetworkConnected(getApplicationContext())==false) {
										((carSpeed_fragment) carSpeed_fragment_2).run();
									} else {
										if (udpParamsUtil == null) {
											udpParamsUtil = new UdpParamsUtil();
										}
										
										// Chained checks: the car-validity request with
										// cheliangID, the saved address and mcuString; on success
										// a BLE-upgrade check; on that success ReadVersion. Each
										// timeout or upgrade-check failure still starts the
										// fragment task.
										udpParamsUtil.UdpRequest(
												KDparams.CheckHefa(cheliangID,
														SharePrefUtil.getString(getApplicationContext(), "BlueAddress", ""), mcuString),
												new UdpParamsUtil.UdpCallback() {
													@Override
													public void TimeOut() {
														Log.i(TAG, "远程检查车辆合法超时");
														((carSpeed_fragment) carSpeed_fragment_2).run();
													}

													@Override
													public void Onsucess(
															byte[] result) {
														Log.i(TAG, "检查成功,开启主任务");
														// A new UdpParamsUtil is created for the second
														// request rather than reusing the one whose callback
														// is running.
														udpParamsUtil = new UdpParamsUtil();
														udpParamsUtil.UdpRequest(
																KDparams.getCheckBLE(SharePrefUtil
																		.getString(getApplicationContext(), "BlueAddress", ""),
																		SharePrefUtil.getString(
																				getApplicationContext(),
																				"blueVersion", "")),
																new UdpParamsUtil.UdpCallback() {

																	@Override
																	public void TimeOut() {
																		Log.i(TAG, "检查蓝牙升级超时");
																		((carSpeed_fragment) carSpeed_fragment_2).run();
																	}

																	@Override
																	public void Onsucess(byte[] result) {
																		Log.i(TAG, "检查蓝牙升级成功");
																		MainActivity.getMainActivity().ReadVersion();
																	}

																	@Override
																	public void OnFail(byte[] result) {
																		Log.i(TAG,"检查蓝牙升级失败");
																		((carSpeed_fragment) carSpeed_fragment_2).run();
																}
																});																			
															}	 
													// A failed validity check shows a dialog whose two
													// buttons both disconnect, stop the service and
													// return to the search screen.
													@Override
													public void OnFail(byte[] result) {
														Log.i(TAG,"远程检查车辆合法错误");
														if (unpack == null) {
															unpack = new KDunpack();
													}
														mydialog = new MyDialog(
																MainActivity.this);
														mydialog.setMessage(getResources().getString(
																R.string.feifacheliang));
														mydialog.setYesOnclickListener(getResources().getString(R.string.ok),
																new MyDialog.onYesOnclickListener() {
																	@Override
																	public void onYesClick() {
																		mydialog.dismiss();
																		mBluetoothLeService
																				.disconnect();
																		mBluetoothLeService
																				.stopSelf();
																		AppManager.getAppManager()
																				.finishAllActivity();
																		startActivity(new Intent()
																				.setClass(getApplicationContext(),
																						searchActivity.class));
																	}
																});

														mydialog.setNoOnclickListener(getResources().getString(R.string.cancel),
																new MyDialog.onNoOnclickListener() {

																	@Override
																	public void onNoClick() {
																		mydialog.dismiss();
																		mBluetoothLeService
																				.disconnect();
																		mBluetoothLeService
																				.stopSelf();
																		AppManager.getAppManager()
																				.finishAllActivity();
																		startActivity(new Intent()
																				.setClass(getApplicationContext(),
																						searchActivity.class));

																	}
																});
														// Not cancelable, so the user must pick one of the
														// two buttons that both leave this screen.
														mydialog.setCancelable(false);
														mydialog.show();
													}
												});
									}
								
								}						
							}
						} else if (BlueCode.equals("a6")) {// 平衡车受控状态
							Log.i(TAG, "平衡车受控状态:" + msg[4]);
							event.setControlState(msg[4]);
						} else if (BlueCode.equals("80")) {// 修改设备名称
							Log.i(TAG, "修改设备名称:" + msg[4]);
							// Only a reply byte of 1 updates event and broadcasts "update"; other
							// values are only logged.
							if (msg[4] == 1) {
								event.setUpdateBlueName(msg[4]);
								Intent set = new Intent("update");
								sendBroadcast(set);
							}
						} else if (BlueCode.equals("a8")) {// 车上有人
							Log.i(TAG, "车上有人");
							Intent MCUerror = new Intent("MCUDATA");
							MCUerror.putExtra("data", msg[4]);
							sendBroadcast(MCUerror);
						} else if (BlueCode.equals("a2")) {// 修改蓝牙密码
							Log.i(TAG, "修改蓝牙密码:" + msg[4]);
							if (msg[4] == 0x01) {
								// carPasswrodString is set only by the password dialog, so after a
								// success with no dialog input nothing is saved, though
								// "updatepass" is still broadcast.
								if (carPasswrodString != null) {
									SharePrefUtil.saveString(
											getApplicationContext(),
											"BluePassword",
											carPasswrodString);
								}
								Intent set = new Intent("updatepass");
								sendBroadcast(set);
							}
						} else if (BlueCode.equals("a3")) {// 身份验证
							// 验证失败时重新输入密码
							Log.i(TAG, "身份验证:" + msg[4]);
							// A verification reply proves the link works, so the periodic rebind
							// loop is stopped first.
							if (handler != null) {
								handler.removeCallbacks(run);
							}
							if (msg[4] == 0x01) {
								if (carPasswrodString != null) {
									SharePrefUtil.saveString(
											getApplicationContext(),
											"BluePassword",
											carPasswrodString);
								}
								Toast.makeText(getApplicationContext(),
										getResources()
												.getString(R.string.lianjiechenggong),
										Toast.LENGTH_SHORT).show();
								// After successful verification the next read depends on car type:
								// cartype 0 reads the device number, and cartype 3 reads the lock
								// state, then 100 ms later case 1001 reads the headlight and asks
								// about uploading.
								if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==0) {
									MainActivity.getMainActivity().ReadBlueTooth();
								} else if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==3) {
								     MainActivity.getMainActivity().getNiuNiuSuoding();
										new Thread() {
											public void run() {
												try {
													sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message msg = Message.obtain();
												msg.what = 1001;
												mHandler.sendMessage(msg);
											};
										}.start();
								}
							} else {
								
								Toast.makeText(getApplicationContext(),
										getResources()
												.getString(R.string.qingchongxinshuru),
										Toast.LENGTH_SHORT).show();
								// A failed verification shows a toast and reopens the keypad;
								// OutputPassword does nothing if the dialog is already showing.
								OutputPassword();
							}
						} else if (BlueCode.equals("a7")) {// 设备状态
							Log.i(TAG, "设备状态:" + msg[4]);
							if (handler != null) {
								handler.removeCallbacks(run);
							}
							// State 0 means the car accepts this app: a saved password is sent
							// automatically, otherwise the keypad opens. Any other value leads to
							// the dialog that leaves for the search screen.
							if (msg[4] == 0) {
								Log.i(TAG, "输入密码");
								if (SharePrefUtil.getString(getApplicationContext(), "BluePassword", "").equals("")) {
									OutputPassword();
								} else {
									MainActivity.getMainActivity().JiaoyanCode(
											SharePrefUtil.getString(getApplicationContext(), "BluePassword", "").getBytes());
								}
							} else {
								// Cleared before the dialog so that the disconnect that follows
								// does not show the reconnect dialog or start reconnecting.
								isConnect = false;
								Log.i(TAG, "提示重启");
								// Returns when mydialog is set at all, not only when it is
								// showing, because the field is never cleared after dismiss.
								if (mydialog != null) {
									return;
								}
								mydialog = new MyDialog(MainActivity.this);
								mydialog.setMessage(getResources().getString(R.string.yiyoushebeilianjie));
								mydialog.setYesOnclickListener(getResources().getString(R.string.ok),
										new MyDialog.onYesOnclickListener() {
											@Override
											public void onYesClick() {
												mydialog.dismiss();
												mBluetoothLeService.disconnect();
												mBluetoothLeService.stopSelf();
												AppManager.getAppManager().finishAllActivity();
												startActivity(new Intent().setClass(getApplicationContext(),
														searchActivity.class));
											}
										});
								mydialog.setNoOnclickListener(getResources().getString(R.string.cancel),
										new MyDialog.onNoOnclickListener() {
											@Override
											public void onNoClick() {
												mydialog.dismiss();
											}
										});
								mydialog.show();
							}
						} else if (BlueCode.equals("c1")) {// 获取花板控制权
							event.setHuabanchekongzhiquan(msg[4]);
						} else if (BlueCode.equals("c0")) {// 检查控制权
							// Stores 1 when the reply byte is 1 and 0 for any other value under
							// the kongzhiquan preference.
							if (msg[4]==1) {
								SharePrefUtil.saveInt(getApplicationContext(), "kongzhiquan", 1);
							}else{
								SharePrefUtil.saveInt(getApplicationContext(), "kongzhiquan", 0);
							}
						} else if (BlueCode.equals("c8")) {// 检查车辆合法性
							Log.i(TAG, "检查车辆合法性---本地随机字符串:" + local_random);
							// At least 20 bytes are needed because bytes 4 to 19 hold the 16-byte
							// answer that is compared below.
							if (msg.length < 20) {
								Log.i(TAG, "错误包");
								return;
							}
							new String(subBytes(msg, 4, 20));
							byte[] add6 = new byte[6];
							// Expected answer: AES.Decrypt of the random string's bytes; its first
							// 6 bytes are XORed with the MAC and bytes 6 to 15 are kept, giving 16
							// bytes.
							byte[] SixSubBytes = subBytes(
									AES.Decrypt(local_random.getBytes()), 0, 6);
							
							byte[] macbytes=new byte[6];
							// Each pair of MAC hex digits is parsed with radix 16 and passed
							// through xUtil.intToByteArray, keeping element 0; the result is
							// logged as hex just after.
							for (int i = 0; i < 6; i++) {
									String hexadecimal =hexBlueAddress.toLowerCase().substring(i*2, i*2+2);
									macbytes[i]=xUtil.intToByteArray(Integer.parseInt(hexadecimal,16))[0];
							}
							Log.i(TAG, "MAC地址:" + xUtil.bytesToHexString(macbytes));
							// 前六位与MAC地址异或,后十位保持不变
							for (int j = 0; j < SixSubBytes.length; j++) {
								add6[j] = (byte) (SixSubBytes[j] ^ macbytes[j]);
							}
							String string = xUtil.bytesToHexString(xUtil.addBytes(add6, subBytes(AES.Decrypt(local_random.getBytes()),6,16)));
							
							// Compares hex text of bytes 4 to 19 with the expected value; a match
							// continues the handshake with queryState, and a mismatch shows the
							// dialog that can send the user back to search.
							if (xUtil.bytesToHexString(subBytes(msg, 4, 20)).equals(string)) {
								Log.i(TAG, "加密字符一致,合法车辆");
								MainActivity.getMainActivity().queryState();
							}else{
								Log.i(TAG, "加密字符不一致");
								mydialog = new MyDialog(
										MainActivity.this);
								mydialog.setMessage(getResources().getString(
										R.string.cishebeiweifeifa));
								mydialog.setYesOnclickListener(getResources().getString(R.string.ok),
										new MyDialog.onYesOnclickListener() {
											@Override
											public void onYesClick() {
												mydialog.dismiss();
												mBluetoothLeService
														.disconnect();
												mBluetoothLeService
														.stopSelf();
												AppManager.getAppManager()
														.finishAllActivity();
												startActivity(new Intent()
														.setClass(getApplicationContext(),
																searchActivity.class));
											}
										});

								mydialog.setNoOnclickListener(getResources().getString(R.string.cancel),
										new MyDialog.onNoOnclickListener() {
											@Override
											public void onNoClick() {
												mydialog.dismiss();
											}
										});
								mydialog.show();
							}
						} else if (BlueCode.equals("c5")) {// 方向
							event.setFangxiang(msg[4]);
						} else if (BlueCode.equals("c4")) {// 方向
							event.setFangxiang(msg[4]);
						} else if (BlueCode.equals("c2")) {// 设置油门
							try {
								Log.i(TAG, "设置油门:"
										+ xUtil.getShort(subBytes(msg, 4, 6), 0));
							} catch (Exception e1) {
								Log.i(TAG, "油门解析错误");
							}
						} else if (BlueCode.equals("cd")) {// 读取状态
							// Needs 13 bytes because byte 11 is read further down; shorter packets
							// return before the EventBus post.
							if (msg.length < 13) {
								Log.i(TAG, "错误包");
								return;
							} else {			
								// Only readings from 0 to 100 enter the average; the value is the
								// unsigned form of byte 9.
								if (xUtil.getUnsignedByte(msg[9])>=0 && xUtil.getUnsignedByte(msg[9])<=100) {
									battery = battery + (xUtil.getUnsignedByte(msg[9]));																				
									miss++;
									// Publishes the average every 1500 readings to the fragment,
									// event and segway_application, then resets the sum; the first
									// reading is published on its own.
									if (miss % 1500 == 0) {
										int intbattery = battery / 1500;
										setBattery(intbattery);	
										((carSpeed_fragment) carSpeed_fragment_2).setBattery(intbattery);
										event.setBattery(intbattery);
										segway_application.setBattry(intbattery);
										battery = 0 ;
									}else if (miss == 1) {
										setBattery(battery);
										((carSpeed_fragment) carSpeed_fragment_2).setBattery(battery);
										event.setBattery(battery);
										segway_application.setBattry(battery);
										battery = 0;
									}
									
								}
								
							    // Bytes 10 and 11 go to event unsigned on every valid cd packet,
							    // whatever the battery reading.
							    event.setDongli(xUtil.getUnsignedByte(msg[10]));
								event.setFangxiang(xUtil.getUnsignedByte(msg[11]));
								statusPackets++;	
							}
						} else if (BlueCode.equals("cc")) {// 读取里程与时间
							// msg[4]: 00表示时间, 01表示里程
							Log.i(TAG, "读取里程与时间");
							if (msg.length >= 13) {
								// Byte 4 selects the layout: 1 carries current and total distance
								// counts, 0 carries current and total time; other values change
								// nothing.
								if (msg[4]==0x01) {
									Log.i(TAG, "里程");																						
									 byte[]   bencilicheng= new byte[4];
	                                  bencilicheng[0]=msg[5];
	                                  bencilicheng[1]=msg[6];
	                                  bencilicheng[2]=msg[7];
	                                  bencilicheng[3]=msg[8];
	                                  int licheng=xUtil.byteArrayToInt(bencilicheng);
	                                  // The count is scaled by 3.14 × 83 / 1000 and truncated; a
	                                  // count of 1000 gives 1000 × 3.14 × 83 / 1000 = 260.62,
	                                  // stored as 260.
	                                  bencidistance=(int)(licheng*3.14*83/1000);
	                                  
	                                  Log.i(TAG, "本次行驶里程:"+bencidistance);
	                                  leijilichengs = new byte[] { msg[9], msg[10],
											msg[11], msg[12] };
	                                  int  LJLICHENG=xUtil.byteArrayToInt(leijilichengs);
	                                  leijidistance=(int)(LJLICHENG*3.14*83/1000);
	                                  Log.i(TAG, "累计行驶里程:"+LJLICHENG);

	                                  event.setBencilicheng(bencidistance);
	                                  segway_application.setBenciDiastance(bencidistance);
	                                  // The first distance after each connection is kept in
	                                  // startbencilicheng; the disconnect handler resets the flag
	                                  // so the next connection records again.
	                                  if (shifouweiwdiyici==0) {
	  									startbencilicheng = bencidistance;
	  									shifouweiwdiyici++;
	  								}
	  								((carSpeed_fragment) carSpeed_fragment_2).setDistance(bencidistance, leijidistance);										
	  								((carSpeed_fragment) carSpeed_fragment_2).setNengliang(bencidistance);
								} else if (msg[4]==0x00) {
									Log.i(TAG, "时间");
									
                                    byte[]   bencishijian= new byte[4];
	                                	  bencishijian[0]=msg[5];
	                                	  bencishijian[1]=msg[6];
	                                	  bencishijian[2]=msg[7];
	                                	  bencishijian[3]=msg[8];
	                                  benci_shijian=xUtil.byteArrayToInt(bencishijian);

	                                  Log.i(TAG, "本次行驶时间:"+benci_shijian);
	                                  //累计行驶时间
	                                  byte[] leijishijian = new byte[4];
	                                  leijishijian[0] = msg[9];
	                                  leijishijian[1] = msg[10];
	                                  leijishijian[2] = msg[11];
	                                  leijishijian[3] = msg[12];
	                                  leiji = xUtil.byteArrayToInt(leijishijian);
	                                  Log.i(TAG, "累计行驶时间:"+leiji);      
	                                    
	                                  ((carSpeed_fragment) carSpeed_fragment_2).setTime(benci_shijian, leiji);
	                                  	  event.setBencishijian(benci_shijian);
	
	                                  // Same first-sample rule for time: start_shijian keeps the
	                                  // first current-time value after each connection.
	                                  if (shifoujilushijian==0) {
		  									start_shijian = benci_shijian;
		  									shifoujilushijian++;
		  								}
								}
							}else{
								Log.i(TAG, "读取里程与时间数据错误");
								return;			
							}		
						} else if (BlueCode.equals("c9")) {// 写入
							Log.i(TAG, "写入:" + xUtil.byteArrayToInt(msg));
							byte[] bb = new byte[1];
							bb[0] = msg[4];
							if (!xUtil.bytesToHexString(bb).equals("ff")) {
								xUtil.bytesToHexString(bb).equals("01");
							}
						} else if (BlueCode.equals("ca")) {// 读取编号回复
							Log.i(TAG, "读取编号回复:" + xUtil.byteArrayToInt(msg));
							// Setting isupdate_page to false here, even for short replies, is what
							// makes later 86 and 98 replies take the remote-check path.
							SharePrefUtil.saveBoolean(getApplicationContext(), "isupdate_page", false);
							if (msg.length >= 15) {
								Log.i(TAG, "读取回复:" + xUtil.byteArrayToInt(msg));
								SharePrefUtil.saveBoolean(getApplicationContext(), "isupdate_page", false);
								// Bytes 4 to 18 are turned from hex back into a string and saved
								// as dev_id, which saveRecord and the ride upload use.
								cheliangID= xUtil.convertHexToString(xUtil
										.bytesToHexString(xUtil.subBytes(msg, 4, 19)));
								SharePrefUtil.saveString(getApplicationContext(), "dev_id", cheliangID);
								// Reading the MCU serial number is the next step of the handshake
								// once the device number is stored.
								MainActivity.getMainActivity().Readmcu();
								
							}else{
								mydialog = new MyDialog(	MainActivity.this);																																																		
								mydialog.setMessage(getResources().getString(R.string.feifacheliang));
								mydialog.setYesOnclickListener(getResources().getString(R.string.ok),
										new MyDialog.onYesOnclickListener() {
											@Override
											public void onYesClick() {
												mydialog.dismiss();
												mBluetoothLeService.disconnect();
												mBluetoothLeService.stopSelf();
												AppManager.getAppManager().finishAllActivity();
												startActivity(new Intent().setClass(getApplicationContext(),
													searchActivity.class));
											}
										});

								mydialog.setNoOnclickListener(getResources().getString(R.string.cancel),
										new MyDialog.onNoOnclickListener() {

											@Override
											public void onNoClick() {
												mydialog.dismiss();
												mBluetoothLeService.disconnect();
												mBluetoothLeService.stopSelf();
												AppManager.getAppManager().finishAllActivity();
												startActivity(new Intent().setClass(getApplicationContext(),
															searchActivity.class));

											}
										});
								mydialog.setCancelable(false);
								mydialog.show();
							}
						} else if (BlueCode.equals("d4")||BlueCode.equals("f0")) {// 总里程与时间
							// Bytes 4 to 7 are total time and bytes 8 to 11 total distance, each
							// decoded by xUtil.byteArrayToInt; 12 bytes is the minimum for that.
							if (msg.length < 12) {
								Log.i(TAG, "错误包");
								return;
							}
							byte[] zongshijian = { msg[4], msg[5], msg[6],
									msg[7] };
							byte[] zonglicheng = { msg[8], msg[9], msg[10],
									msg[11] };
							int Tshijian = xUtil.byteArrayToInt(zongshijian);
							int Tlicheng = xUtil.byteArrayToInt(zonglicheng);
							Log.i(TAG, "总里程:" + Tlicheng + "总时间:" + Tshijian);
							((carSpeed_fragment) carSpeed_fragment_2).setTotal(
									Tlicheng, Tshijian);
						} else if (BlueCode.equals("d3")||BlueCode.equals("e9")) {// 本次里程与时间
							// Same layout as the total reply: current time in bytes 4 to 7 and
							// current distance in bytes 8 to 11.
							if (msg.length < 12) {
								Log.i(TAG, "错误包");
								return;
							}
							byte[] bencishijian = new byte[4];
							bencishijian[0] = msg[4];
							bencishijian[1] = msg[5];
							bencishijian[2] = msg[6];
							bencishijian[3] = msg[7];
							byte[] bencilicheng = new byte[4];
							bencilicheng[0] = msg[8];
							bencilicheng[1] = msg[9];
							bencilicheng[2] = msg[10];
							bencilicheng[3] = msg[11];
							int shijian = xUtil.byteArrayToInt(bencishijian);
							int licheng = xUtil.byteArrayToInt(bencilicheng);
							Log.i(TAG, "本次里程:" + licheng + "本次时间:" + shijian);
							((carSpeed_fragment) carSpeed_fragment_2).setCurrent(
									licheng, shijian);
						} else if (BlueCode.equals("d2")) {// 呼吸灯模式
							Log.i(TAG, "呼吸灯模式:" + msg[4]);
							Log.i(TAG, "呼吸灯数据:" + xUtil.bytesToHexString(msg));
							event.setHuxideng(msg[4]);
							Intent set = new Intent("huxi");
							set.putExtra("mode", msg[4]);						
							// With 12 or more bytes two colour triples (bytes 5 to 7 and 8 to 10)
							// are added as hex strings; shorter packets broadcast only the mode.
							if (msg.length>=12) {
								byte[] rgb1 = new byte[3];
								rgb1[0] = msg[5];
								rgb1[1] = msg[6];
								rgb1[2] = msg[7];
								
								byte[] rgb2 = new byte[3];
								rgb2[0] = msg[8];
								rgb2[1] = msg[9];
								rgb2[2] = msg[10];		
								set.putExtra("rgb1", xUtil.bytesToHexString(rgb1));
								set.putExtra("rgb2", xUtil.bytesToHexString(rgb2));
							}
							sendBroadcast(set);
						} else if (BlueCode.equals("d1")) {// 设置车灯颜色
							Log.i(TAG, "设置车灯颜色:" + msg[4]);
							event.setSetColor(msg[4]);
						} else if (BlueCode.equals("f4")) {// 充电状态
							Log.i(TAG, "充电状态:" + msg[4]);
							event.setChongdianzhuangtai(msg[4]);
							// Any value other than 1 clears chongdianzhuangtai, which onClick
							// checks before opening remote control for cartype 3.
							if (msg[4]==0x01) {
								chongdianzhuangtai=true;
							} else {
								chongdianzhuangtai=false;
							}
						} else if (BlueCode.equals("9a")) {// 设置大灯
							Log.i(TAG, "设置大灯:" + msg[4]);
						} else if (BlueCode.equals("9b")) {// 获取大灯
							Log.i(TAG, "获取大灯:" + msg[4]);
							// Stores the headlight state in segway_application, then broadcasts
							// the raw byte as "dadeng".
							if (msg[4]==0x01) {
								segway_application.setDadengState(true);
							}else{
								segway_application.setDadengState(false);
							}
							Intent set = new Intent("dadeng");
							set.putExtra("dadengState", msg[4]);
							sendBroadcast(set);
							
							event.setDadeng(msg[4]);
						} else if (BlueCode.equals("9c")) {// 助力角度调整
							// Byte 2 gives the payload size: with 3 only byte 4 is used and the
							// second byte of bb stays 0; with 4 and at least 6 bytes both bytes 4
							// and 5 are used; xUtil.getShort2 combines them.
							if (msg[2] == 0x03) {
								byte[] bb = new byte[2];
								bb[0] = msg[4];
								Intent set = new Intent("zhuli");
								set.putExtra("jiaodu", xUtil.getShort2(bb, 0));
								sendBroadcast(set);
								Log.i(TAG, "助力角度调整:" + msg[4] + "--"
										+ xUtil.bytesToHexString(msg));

							} else if (msg[2] == 0x04 && msg.length >= 6) {
								byte[] bb = new byte[2];
								bb[0] = msg[4];
								bb[1] = msg[5];
								Intent set = new Intent("zhuli");
								set.putExtra("jiaodu", xUtil.getShort2(bb, 0));
								sendBroadcast(set);
								Log.i(TAG, "助力角度调整:" +xUtil.getShort2(bb, 0)  + "--"
										+ xUtil.bytesToHexString(msg));
							}
						}else if (BlueCode.equals("9d")) {// 电机参数
							Intent set = new Intent("zhuanxiang");
							set.putExtra("dianji", msg[4]);
							sendBroadcast(set);
							Log.i(TAG, "电机参数:" + msg[4]);
						}else if (BlueCode.equals("9e")) {// 骑行方向
							Intent set = new Intent("qixingfangxiang");
							set.putExtra("fangxiang", msg[4]);
							sendBroadcast(set);
							Log.i(TAG, "骑行方向:" + msg[4]);
						}

			}
		}	
			// Posted after every packet that passed the early returns, so subscribers receive the
			// same EventBean instance each time with the fields changed so far.
			EventBus.getDefault().post(event);
	}
	};

	/**
	 * Counters for received bytes, valid cd status packets and dropped packets; in this class they
	 * are only incremented, never read.
	 */
	private int total = 0;
	private int statusPackets = 0;
	private int unparsedPackets = 0;

	private String hexBlueAddress;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("ACTION_GATT_CONNECTED".equals(action)) {
				// Acts only on the 0 to 1 transition and records the ride's start date and time at
				// that moment.
				if (BlueState != 1) {
					Log.i(TAG, "蓝牙连接成功");
					// 改变蓝牙连接状态
					BlueState = 1;
					// FirstSaveRecord is set on each new connection; nothing else in this class
					// reads it.
					FirstSaveRecord = true;
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					start_date = formatter1.format(curDate);
					start_time = formatter2.format(curDate);
				}
			} else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
				if (BlueState != 0) {
					Log.i(TAG, "蓝牙连接断开");
					
					// Resetting these makes the next services-discovered broadcast rerun the
					// handshake and the next cc replies record new start values.
					BlueState = 0;
					BlueChState = 0;
					shifouweiwdiyici = 0;
					shifoujilushijian = 0;
					// 结束时间
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					end_date = formatter1.format(curDate);
					end_time = formatter2.format(curDate);
					MainActivity.getMainActivity().isconnecting = false;
					// Asks the service to disconnect even though the link is already down, before
					// the fragment task is stopped and the app-wide state cleared.
					mBluetoothLeService.disconnect();
					if (isshow==false) {
						Log.i(TAG, "执行到了");
					}
					((carSpeed_fragment) carSpeed_fragment_2).StopRun();
					segway_application.getInstance().setBlueConnectState(false);
					// isConnect is false only after an a7 reply reported a non-zero state; then
					// the disconnect is silent and no reconnect starts.
					if (isConnect) {
						Intent myintent = new Intent("disconnect");
						sendBroadcast(myintent);
						// In the background (after onStop) it reconnects without a dialog; 5 s
						// later "re_disconnect" is broadcast if segway_application still reports
						// no connection.
						if (isCurrentPage == false) {
							
							reconnect();	
							new Thread() {
								public void run() {
									try {
										sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (segway_application.getInstance().isBlueConnectState()==false) {
									Intent myintent = new Intent("re_disconnect");
									sendBroadcast(myintent);	
									}
								};
							}.start();
						} else {
							// In the foreground the user chooses: reconnect with a progress HUD,
							// or return to the search screen with reconnect=true.
							mydialog = new MyDialog(MainActivity.this);
							mydialog.setMessage(getResources().getString(
									R.string.duankailianjie));
							mydialog.setYesOnclickListener(getResources().getString(R.string.chongxinlianjie),
									new MyDialog.onYesOnclickListener() {
										@Override
										public void onYesClick() {
											mydialog.dismiss();
											reconnect();
											reconnect_progressHUD = new ZProgressHUD(MainActivity.this);
											reconnect_progressHUD.setMessage(getResources()
													.getString(R.string.zhengzailianjie));
											reconnect_progressHUD.setSpinnerType(2);
											reconnect_progressHUD.show();
											new Thread() {
												public void run() {
													try {
														sleep(5000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													
													// Still disconnected after 5 s: case 111 unbinds,
													// stops the service, closes all activities and opens
													// search with reconnect=true.
													if (segway_application.getInstance().isBlueConnectState()==false) {
														Message msg = Message.obtain();
														msg.what = 111;
														mHandler.sendMessage(msg);
													}
												};
											}.start();

										}
									});

							mydialog.setNoOnclickListener(getResources().getString(R.string.chongxin_search),
									new MyDialog.onNoOnclickListener() {
										@Override
										public void onNoClick() {
											mydialog.dismiss();
											mBluetoothLeService.disconnect();
											mBluetoothLeService.stopSelf();
											AppManager.getAppManager()
													.finishAllActivity();
											Intent intent = new Intent();
											intent.putExtra("reconnect", true);
											intent.setClass(MainActivity.this, searchActivity.class);
											startActivity(intent);
										}
									});
							mydialog.setCancelable(false);
							mydialog.show();
						}						
					}
				}
			} else if ("ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Runs the discovery handling once per connection; BlueChState is set to 1 only
				// after notification is enabled.
				if (BlueChState != 1) {
					Log.i(TAG, "蓝牙服务搜索");
					ArrayList<BluetoothGattService> services = (ArrayList<BluetoothGattService>) mBluetoothLeService
							.getSupportedGattServices();
					if (services != null && services.size() >= 1) {
						for (int i = 0; i < services.size(); i++) {
							// The car's service is the one with UUID
							// 0000fd66-0000-1000-8000-00805f9b34fb; if none matches, blueservice
							// keeps its previous value.
							if (services.get(i).getUuid().toString()
									.equals("0000fd66-0000-1000-8000-00805f9b34fb")) {	
								Log.i(TAG, "UUID相同");
								blueservice = services.get(i);
							}
						}
						Log.i(TAG, "服务列表长度:" + services.size());
						Log.i(TAG, "服务UUID:" + blueservice.getUuid());
						ArrayList<BluetoothGattCharacteristic> list = (ArrayList<BluetoothGattCharacteristic>) blueservice
								.getCharacteristics();
						Log.i(TAG, "特征值列表长度:" + list.size());
						if (list.size() < 1) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.blueconnect_error), Toast.LENGTH_SHORT).show();
							return;
						}

						for (int i = 0; i < list.size(); i++) {
							// The characteristic used for both writes and notifications is
							// 0000fddd-0000-1000-8000-00805f9b34fb; myReceiver's car-data branch
							// is keyed to this UUID.
							if (list.get(i).getUuid().toString()
									.equals("0000fddd-0000-1000-8000-00805f9b34fb")) {
								characteristic = list.get(i);
							}
						}
						Log.i(TAG, "特征值:" + characteristic.getUuid());
						int charaProp = characteristic.getProperties();
						if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							mBluetoothLeService.setCharacteristicNotification(
									characteristic, true);
							BlueChState = 1;
							MainActivity.getMainActivity().isconnecting = true;
							// 发送验证
							if (handler != null) {
								handler.removeCallbacks(run);
							}
							
							if (reconnect_progressHUD != null) {
								if (reconnect_progressHUD.isShowing()) {
									reconnect_progressHUD.dismiss();
								}
							}

							Intent myintent = new Intent("connect");
							sendBroadcast(myintent);
							
							segway_application.getInstance().setBlueConnectState(true);
							
							// Waits 100 ms after enabling notifications, then case 555 on the main
							// thread sends the random-string check that starts the handshake.
							new Thread() {
								public void run() {
									try {
										sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message msg = Message.obtain();
									msg.what = 555;
									mHandler.sendMessage(msg);
								};
							}.start();	
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.blueconnect_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	// 弹出框自动重连 handler与runable
	private Handler handler;
	/**
	 * Rebind loop: each run reposts itself 3 s later, unbinds if bound and binds again, so
	 * onServiceConnected calls connect on the saved address each time.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 3000);
			if (isBound) {
				unbindService(mServiceConnection);
				isBound = false;
			}
			Intent gattServiceIntent = new Intent(MainActivity.this,
					BluetoothLeService.class);
			isBound = bindService(gattServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);
		}
	};
	private Handler bluehandler;

	/**
	 * Action names are plain strings that must match what BluetoothLeService broadcasts.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * Main-thread dispatcher: worker threads sleep for a delay, then post one of these codes so
	 * that UI and BLE work run here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222:
				// 222 starts the same rebind loop as reconnect, but with a 3 s first delay, and
				// shows a toast.
				if (handler == null) {
					handler = new Handler();
				}
				handler.postDelayed(run, 3000);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.chongxinlianjie), Toast.LENGTH_SHORT)
						.show();
				break;
			case 333:
				// 333 disconnects, stops the service and closes all activities without starting
				// search.
				mBluetoothLeService.disconnect();
				mBluetoothLeService.stopSelf();
				AppManager.getAppManager().finishAllActivity();
				break;
			case 444:
				// 444 runs after the exit dialog's confirm: it stamps the end time, saves a ride
				// record with flag "0" and then uploads through Stoprun.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				end_date = formatter1.format(curDate);
				end_time = formatter2.format(curDate);
				saveRecord(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), start_date, start_time, end_date, end_time,
						String.valueOf(benci_shijian), String.valueOf(bencidistance), String.valueOf(speed),
						SharePrefUtil.getString(getApplicationContext(), "dev_id", ""), "0");
				Stoprun();
				break;
			case 555:
				// 生成随机数
                local_random = CAR_KEY.generateRandomString(16);
                MainActivity.getMainActivity().CheckCar(Segway.CheckCar(local_random));
				break;
			case 666:
				// 666 writes a single zero byte after OAD notification was enabled on the ffc1
				// characteristic.
				MainActivity.getMainActivity().setTest((byte)0);
				break;
			case 777:
				Log.i(TAG, "准备读取升级文件");
				// 777 always loads ImageB.bin and writes only its 8-byte header.
				oADshengjiDatas = xUtil.readDataFromSD("ImageB.bin");
				Log.i(TAG,"升级文件的大小:"+ oADshengjiDatas.length);
	            byte[] subBytes = xUtil.subBytes(oADshengjiDatas, 4, 12);
	            Log.i(TAG, xUtil.bytesToHexString(subBytes));
	            if (characteristic != null && mBluetoothLeService != null) {
	    			characteristic.setValue(subBytes);
	    			mBluetoothLeService.writeCharacteristic(characteristic);
	    		}
				break;
			case 888:
				// 888 starts the OAD transfer with the image chosen from the query reply.
				writeUpdate2(OADVersion);
				break;
			case 999:
				// 999 starts the 15 ms block sender once the header has gone out.
				lanyashengjirun();
				break;
			case 1000:
				setZaixianShengji(new byte[]{10,11,12});
				break;
			case 1001:
				// 1001 reads the NiuNiu headlight, then 100 ms later asks about uploading, spacing
				// out the two writes.
				MainActivity.getMainActivity().GetNiuNiuDadeng();
				new Thread(){
	            	public void run() {
	            		try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					MainActivity.getMainActivity().OrUploadData();
	            	};
	            }.start();
				break;
			case 111:
				// 111 gives up on reconnecting: it unbinds, closes everything and opens the search
				// screen with reconnect=true.
				if (isBound) {
					unbindService(mServiceConnection);
					isBound = false;
				}
				mBluetoothLeService.disconnect();
				mBluetoothLeService.stopSelf();
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent();
				intent.putExtra("reconnect", true);
				intent.setClass(MainActivity.this, searchActivity.class);
				startActivity(intent);
				break;
			}
		}

	};

	// Code to manage Service lifecycle.
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service is bound in-process, so the binder is cast to LocalBinder to get the
			// service object stored in the static field.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				MainActivity.this.finish();
			}	
			// Automatically connects to the device upon successful start-up initialization.
			mBluetoothLeService.connect(SharePrefUtil.getString(getApplicationContext(), "BlueAddress", ""));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Senders check this field, so after the service goes away they become no-ops until a
			// rebind.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Plain random string from case 555; the c8 branch needs this exact value to compute the
	 * expected answer.
	 */
	private String local_random;
	
	// 返回结果接口
	public interface SuodingCallback {
		public void jiesuo();

		public void suoding();

	}

	public interface BatteryCallback {
	}

	/**
	 * Same shutdown as OrToSearch but without dismissing the HUD or calling AppExit.
	 */
	public void reSearch() {
		mBluetoothLeService.disconnect();
		mBluetoothLeService.stopSelf();
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * Every ending of Stoprun comes here: dismiss the upload HUD, disconnect, stop the service,
	 * finish all activities and exit.
	 */
	public void OrToSearch() {
		if (progressHUD != null) {
			progressHUD.dismiss();
		}
		mBluetoothLeService.disconnect();
		mBluetoothLeService.stopSelf();
		AppManager.getAppManager().finishAllActivity();
		AppManager.getAppManager().AppExit(getApplicationContext());
	}

	/**
	 * Uploads the most recent stored ride record by UDP, then exits through OrToSearch whatever
	 * the outcome.
	 */
	public void Stoprun() {	
		if (udp == null) {
			udp = new UdpParamsUtil();
		}
		// Reads back the newest LitePal record, normally the one case 444 just saved, and takes
		// the ride fields from it rather than from memory.
		guijijilu record = DataSupport.findLast(guijijilu.class);
		if (record == null) {
			OrToSearch();
		}else {
			start_date = record.getStart_date();
			start_time = record.getStart_time();
			end_date = record.getEnd_date();
			end_time = record.getEnd_time();
			// Integer.parseInt requires the stored strings to be whole numbers; saveRecord from
			// case 444 stores them with String.valueOf of ints.
			benci_shijian = Integer.parseInt(record.getBenci());
			bencidistance = Integer.parseInt(record.getBencidistance());

			String shichang = record.getBenci();
			String licheng = record.getBencidistance();
			Log.i(TAG, "开始日期:" + start_date + "--开始时间:" + start_time
					+ "--结束日期:" + end_date + "--结束时间:" + end_time + "--本次时长:"
					+ shichang + "--本次里程:" + licheng);
			// A negative distance exits without uploading; zero and positive distances are
			// uploaded.
			if (bencidistance<0) {
				OrToSearch();
				Log.i(TAG, "无里程变化,不上传");
			} else {
			connectprogressHUD = new ZProgressHUD(MainActivity.this);
			connectprogressHUD.setMessage(getResources().getString(R.string.zhengzaishangchuan));
			connectprogressHUD.setSpinnerType(2);
			connectprogressHUD.show();
			// The speed field is distance divided by time, times 1000, truncated: 500 distance in
			// 100 time units gives 500 / 100 × 1000 = 5000.
			udp.UdpRequest(
					KDparams.SendCarDataParams(
							SharePrefUtil.getString(
									getApplicationContext(), "user_id", ""),
							start_date, start_time, end_date, end_time,
							String.valueOf(benci_shijian),
							String.valueOf(bencidistance),
							String.valueOf((int) ((Float.parseFloat(String
									.valueOf(bencidistance)) / Float
									.parseFloat(String.valueOf(benci_shijian))) * 1000)),
							SharePrefUtil.getString(getApplicationContext(), "dev_id", "")),
					new UdpParamsUtil.UdpCallback() {
						@Override
						public void TimeOut() {
							Log.i(TAG, "提交行驶记录超时");
							OrToSearch();
						}

						@Override
						public void Onsucess(byte[] result) {
							Log.i(TAG, "提交行驶记录成功");
							// 清空表中数据
							DataSupport.deleteAll(guijijilu.class);
							OrToSearch();
						}

						@Override
						public void OnFail(byte[] result) {
							Log.i(TAG, "提交行驶记录失败");
							OrToSearch();
						}
					});
			}
		}
	}

	/**
	 * 监听返回键,确认后退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key opens the exit dialog; the method returns false for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mydialog = new MyDialog(MainActivity.this);
			mydialog.setMessage(getResources().getString(
					R.string.shifoutuichuyingyong));
			mydialog.setYesOnclickListener(getResources().getString(R.string.ok), new MyDialog.onYesOnclickListener() {
				@Override
				public void onYesClick() {
					mydialog.dismiss();
					// The thread only posts 444, so saving and uploading run on the main thread.
					new Thread() {
						public void run() {
							Message msg = Message.obtain();
							msg.what = 444;
							mHandler.sendMessage(msg);
						};
					}.start();
				}
			});
			mydialog.setNoOnclickListener(getResources().getString(R.string.cancel), new MyDialog.onNoOnclickListener() {
				@Override
				public void onNoClick() {
					mydialog.dismiss();
				}
			});
			mydialog.show();
			break;
		}
		return false;

	}

	boolean isShow2 = false;
	boolean isUpload = false;
	boolean FirstSaveRecord = false;
	boolean shifouUpdateRecord = false;

	/**
	 * Opens the full-screen keypad at most once at a time; finishing input stores the password in
	 * carPasswrodString and sends it with JiaoyanCode.
	 */
	public void OutputPassword() {
		if (bluepassDialog == null || !bluepassDialog.isShowing()) {
			// 创建Dialog并设置样式主题
			bluepassDialog = new Dialog(this);
			// 设置自定义的界面
			bluepassDialog.setContentView(R.layout.dialog_bluetooth_password2);
			payEditText = (PayEditText) bluepassDialog
					.findViewById(R.id.PayEditText_pay2);
			tv_keyboard_xiugailanyamima = (TextView) bluepassDialog
					.findViewById(R.id.tv_keyboard_xiugailanyamima2);
			keyboard = (Keyboard) bluepassDialog
					.findViewById(R.id.KeyboardView_pay2);
			// 设置数据
			keyboard.setKeyboardKeys(KEY);
			// 设置监听
			keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {

				@Override
				public void onKeyClick(int position, String value) {
					// Positions 0 to 8 and 10 are digits, 9 deletes, and 11 adds nothing.
					if (position < 11 && position != 9) { // 点击0~9按钮
						payEditText.add(value);
					} else {
						if (position == 9) { // 点击删除按钮
							payEditText.remove();
						}
					}
				}
			});
			/** 设置输入完成监听 **/
			payEditText
					.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
						@Override
						public void onInputFinished(String password) {
							carPasswrodString = password;
							MainActivity.getMainActivity().JiaoyanCode(
									password.getBytes());
							bluepassDialog.dismiss();
						}
					});
			Context context = bluepassDialog.getContext();
			// Looks up the platform title divider by name and makes it transparent when the theme
			// has one.
			int DividierId = context.getResources().getIdentifier(
					"android:id/titleDivider", null, null);
			View divider = bluepassDialog.findViewById(DividierId);
			if (divider != null) // a theme may have no title divider
				divider.setBackgroundColor(0x00000000);
			bluepassDialog.setCancelable(false);
			bluepassDialog.show();
			Window window = bluepassDialog.getWindow();

			// The window attributes are changed after show so that the dialog fills the screen on
			// a white background.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setBackgroundDrawableResource(R.color.white);
		}

	}

	FileInputStream inputStream;
	String hexLineStr;

	/**
	 * These two flags make the cc branch keep only the first distance and time after each
	 * connection; both are reset on disconnect.
	 */
	private int shifouweiwdiyici = 0;
	private int shifoujilushijian = 0;
	private boolean chongdianzhuangtai = false;
	private String carPasswrodString;
	private PayEditText payEditText;
	private Keyboard keyboard;
	private TextView tv_keyboard_xiugailanyamima;
	/**
	 * Parallel lists built at the start of a HEX transfer: frames to send and their hex text for
	 * comparing with echoes, indexed by shengjiDataNum.
	 */
	private ArrayList<byte[]> ShengjidataList;
	private ArrayList<String> shengjiStringlist;
	private int shengjiDataNum = 0;
	private byte[] bs;
	/**
	 * Starts as "00"; car-data packets of four bytes or fewer are dropped before the echo check,
	 * so nothing matches until a transfer sets a real frame.
	 */
	private String senddata = "00";
	/**
	 * Public as well as reached through GetIsControl and setControl; no reply branch here changes
	 * it.
	 */
	public boolean CarisControl = false;

	/**
	 * 启动速度页的任务
	 */
	public void startRun() {
		((carSpeed_fragment) carSpeed_fragment_2).StopRun();
		((carSpeed_fragment) carSpeed_fragment_2).run();
	}

	/**
	 * Restarts the fragment task by stopping and starting it, so returning from another screen
	 * does not leave two tasks running.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		startRun();
	}

	/**
	 * Goes through carSpeed_fragment.speed_fragment() rather than the fragment field held here.
	 */
	public void stopRunable() {
		carSpeed_fragment.speed_fragment().StopRun();
	}

	/**
	 * A new EventBean on every start means fields collected before a stop are not carried into
	 * later EventBus posts.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		event = new EventBean();

		segway_rb_carSpeed.setChecked(true);
		isCurrentPage = true;
	}

	/**
	 * Marks the screen as not visible so that a disconnect reconnects in the background without a
	 * dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isCurrentPage = false;
	}

	/**
	 * Only the speed button switches fragments; the other buttons start separate activities with
	 * the same slide animation.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.segway_rb_carSpeed) {
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();

			// ft1 is never committed, so the show has no effect; the fragment added in
			// initViews_segway stays visible.
			if (carSpeed_fragment_2 == null) {
				carSpeed_fragment_2 = new carSpeed_fragment();
			}

			ft1.show(carSpeed_fragment_2);
			num = 1;
		} else if (v.getId() == R.id.segway_rb_carControl) {
			if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==0) {
				startActivity(new Intent(getApplicationContext(),
						CarControlActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if (SharePrefUtil.getInt(getApplicationContext(), "cartype", 0)==3) {
				// For cartype 3 remote control is refused while the last f4 reply reported
				// charging.
				if (chongdianzhuangtai) {
					Toast.makeText(getApplicationContext(), "当前为充电状态,不可遥控", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(getApplicationContext(),
							CarControlActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
	
		} else if (v.getId() == R.id.segway_rb_location) {
			startActivity(new Intent().setClass(getApplicationContext(),
					RecordTrailActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.segway_rb_wo) {
			startActivity(new Intent().setClass(getApplicationContext(),
					PersonSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * Ride values filled by the cc replies and, in Stoprun, reloaded from the stored record before
	 * upload.
	 */
	private int benci_shijian;
	private int start_shijian;
	private int start_licheng;
	private int bencidistance;
	private byte[] leijilichengs;
	private int leijidistance = 0;

	/**
	 * 保存历程记录
	 * 
	 * @param user_id
	 * @param start_date
	 * @param start_time
	 * @param end_date
	 * @param end_time
	 * @param benci
	 * @param bencidistance
	 * @param speed
	 */
	public void saveRecord(String user_id, String start_date,
			String start_time, String end_date, String end_time, String benci,
			String bencidistance, String speed, String dev_id, String biaozhiwei) {

		// Saves one LitePal row per call; case 444 passes "0" as biaozhiwei and the device number
		// saved by the ca branch as dev_id.
		guijijilu bean = new guijijilu();
		bean.setUser_id(user_id);
		bean.setStart_date(start_date);
		bean.setStart_time(start_time);
		bean.setEnd_date(end_date);
		bean.setEnd_time(end_time);
		bean.setBenci(benci);
		bean.setBencidistance(bencidistance);
		bean.setSpeed(speed);
		bean.setMcu_id(dev_id);
		bean.setBiaozhiwei(biaozhiwei);
		bean.save();

	}

	private int qixingnum = 1;
	private int lichengbiaoji = 1;

	/**
	 * Reads update.hex line by line in Intel HEX layout and concatenates the data records into one
	 * byte array, padding each record to 16 bytes; a missing file or a read error returns what was
	 * collected so far.
	 */
	public byte[] ReadHex() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			// A missing file returns an empty array, which the receiver answers with "update_no".
			inputStream = new FileInputStream("/sdcard/update.hex");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bo.toByteArray();
		}
		
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			while ((hexLineStr = bufferedReader.readLine()) != null) {
				// Lines that do not start with ':' are skipped; kept lines must have a byte count
				// (characters 1 to 2) other than 00 and a record type (characters 7 to 8) of 00.
				if (!hexLineStr.startsWith(":", 0)) {
					Log.i(TAG,"数据错误,不加入数组");
				} else if (!hexLineStr.substring(1, 3).equals("00")
						&& hexLineStr.substring(7, 9).equals("00")) {
					// 只取数据记录,不足16字节的补0
					if (hexLineStr.substring(1, 3).equals("10")) {
						 // A count of 10 hex (16 bytes) takes the 32 data characters from position
						 // 9 as they are.
						 String string2 = hexLineStr.substring(9, 41);
						 byte[] b = xUtil.hexStringToByte(string2);
						 bo.write(b);
					} else {
						// Shorter records are padded with '0' characters to 32; a count of 08
						// gives 8 bytes, 16 characters taken, and 32 − 16 = 16 zeros appended.
						int length = Integer.parseInt(hexLineStr.substring(1, 3), 16);
						int Xlength = 32 - length * 2;		
						String string2 = hexLineStr.substring(9, length * 2 + 9);
						for (int x = 0; x < Xlength; x++) {
							string2 = string2 + "0";
						}
						byte[] b = xUtil.hexStringToByte(string2);
						bo.write(b);
					 }
				}
				// Counts every line read, skipped ones included.
				hexLineNum++;
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return bo.toByteArray();
	}

	int hexLineNum = 0;

	/**
	 * Big-endian: 258 becomes {0, 0, 1, 2}, so the last two bytes hold the low 16 bits used for
	 * packet numbers.
	 */
	public  byte[] intToByteArray(int value) { 
    byte[] b = new byte[4]; 
    b[3] = (byte) (value & 0xFF); 
    b[2] = (byte) ((value >> 8) & 0xFF); 
    b[1] = (byte) ((value >> 16) & 0xFF); 
    b[0] = (byte) ((value >> 24) & 0xFF); 
    return b; 
	} 
	/**
	 * count is an exclusive end index, not a length: subBytes(msg, 4, 20) returns 16 bytes, and an
	 * end beyond src.length throws.
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count - begin];
		for (int i = begin; i < count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * Reads the whole file into an array sized by its length and decodes it as ASCII; a missing
	 * file leaves the array at that size, and an unsupported encoding returns null.
	 */
	public String readToString(String fileName) {
		String encoding = "ASCII";
		File file = new File(fileName);
		Long filelength = file.length();
		byte[] filecontent = new byte[filelength.intValue()];
		try {
			FileInputStream in = new FileInputStream(file);
			in.read(filecontent);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return new String(filecontent, encoding);
		} catch (UnsupportedEncodingException e) {
			System.err.println("The OS does not support" + encoding);
			e.printStackTrace();
			return null;
		}
	}
}
