/*
 * Builds request datagrams for the UDP server and supplies the field-name lists that KDunpack uses
 * to read replies. Every request goes through pack, which writes the command number and one line
 * of encoded name=value pairs. Each public builder fixes a command number and the field order. The
 * reply descriptions are plain name arrays, and their order is the order of the values KDunpack
 * returns, so callers index results by position.
 */
package com.welderix.balancecar.util;

import java.nio.charset.Charset;

import android.net.Uri;

/**
 * 服务器UDP请求的生成和应答的描述。
 * 请求: UTF-8文本, 第一行为命令号, 第二行为字段 name=value&name=value (值经Uri.encode); 值为null的字段不发送。
 * 应答: 第一行为状态(0成功, 其他为错误码), 之后每行一条记录, 写法同请求的字段行;
 * 错误应答只有一条记录 code=错误码&err_msg=说明。
 * 应答描述是字段名数组, KDunpack按它的顺序取值。
 */
public class KDparams {
	/**
	 * Shared with KDunpack, so requests and replies use the same encoding.
	 */
	static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * fields alternates name and value; for example, pack(2004, "user_id", "7") gives
	 * "2004\nuser_id=7". A null value drops the pair. '&' is added only when something already
	 * follows the newline, so skipped fields leave no stray separators. With no fields, the result
	 * is just the number and a newline.
	 */
	private static byte[] pack(int cmd, String... fields) {
		StringBuilder sb = new StringBuilder().append(cmd).append('\n');
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				if (sb.charAt(sb.length() - 1) != '\n') {
					sb.append('&');
				}
				// Uri.encode escapes '&', '=' and newlines in values, so they cannot break the
				// line format. An empty value is still sent as name=.
				sb.append(fields[i]).append('=').append(Uri.encode(fields[i + 1]));
			}
		}
		return sb.toString().getBytes(UTF8);
	}

	/** 登录 */
	public static byte[] getLoginParams(int loginType, String phone, String password, int clientType, int versionCode,
			String model) {
		// The password must already be an MD5 hex string; this builder sends it as given.
		return pack(1001, "login_type", String.valueOf(loginType), "phone", phone, "password", password, "client_type",
				String.valueOf(clientType), "version_code", String.valueOf(versionCode), "model", model);
	}

	/** 注册, 密码以MD5发送, 与修改密码和登录一致 */
	public static byte[] getRegisterParams(String phone, String username, String password) {
		// Unlike getUpdatePassParams and getLoginParams, this takes the plain password and hashes
		// it here.
		return pack(1002, "phone", phone, "nick_name", username, "password", MD5utils.MD5(password));
	}

	/** 修改密码, password为MD5 */
	public static byte[] getUpdatePassParams(String phone, String password) {
		return pack(1003, "phone", phone, "password", password);
	}

	/** 修改个人资料, 为null的项不修改 */
	public static byte[] UpdatePersonDataParams(String userId, String nickName, String signature, String photoUrl,
			String gender, String birthday, String address, int flag) {
		// flag is always sent, because String.valueOf(int) never yields null.
		return pack(1004, "user_id", userId, "nick_name", nickName, "signature", signature, "photo_url", photoUrl,
				"gender", gender, "birthday", birthday, "address", address, "flag", String.valueOf(flag));
	}

	/** 强制更新检查 */
	public static byte[] CheckUpdate(String appType, String devType) {
		return pack(1005, "app_type", appType, "dev_type", devType);
	}

	/** 意见反馈 */
	public static byte[] getUdpFeedBackParams(String userId, String date, String time, String title, String content,
			String phone, String email) {
		return pack(1006, "user_id", userId, "date", date, "time", time, "title", title, "content", content, "phone",
				phone, "email", email);
	}

	/** 修改设备编号 */
	public static byte[] UpdateDev_id(String userId, String devId, String newDevId, String token) {
		return pack(1007, "user_id", userId, "dev_id", devId, "new_dev_id", newDevId, "token", token);
	}

	/** 排行榜: 2003总排行, 2008周排行 */
	public static byte[] getListParams(int type) {
		// The type value is used directly as the command number, and the field line is left empty.
		return pack(type);
	}

	/** 自己的总排名 */
	public static byte[] getRankNoParams(String userId) {
		return pack(2004, "user_id", userId);
	}

	/** 自己的周排名 */
	public static byte[] getWeekRankNoParams(String userId) {
		return pack(2009, "user_id", userId);
	}

	/** 上传行驶记录 */
	public static byte[] SendCarDataParams(String userId, String startDate, String startTime, String endDate,
			String endTime, String totalTime, String distance, String averageSpeed, String devId) {
		return pack(3001, "user_id", userId, "start_date", startDate, "start_time", startTime, "end_date", endDate,
				"end_time", endTime, "total_time", totalTime, "distance", distance, "average_speed", averageSpeed,
				"dev_id", devId);
	}

	/** 行驶记录列表, 应答见getTrailListOK */
	public static byte[] getTrailListParams(String userId) {
		return pack(3002, "user_id", userId);
	}

	/** 车辆合法检查 */
	public static byte[] CheckHefa(String devId, String mac, String mcuId) {
		return pack(4001, "dev_id", devId, "mac", mac, "mcu_id", mcuId);
	}

	/** 蓝牙固件检查 */
	public static byte[] getCheckBLE(String mac, String version) {
		return pack(4002, "mac", mac, "version", version);
	}

	/** 主板固件检查, 应答见getCheckMCU */
	public static byte[] Update_mcu(String mcuId, byte version) {
		// The byte is sent as its unsigned value, so 0xFF gives "255" instead of "-1".
		return pack(4003, "mcu_id", mcuId, "version", String.valueOf(version & 0xFF));
	}

	/** 登录应答: 值在偶数位, 奇数位留空 */
	public static String[] getLoginOK() {
		// Has 25 entries, so KDunpack returns a list of that size with last_login_time at index
		// 24.
		return new String[] { "user_id", "", "nick_name", "", "signature", "", "photo_url", "", "gender", "",
				"birthday", "", "address", "", "phone", "", "email", "", "qq_openid", "", "wx_openid", "",
				"wb_openid", "", "last_login_time" };
	}

	/** 错误应答: [0]错误码, [1]说明 */
	public static String[] getRegisterERR() {
		// Also used for the error replies of other commands, as loginActivity does for login.
		return new String[] { "code", "err_msg" };
	}

	public static String[] getRegisterOK() {
		return new String[] { "user_id" };
	}

	public static String[] getUpdateDataOK() {
		return new String[] { "user_id", "nick_name", "signature", "photo_url", "gender", "birthday", "address" };
	}

	/** [0]为"0"时无强制更新 */
	public static String[] CheckUpdateOk() {
		return new String[] { "force_update" };
	}

	public static String[] getlistOK() {
		return new String[] { "rank_no", "user_id", "nick_name", "photo_url", "distance" };
	}

	/** rank_no为"-1"时未排名 */
	public static String[] getRankOK() {
		return new String[] { "rank_no", "distance" };
	}

	public static String[] getTrailListOK() {
		// Read through KDunPack2, this gives one row per ride record.
		return new String[] { "Guid", "start_date", "start_time", "end_date", "end_time", "total_time", "distance",
				"average_speed", "dev_id" };
	}

	/** update: "1"有新固件, "0"无; license: 下载许可 */
	public static String[] getCheckMCU() {
		return new String[] { "update", "license" };
	}

	public static String[] updateOk() {
		return new String[] { "dev_id" };
	}
}
