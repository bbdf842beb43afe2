/*
 * Parses a server reply into values keyed by the names in a KDparams description. KDunPack2 builds
 * one map per record line. KDunPack then flattens the first map into a list in description order.
 */
package com.welderix.balancecar.util;

import java.util.ArrayList;
import java.util.HashMap;

import android.net.Uri;

/**
 * 解析服务器应答(格式见KDparams): 按应答描述的字段名取出记录中的值。
 */
public class KDunpack {

	/** 第一条记录中描述各字段的值, 按描述的顺序; 描述中的空名和应答中没有的字段为"" */
	public ArrayList<String> KDunPack(byte[] result, String[] names) {
		ArrayList<HashMap<String, String>> rows = KDunPack2(result, names);
		ArrayList<String> list = new ArrayList<String>();
		for (String name : names) {
			// Every non-empty name is present in the row map, so get never returns null here. For
			// example, "0\nuser_id=7" read with getRegisterOK gives ["7"].
			list.add(rows.isEmpty() || name.equals("") ? "" : rows.get(0).get(name));
		}
		return list;
	}

	/** 每条记录一个 字段名->值 */
	public ArrayList<HashMap<String, String>> KDunPack2(byte[] result, String[] names) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		String[] lines = new String(result, KDparams.UTF8).split("\n");
		for (int i = 1; i < lines.length; i++) {
			HashMap<String, String> fields = new HashMap<String, String>();
			for (String pair : lines[i].split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are ignored. When a name repeats, the
				// last value wins.
				if (eq > 0) {
					fields.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
				}
			}
			HashMap<String, String> row = new HashMap<String, String>();
			for (String name : names) {
				if (!name.equals("")) {
					// Fields that are not in the description are dropped.
					row.put(name, fields.containsKey(name) ? fields.get(name) : "");
				}
			}
			rows.add(row);
		}
		return rows;
	}
}
