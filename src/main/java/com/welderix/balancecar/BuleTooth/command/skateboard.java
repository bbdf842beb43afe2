/*
 * Builds byte sequences for skateboard commands. Each is a payload followed by an 8-bit checksum,
 * which is the payload bytes plus a per-command constant cut to 8 bits. Apart from Test, every
 * prefix array here is empty, so no 55 AA header or length byte is emitted. The instance caches
 * fixed sequences, while the static methods rebuild their output on every call.
 */
package com.welderix.balancecar.BuleTooth.command;

import com.welderix.balancecar.util.xUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class skateboard {
	
	/**
	 * Lazily created by getskateboard and shared by every caller that uses it.
	 */
	private static skateboard instance;
	private byte[] test;
	private byte[] getControl;//设备控制
	private byte[] getFangxiang;//方向控制
    private byte[] getZhuansu; //转速
	
	public static skateboard getskateboard() {
		if (instance == null) {
			instance = new skateboard();
		}
		return instance;
	}
	
	/**
	 * The only full frame here: length 10 covers the eight zero payload bytes plus 2. The checksum
	 * is 10+2 = 12.
	 */
	public byte[] Test() {
		    if (test == null) {
		        test = new byte[] {(byte)0x55,(byte)0xAA,10,2,00,00,00,00,00,00,00,00,12};
			}
			return test;
		}
	
	/**
	 * Cached as an empty array, as are getFangxiang and getZhuansu.
	 */
	public byte[] getControl() {
		if (getControl == null) {
			getControl = new byte[] {};
		}
		return getControl;
	}
	
	//设备控制
	public byte[] setControl(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			bo.write(X); 	
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+67); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
	
	
	public byte[] getFangxiang() {
		if (getFangxiang == null) {
			getFangxiang = new byte[] {};
		}
		return getFangxiang;
	}
	
	//方向控制  
	public byte[] setFangxiang(byte X) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			bo.write(X); 	
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte jiaoyan = 0;
		jiaoyan = (byte) (jiaoyan+X+71); //校验和
		bo.write(jiaoyan);
		return bo.toByteArray();
	}
	
	/**
	 * Two bytes from xUtil.shortToByteArray, then a checksum of those two bytes plus 70. Their
	 * order is whatever that helper produces.
	 */
	public static byte[] getyoumenByte(short soupselv){
		byte[] d = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {};
			bo.write(a);  
			d = xUtil.shortToByteArray(soupselv);
			bo.write(d);  
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte btecallCode = 0;
		btecallCode = (byte) (btecallCode + d[0] + d[1] + 70); //校验和
		bo.write(btecallCode);
		return bo.toByteArray();
	}
	
	public byte[] getZhuansu(){
		if (getZhuansu == null) {
			getZhuansu = new byte[] {};
		}
		return getZhuansu;
	}

	/**
	 * 锁车开关
	 * @param rota
	 */
	public static byte[] Suochekaiguan(byte rota){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			bo.write(rota); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c + rota + 77); //校验和
		bo.write(c);
		return bo.toByteArray();
}
	/**
	 * 查询锁车开关
	 * @param rota
	 */

	public static byte[] query_Suochekaiguan(byte rota){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toByteArray();
	}
	
	/**
	 * 获取滑板运动里程数据
	 * @param rota
	 */
	public static byte[] GetDistance(byte rota){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			bo.write(rota); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c+rota+79); //校验和
		bo.write(c);
		return bo.toByteArray();
	}
	
	/**
	 * 读取滑板运动数据
	 */
	public static byte[] ReadSkateRam(){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c+79);
		bo.write(c);
		return bo.toByteArray();
	}
	
	/**
	 * Payload order is guangdeng, rota, the two bytes of limit, limitONOR, then modle: six bytes
	 * followed by their sum plus 86.
	 */
	public static byte[] WriteSkateRam(byte guangdeng , byte rota , Short limit , byte limitONOR ,byte modle){
		byte[] d = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			bo.write(guangdeng); 
			bo.write(rota); 
			d = xUtil.shortToByteArray(limit);
			bo.write(d); 
			bo.write(limitONOR); 
			bo.write(modle); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c + guangdeng + rota + d[0]+d[1]+limitONOR+modle+86); //校验和
		bo.write(c);
		return bo.toByteArray();
	}
	
	/**
	 * 读取滑板参数
	 */
	public static byte[] ReadSkateboardParam(){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c+0x52);
		bo.write(c);
		return bo.toByteArray();
	}
	
	
	/**
	 * 写入滑板参数
	 * @param Sshangxian
	 * @param Lshangxian
	 * @param chachespeed
	 * @param Lowspeed
	 * @param highSpeed
	 * @param Straightspeed
	 */
	public static byte[] writeSkateboardParam(short Sshangxian , short Lshangxian,short chachespeed ,short Lowspeed,short highSpeed ,short Straightspeed ){
		byte[] Ssx = null;
		byte[] Lsx = null;
		byte[] csp = null;
		byte[] Los = null;
		byte[] high = null;
		byte[] sgs = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] a = {}; 
			bo.write(a); 
			Ssx = xUtil.shortToByteArray(Sshangxian);
			bo.write(Ssx);
			Lsx = xUtil.shortToByteArray(Lshangxian);
			bo.write(Lsx);
			csp = xUtil.shortToByteArray(chachespeed);
			bo.write(csp);
			Los = xUtil.shortToByteArray(Lowspeed);
			bo.write(Los);
			high = xUtil.shortToByteArray(highSpeed);
			bo.write(high);
			sgs = xUtil.shortToByteArray(Straightspeed);
			bo.write(sgs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte c = 0;
		c = (byte) (c + Ssx[0]+Ssx[1]+Lsx[0]+Lsx[1]+csp[0]+csp[1]+Los[0]+Los[1]+high[0]+high[1]+sgs[0]+sgs[1]+93); //校验和
		bo.write(c);
		return bo.toByteArray();
	}
}
