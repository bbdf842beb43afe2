/*
 * Static helpers that convert between bytes, hex text and numbers in either byte order. They also
 * read a whole file under /sdcard, format second counts as clock text, read the app's version name
 * and build the 7-byte remote-control frames. The helpers share no state. The multi-byte helpers
 * differ only in byte order, so the caller must pick the one whose order matches the other side.
 */
package com.welderix.balancecar.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 字节与字符串转换工具
 */
public class xUtil {

	/**
	 * 字节数组转小写十六进制字符串, 无分隔符
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking with 0xFF stops a negative byte from printing as a long run of f digits;
			// (byte) 0xAB gives "ab".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToByte(String hex) {
		// Two hex digits make one byte, so an odd trailing digit is dropped: "abc" gives the
		// single byte 0xab. Upper- and lowercase digits both parse, and any other character throws
		// NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * 十六进制字符串转 ASCII 字符串
	 */
	public static String convertHexToString(String hex) {
		// The bytes are decoded with the platform default charset.
		return new String(hexStringToByte(hex));
	}

	/**
	 * 截取 src[begin, end)
	 */
	public static byte[] subBytes(byte[] src, int begin, int end) {
		// begin must not exceed end and end must not exceed src.length, or an exception is thrown;
		// begin == end gives an empty array.
		byte[] bs = new byte[end - begin];
		System.arraycopy(src, begin, bs, 0, end - begin);
		return bs;
	}

	public static byte[] addBytes(byte[] data1, byte[] data2) {
		byte[] data3 = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, data3, 0, data1.length);
		System.arraycopy(data2, 0, data3, data1.length, data2.length);
		return data3;
	}

	/**
	 * OAD 包序号, 低位在前
	 */
	public static byte[] getBytes(short data) {
		return shortToByteArray(data);
	}

	/**
	 * 低位在前
	 */
	public static byte[] shortToByteArray(short s) {
		// 0x0102 gives {0x02, 0x01}.
		return new byte[] { (byte) (s & 0xFF), (byte) ((s >> 8) & 0xFF) };
	}

	/**
	 * 高位在前
	 */
	public static byte[] shortToByte(short s) {
		// 0x0102 gives {0x01, 0x02}.
		return new byte[] { (byte) ((s >> 8) & 0xFF), (byte) (s & 0xFF) };
	}

	/**
	 * b[off] 为高位
	 */
	public static short getShort(byte[] b, int off) {
		// The cast keeps only the low 16 bits, so the sign extension of b[off] drops out: {0x12,
		// 0x34} gives 0x1234.
		return (short) ((b[off] << 8) | (b[off + 1] & 0xFF));
	}

	/**
	 * b[off] 为低位
	 */
	public static short getShort2(byte[] b, int off) {
		// The mirror of getShort: {0x34, 0x12} gives 0x1234.
		return (short) ((b[off + 1] << 8) | (b[off] & 0xFF));
	}

	/**
	 * 4 字节, [0] 为低位
	 */
	public static byte[] intToByteArray(int value) {
		// The lowest byte comes first, which is the opposite order to byteArrayToInt, so the two
		// are not inverses: 0x01020304 gives {04, 03, 02, 01}.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * 4 字节, b[0] 为高位
	 */
	public static int byteArrayToInt(byte[] b) {
		// Only b[0..3] are read; {0x01, 0x02, 0x03, 0x04} gives 0x01020304.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public static int getUnsignedByte(byte b) {
		return b & 0xFF;
	}

	/**
	 * 读取 /sdcard/fileName 的全部内容
	 */
	public static byte[] readDataFromSD(String fileName) {
		File file = new File("/sdcard/" + fileName);
		// A missing file has length 0; the FileInputStream constructor then throws and the method
		// returns null. An existing empty file gives an empty array.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int n = 0;
			while (n < data.length) {
				// read may return fewer bytes than asked for, so the loop keeps reading until the
				// array is full.
				n += in.read(data, n, data.length - n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * 秒数中的小时 "HH"
	 */
	public static String FormatHour(int second) {
		// 3725 seconds gives "01".
		return String.format("%02d", second / 3600);
	}

	/**
	 * 秒数中的分钟 "mm"
	 */
	public static String FormatMinute(int second) {
		// For 3725 seconds, 3725 % 3600 = 125 and 125 / 60 = 2, giving "02".
		return String.format("%02d", second % 3600 / 60);
	}

	/**
	 * 行驶时间 "mm:ss"
	 */
	public static String FormatMiss(int second) {
		// Minutes are not wrapped at 60: 3725 seconds gives "62:05".
		return String.format("%02d:%02d", second / 60, second % 60);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An empty string is returned when the package lookup fails.
			return "";
		}
	}

	/**
	 * 平衡车遥控帧 55 AA 04 0A x y 校验
	 */
	public static byte[] getXY(int x, int y) {
		return xyFrame(0x0A, x, y);
	}

	/**
	 * 妞妞车遥控帧 55 AA 04 6A x y 校验
	 */
	public static byte[] getNiuNiuXY(int x, int y) {
		return xyFrame(0x6A, x, y);
	}

	private static byte[] xyFrame(int cmd, int x, int y) {
		// The frame is the header 55 AA, length 04, the command, x and y, then the low byte of 04
		// + cmd + x + y. getXY(0x10, 0x20) gives 55 AA 04 0A 10 20 3E. x and y are cut to their
		// low byte, and because the sum is masked the checksum still agrees with the cut values.
		return new byte[] { 0x55, (byte) 0xAA, 0x04, (byte) cmd, (byte) x, (byte) y, (byte) ((0x04 + cmd + x + y) & 0xFF) };
	}
}
