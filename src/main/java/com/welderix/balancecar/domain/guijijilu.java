/*
 * Holds one ride record as a LitePal model. Extending DataSupport lets LitePal map each private
 * field to a table column and save or query rows of this type. Every value is kept as a String,
 * including distance and speed, so callers format and parse numbers themselves. Several fields
 * have only setters here, so they are written for storage but are not read back through this
 * class.
 */
package com.welderix.balancecar.domain;

import org.litepal.crud.DataSupport;

/**
 * 轨迹记录 (一次骑行)
 */
public class guijijilu extends DataSupport {

	private String user_id;
	private String start_date;
	private String start_time;
	private String end_date;
	private String end_time;
	private String benci;
	private String bencidistance;
	private String speed;
	private String mcu_id;
	private String biaozhiwei;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getBenci() {
		return benci;
	}

	public void setBenci(String benci) {
		this.benci = benci;
	}

	public String getBencidistance() {
		return bencidistance;
	}

	public void setBencidistance(String bencidistance) {
		this.bencidistance = bencidistance;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setMcu_id(String mcu_id) {
		this.mcu_id = mcu_id;
	}

	public void setBiaozhiwei(String biaozhiwei) {
		this.biaozhiwei = biaozhiwei;
	}
}
