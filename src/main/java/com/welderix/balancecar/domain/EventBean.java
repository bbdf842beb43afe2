/*
 * A plain data carrier for vehicle readings that is posted on EventBus and read by the display
 * screens. Most fields are only ever set and have no getter. Just speed, distance, battery, the
 * two remote-control bytes, sensitivity and control state can be read back. Flags and small
 * readings are held as bytes, and counters and speeds as int.
 */
package com.welderix.balancecar.domain;

/**
 * MainActivity 通过 EventBus 发出的车辆数据
 */
public class EventBean {

	/**
	 * Read by SpeedAndDistanceActivity and shown there with a km/h suffix.
	 */
	private int speed;
	/**
	 * A boxed Double initialised to 0.0, so getDistance returns a number rather than null until a
	 * setter supplies another value. Passing null to setDistance would make it null.
	 */
	private Double distance = 0.0;
	private int battery;
	private double total_distance;
	private byte xiansu;
	private byte yaokongmoshi;
	private byte yaokongchenggong;
	private int dongli;
	private int fangxiang;
	/**
	 * Read by OtherActivity, which prints it with String.valueOf, so values above 127 appear
	 * negative.
	 */
	private byte lingmin;
	private byte controlState;
	private byte updateBlueName;
	private byte huabanchekongzhiquan;
	private int bencilicheng;
	private int bencishijian;
	private byte huxideng;
	private byte setColor;
	private byte chongdianzhuangtai;
	private byte dadeng;
	private String OADVersion;
	private String oADjingxiangString;
	private String oADSize;

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setTotal_distance(double total_distance) {
		this.total_distance = total_distance;
	}

	public void setXiansu(byte xiansu) {
		this.xiansu = xiansu;
	}

	public byte getYaokongmoshi() {
		return yaokongmoshi;
	}

	public void setYaokongmoshi(byte yaokongmoshi) {
		this.yaokongmoshi = yaokongmoshi;
	}

	public byte getYaokongchenggong() {
		return yaokongchenggong;
	}

	public void setYaokongchenggong(byte yaokongchenggong) {
		this.yaokongchenggong = yaokongchenggong;
	}

	public void setDongli(int dongli) {
		this.dongli = dongli;
	}

	public void setFangxiang(int fangxiang) {
		this.fangxiang = fangxiang;
	}

	public byte getLingmin() {
		return lingmin;
	}

	public void setLingmin(byte lingmin) {
		this.lingmin = lingmin;
	}

	public byte getControlState() {
		return controlState;
	}

	public void setControlState(byte controlState) {
		this.controlState = controlState;
	}

	public void setUpdateBlueName(byte updateBlueName) {
		this.updateBlueName = updateBlueName;
	}

	public void setHuabanchekongzhiquan(byte huabanchekongzhiquan) {
		this.huabanchekongzhiquan = huabanchekongzhiquan;
	}

	public void setBencilicheng(int bencilicheng) {
		this.bencilicheng = bencilicheng;
	}

	public void setBencishijian(int bencishijian) {
		this.bencishijian = bencishijian;
	}

	public void setHuxideng(byte huxideng) {
		this.huxideng = huxideng;
	}

	public void setSetColor(byte setColor) {
		this.setColor = setColor;
	}

	public void setChongdianzhuangtai(byte chongdianzhuangtai) {
		this.chongdianzhuangtai = chongdianzhuangtai;
	}

	public void setDadeng(byte dadeng) {
		this.dadeng = dadeng;
	}

	public void setOADVersion(String OADVersion) {
		this.OADVersion = OADVersion;
	}

	public void setoADjingxiangString(String oADjingxiangString) {
		this.oADjingxiangString = oADjingxiangString;
	}

	public void setoADSize(String oADSize) {
		this.oADSize = oADSize;
	}
}
