/*
 * Builds the byte frames that the app sends to the balance car over Bluetooth, one method per
 * command. Most frames are 0x55 0xAA, a length byte equal to the payload size plus 2, a command
 * byte, the payload and a checksum byte. The checksum is the length, command and payload bytes
 * added together and cut to 8 bits. Fixed frames are built once and cached in fields of the one
 * shared instance. Frames that carry a value are rebuilt on every call.
 */
package com.welderix.balancecar.BuleTooth.command;

import android.os.Build;
import android.util.Log;

import com.welderix.balancecar.util.xUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Segway {
	/**
	 * Created on the first getSegway call. Every cached frame below is held on this single object,
	 * so the arrays stay alive for the life of the process.
	 */
	private static Segway instance;
	private byte[] getDeviceState;//获取设备状态
    private byte[] speed;		  // 蓝牙设置速度
    private byte[] suoding;//设备控制 状态标志位
    private byte[] getsuoding ; //将获取是否设置所定状态发给蓝牙模块
    private byte[] jiesuo ;     //解锁状态   
    private byte[] Battery;             // 获取电池电量
    private byte[] getXiansu; // 获取限速
    private byte[] setPingheng; 
    private byte[] getControlState; 
    private byte[] setYaokong;    
    private byte[] HeartBeat;
    private byte[] getDongli;
    private byte[] getLingmindu;  
    private byte[] readcurrent;  
    private byte[] readzongji;  
    private byte[] dadeng;  
    private byte[] huoqudadeng;  
    private byte[] getPingheng;  
    private byte[] huxideng;  
    private byte[] setlight;  
    private byte[] shenfenyanzheng; //密码验证
	private Segway() {
		
	}
	/**
	 * Lazily creates the instance on first use. Later calls return that same object.
	 */
	public static Segway getSegway() {
		if (instance == null) {
			instance = new Segway();
		}
		return instance;
	}
	
	/**
	 * Fixed frame with no payload: length 0x02, command 0x04, checksum 0x02+0x04 = 0x06. Each call
	 * returns the same cached array, so a caller that edits it changes what later callers get.
	 */
	public byte[] Speed() {
		if (speed == null) {
			speed = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x04,0x06};	
		}
		return speed;
	}
	/**
	 * Same command 0x08 as jiesuo with payload 0x01, so the checksum is 0x03+0x08+0x01 = 0x0C.
	 * Unlocking sends payload 0x00 and checksum 0x0B.
	 */
	public byte[] suoding(){
		if (suoding == null) {
			suoding = new byte[] {(byte)0x55,(byte)0xAA,0x03,0x08,0x01,0x0C};
		}
		return suoding;
	}
	public byte[] jiesuo(){
		if (jiesuo == null) {
			jiesuo = new byte[] {(byte)0x55,(byte)0xAA,0x03,0x08,00,0x0B};  	//解锁
		}
		return jiesuo;
	}
	public byte[] getSuoding(){
		if (getsuoding == null) {
			getsuoding = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x09,0x0B};
		}
		return getsuoding;
	}
	public byte[] getBattery() {
		if (Battery == null) {
			Battery = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x05,0x07};
		}
		return Battery;
	}
	
	public byte[] getXiansu() {
		if (getXiansu == null) {
			getXiansu = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x10,0x12};
				}
		return getXiansu;
	}
	//限速
	public byte[] setXiansu(byte Xiansu) {
		// ByteArrayOutputStream.write(byte[]) is declared to throw IOException, which is why the
		// try is needed. The single-byte write never throws.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x0F}; 
			bo.write(a); 
			bo.write(Xiansu); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		// Java widens the bytes to int before adding, and the cast back keeps only the low 8 bits.
		// For Xiansu 0xF0 the sum is -16+18 = 2, the same as (0xF0+0x12) & 0xFF.
		jiaoyan = (byte) (jiaoyan+Xiansu+18); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
    public byte[] getDongli() {
    	if (getDongli == null) {
			getDongli = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x12,0x14};
				}
		return getDongli;
	}
	//动力
	public byte[] setDongli(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x11}; 
			bo.write(a); 
			bo.write(X); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+20); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
    public byte[] getLingmindu() {
    	if (getLingmindu == null) {
			getLingmindu = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x14,0x16};
				}
		return getLingmindu;
	}
	
	//灵敏度
	public byte[] setLingmindu(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x13}; 
			bo.write(a); 
			bo.write(X); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+22); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
	/**
	 * Sends command 0x30. The checksum constant 51 is 0x03+0x30.
	 */
	public byte[] setzhuanxiangLingmindu(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x30}; 
			bo.write(a); 
			bo.write(X); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+51); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	 /**
	  * Cached as a zero-length array, so sending it writes no bytes.
	  */
	 public byte[] getPingheng() {
    	if (getPingheng == null) {
			getPingheng = new byte[] {};
				}
		return getPingheng;
	}
	public byte[] setPingheng() {
    	if (setPingheng == null) {
			setPingheng = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x15,0x17};
				}
		return setPingheng;
	}
	public byte[] getControlState() {
    	if (getControlState == null) {
			getControlState = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x26,0x28};
				}
		return getControlState;
	}
	public byte[] setYaokong() {
    	if (setYaokong == null) {
			setYaokong = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x0C,0x0E};
				}
		return setYaokong;
	}
    
	/**
	 * Also a zero-length cached array.
	 */
	public byte[] HeartBeat() {
		if (HeartBeat == null) {
			HeartBeat = new byte[] {};
		}
		return HeartBeat;
	}
	
	/**
	 * Carries a single 0x00 payload byte, giving checksum 0x03+0x53+0x00 = 0x56. ReadTotal follows
	 * the same pattern with command 0x54.
	 */
	public byte[] ReadCurrent() {
		if (readcurrent == null) {
			readcurrent = new byte[] {(byte)0x55,(byte)0xAA,0x03,0x53,00,0x56};
		}
		return readcurrent;
	}
	
	public byte[] ReadTotal() {
		if (readzongji == null) {
			readzongji = new byte[] {(byte)0x55,(byte)0xAA,0x03,0x54,00,0x57};
		}
		return readzongji;
	}
	
	/**
	 * 29 is length 0x03 plus command 0x1A. Reading the value back uses command 0x1B (getdadeng).
	 */
	public byte[] setdadeng(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x1A}; 
			bo.write(a); 
			bo.write(X); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+29); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
	public byte[] getdadeng() {
		if (huoqudadeng == null) {
			huoqudadeng = new byte[] {(byte)0x55,(byte)0xAA,0x02,0x1B,0x1D};
		}
		return huoqudadeng;
	}

	//设置灯光颜色
	public byte[] Setlight(byte ColorR1  ,byte ColorG1 ,byte ColorB1 ,byte ColorR2 ,byte ColorG2 ,byte ColorB2) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x08,0x51};
			bo.write(a);
			bo.write(ColorR1);
			bo.write(ColorG1);
			bo.write(ColorB1);
			bo.write(ColorR2);
			bo.write(ColorG2);
			bo.write(ColorB2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+ColorR1+ColorG1+ColorB1+ColorR2+ColorG2+ColorB2+89); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
	/**
	 * 85 is length 0x03 plus command 0x52.
	 */
	public byte[] huxidengMode(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x52}; 
			bo.write(a); 
			bo.write(X); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+85); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}	
	/**
	 * 由设备信息生成标识码并附加校验和
	 */
	public  byte[] getDeviceState(){
		 // Each of the 13 terms is a string length mod 10, which is always a single digit, so the
		 // string is always 15 ASCII digits. For example, a 12-character field adds '2'.
		 String m_szDevIDShort = "35" +
			    Build.BOARD.length()%10 +
			    Build.BRAND.length()%10 +
			    Build.CPU_ABI.length()%10 +
			    Build.DEVICE.length()%10 +
			    Build.DISPLAY.length()%10 +
			    Build.HOST.length()%10 +
			    Build.ID.length()%10 +
			    Build.MANUFACTURER.length()%10 +
			    Build.MODEL.length()%10 +
			    Build.PRODUCT.length()%10 +
			    Build.TAGS.length()%10 +
			    Build.TYPE.length()%10 +
			    Build.USER.length()%10 ; //15 位

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			// Length 0x11 = 17 is the 15 identifier bytes plus 2. The checksum starts from 56 =
			// 0x11+0x27.
			byte[] a = {(byte)0x55,(byte)0xAA,0x11,0x27};
			bo.write(a);
			a = m_szDevIDShort.getBytes();
			bo.write(a);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] imei= m_szDevIDShort.getBytes();
		byte b = 0;
		// Sums exactly the 15 identifier bytes, indices 0 to 14, which the fixed 15-digit string
		// guarantees exist.
		b = (byte) (b+(byte)56+imei[0]+imei[1]+imei[2]+imei[3]+imei[4]+imei[5]+imei[6]+imei[7]+imei[8]+imei[9]+imei[10]+imei[11]+imei[12]+imei[13]+imei[14]); //校验和
		bo.write(b);
		return bo.toByteArray();
	
	}
	
	/**
	 * 蓝牙模块校验码
	 */
	public static byte[] Jiaoyan(byte[] btecallCode) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x08,0x23}; 
			bo.write(a); 
			bo.write(btecallCode); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+btecallCode[0]+btecallCode[1]+btecallCode[2]+btecallCode[3]+btecallCode[4]+btecallCode[5]+43); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}

	/**
	 * 升级蓝牙模块名称
	 */
	public static byte[] getUpdateName(byte[]  BLUE_TOOTH_NAME) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA}; 
			bo.write(a); 
			// Length byte is the name size plus 2, and write(int) keeps only its low 8 bits. The
			// command byte is 0x00.
			bo.write(BLUE_TOOTH_NAME.length+2); 
			bo.write(00); 
			bo.write(BLUE_TOOTH_NAME); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		//求和
		for(int i=0;i<BLUE_TOOTH_NAME.length;i++){
			jiaoyan = (byte)(jiaoyan + BLUE_TOOTH_NAME[i]);
		}
		// For name bytes 41 42 43 44 the sum is 0x10A, plus length 6 gives 0x110. The checksum is
		// 0x10, and the frame is 55 AA 06 00 41 42 43 44 10.
		jiaoyan = (byte) (jiaoyan+BLUE_TOOTH_NAME.length+2); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();

	}
	
	/**
	 * 升级蓝牙模块PIN码
	 */
	public static byte[] getUpdatePassword(byte[] BLUE_TOOTH_PIN) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA}; 
			bo.write(a); 
			bo.write(BLUE_TOOTH_PIN.length+2); 
			// Command 0x22 = 34, which is why 34 is added into the checksum below together with
			// the length.
			bo.write((byte)0x22); 
			bo.write(BLUE_TOOTH_PIN); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		//求和
		for(int i=0;i<BLUE_TOOTH_PIN.length;i++){
			jiaoyan = (byte)(jiaoyan + BLUE_TOOTH_PIN[i]);
		}
		jiaoyan = (byte) (jiaoyan+BLUE_TOOTH_PIN.length+2+34); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();

	}
	
	/**
	 * 版本升级命令
	 * @param VersionCode
	 */
	public static byte[] setVersionUpdate(String VersionCode){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] a = null; 
		try {
			a = VersionCode.getBytes("");
		} catch (UnsupportedEncodingException e1) {			e1.printStackTrace();		}
		try {
			byte[] head = {};
			bo.write(head);
			bo.write(0x0a);
			bo.write(0x28);
			bo.write(VersionCode.getBytes(""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		//求和
		for(int i=0;i<a.length;i++){
			jiaoyan = (byte)(jiaoyan + a[i]);
		}
		jiaoyan = (byte) (jiaoyan+a.length+2+40); //校验和
		bo.write(jiaoyan);
		Log.i("",xUtil.bytesToHexString(bo.toByteArray()));
		return bo.toByteArray();
	}
	
	
	/**
	 * 发送查询命令
	 * @param btecallCode
	 */
	public static byte[] CheckCar(String btecallCode){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA}; 
			bo.write(a); 
			bo.write(17); 
			bo.write(72); 
			bo.write(btecallCode.getBytes()); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toByteArray();
	}
	/**
	 * 获取蓝牙模块的ID号
	 */
	public static byte[] getDeviceID(){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {(byte)0x55,(byte)0xAA,0x02,0x4A,0x4C}; 
			bo.write(a);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toByteArray();
	}
	
	
	
	//出厂编码
		public static byte[] chuchangbianma(String btecallCode){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] a = {}; 
				bo.write(a); 
				bo.write(btecallCode.getBytes()); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] imei= btecallCode.getBytes();
			byte b = 0;
			b = (byte) (b+(byte)90+imei[0]+imei[1]+imei[2]+imei[3]+imei[4]+imei[5]+imei[6]+imei[7]+imei[8]+imei[9]+imei[10]+imei[11]+imei[12]+imei[13]+imei[14]); //校验和
			Log.i("写入出厂编码",xUtil.bytesToHexString(bo.toByteArray()));
			bo.write(b);
			return bo.toByteArray();
		}
	
		//主板编码 
		public static byte[] mcu(){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] a = {(byte)0x55,(byte)0xAA,0x02,0x18,0x1A}; 
				bo.write(a);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bo.toByteArray();
		}
		
		//电机硬件错误
		public static  byte[] dianji(byte btecallCode) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x1D}; 
				bo.write(a); 
				bo.write(btecallCode); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte jiaoyan = 0;
			jiaoyan = (byte) (jiaoyan+btecallCode+32); //校验和
			bo.write(jiaoyan);
			return bo.toByteArray();
		}
		
		//助力模式
		public static byte[] zhulimoshi(short moshi){
			byte[] d = null;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] a = {(byte)0x55,(byte)0xAA,0x04,0x1C};
				bo.write(a);
				d = xUtil.shortToByte(moshi);
				bo.write(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte btecallCode = 0;
			btecallCode = (byte) (btecallCode+d[0]+d[1]+32); //校验和
			bo.write(btecallCode);
			return bo.toByteArray();
		}
		//骑行方向
		public static byte[] qixingfangxiang(byte parseByte) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] a = {(byte)0x55,(byte)0xAA,0x03,0x1E}; 
				bo.write(a); 
				bo.write(parseByte); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte jiaoyan = 0;
			jiaoyan = (byte) (jiaoyan+parseByte+33); //校验和
			bo.write(jiaoyan);
			return bo.toByteArray();
		}
}
