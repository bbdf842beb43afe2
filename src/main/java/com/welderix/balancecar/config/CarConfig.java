/*
 * Supplies the fault messages as a fresh list on each call, so callers can look up a code by
 * index.
 */
package com.welderix.balancecar.config;

import java.util.ArrayList;
import java.util.List;

public class CarConfig {

	/**
	 * 车辆故障码 0~11 对应的提示
	 */
	public static List<String> getErrorList() {
		// The index equals the fault code, so the order of the add calls below is the mapping. A
		// code of 12 or more has no entry.
		List<String> list = new ArrayList<String>();
		list.add("车辆正常");
		list.add("电池电压过低,请及时充电");
		list.add("电池电压过高");
		list.add("电机温度过高,请停车休息");
		list.add("左电机故障");
		list.add("右电机故障");
		list.add("陀螺仪故障");
		list.add("电流过大,已启动保护");
		list.add("充电中,不能骑行");
		list.add("主板温度过高");
		list.add("主板通讯异常");
		list.add("车身倾斜角度过大");
		return list;
	}
}
