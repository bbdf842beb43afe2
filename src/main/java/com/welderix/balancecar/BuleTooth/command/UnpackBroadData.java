/*
 * Inspects raw Bluetooth LE advertising bytes, which are a sequence of length-type-value
 * structures. It decides whether a scanned device matches the value "66fd" and pulls its name,
 * number, type, MAC and firmware byte out of fixed or computed offsets. Slicing is done through
 * MainActivity.getMainActivity().subBytes, so these static methods work only while that activity
 * instance is available. Results are returned as hex strings or decoded text.
 */
package com.welderix.balancecar.BuleTooth.command;

import com.welderix.balancecar.MainActivity;
import com.welderix.balancecar.util.xUtil;

public class UnpackBroadData {
	//广播包
		public static boolean Unpack(byte[] btecallCode){
			boolean ms = true;
			 if(btecallCode[0] == 0x02){
				 if(btecallCode[1] == 0x01){
					 if(btecallCode[2] == 0x06)
					 {
						 byte man = btecallCode[3];
						 byte[] balu =MainActivity.getMainActivity().subBytes(btecallCode,5,7);
			 		     String ee = xUtil.bytesToHexString(balu);
			 		     if(ee.equals("66fd")){
			 		 		 ms = true;
			 		 	}else{
			 		 		 ms = false;
			 		 	}
					 }else{
						 ms = false;
					 }
				 }else{
				 ms = false;
				 }
			 }
			else{
				ms = false;
			 }
			return ms;
		}
		
		/**
		 * 扫描
		 * @param btecallCode
		 */
		public static boolean  Unpack2(byte[] btecallCode){
			boolean ms = false;
			int Data1length = btecallCode[0];

			if(btecallCode[Data1length+1] == 0x03){
				byte man = btecallCode[Data1length+2];
			 		byte[] balu =MainActivity.getMainActivity().subBytes(btecallCode,Data1length+3,Data1length+5);
			 		String ee = xUtil.bytesToHexString(balu);
			 		if(ee.equals("66fd")){
			 		 		ms = true;
			 		 	}else{
			 		 		ms = false;
			 		 }
				}
			return ms;
		}
		
		 /**
		  * In a length-type-value structure the length counts the type byte, so one is subtracted.
		  * The name bytes start at offset 29, just after the type at 28.
		  */
		 public static String getDeviceName(byte[] btecallCode){
				byte[] nameLength = MainActivity.getMainActivity().subBytes(btecallCode,27,28);
				 int leng = nameLength[0] -1;
				 byte[] nameBytes = MainActivity.getMainActivity().subBytes(btecallCode,29,leng+29);
			 		return hexStr2Str(xUtil.bytesToHexString(nameBytes));
		  }
		 public static String getDeviceBianhao(byte[] btecallCode){           //设备编号
				byte[] bianhao = MainActivity.getMainActivity().subBytes(btecallCode,16,19);
			 		return xUtil.bytesToHexString(bianhao);
		  }
		 
		 /**
		  * Walks two structures by their length bytes. With Data1length 2 and Data2length 3, the
		  * third structure's length sits at index 7 and the type slice runs from 11 to 13. setMac
		  * uses the same walk with the slice from 13 to 19.
		  */
		 public static String setType(byte[] btecallCode){           //类型
			 	int Data1length = btecallCode[0];
				int Data2length = btecallCode[Data1length+1];	
				byte man = btecallCode[Data1length+Data2length+2];
				byte[] type =MainActivity.getMainActivity().subBytes(btecallCode,Data1length+Data2length+6,Data1length+Data2length+8);
			 	return xUtil.bytesToHexString(type);
		 }
		 
		 public static String setMac(byte[] btecallCode){           //MAC
			int Data1length = btecallCode[0];
			int Data2length = btecallCode[Data1length+1];	
			byte man = btecallCode[Data1length+Data2length+2];
				byte[] mac =MainActivity.getMainActivity().subBytes(btecallCode,Data1length+Data2length+8,Data1length+Data2length+14);
			 	return xUtil.bytesToHexString(mac);
		 }
		 /**
		  * 固件版本
		  * @param btecallCode
		  */
		 public static String setVersion(byte[] btecallCode){
			     byte b = btecallCode[21];
			     byte[] ba = {b};
			     String code=xUtil.bytesToHexString(ba);
			 	 return String.valueOf(Integer.parseInt(code,16));
		 }

			/**
			 * Each pair of characters becomes one byte via its index in the lookup string. For
			 * example, "4142" gives 65 and 66, which is "AB". Only lowercase digits and a to f map
			 * as hex. An uppercase letter has index -1, and an odd trailing character is dropped
			 * by the division.
			 */
			public static  String hexStr2Str(String hexStr)
	        {
	            String str = "0123456789abcdefghijklmnopqrstuvwxyz";
	            char[] hexs = hexStr.toCharArray();
	            byte[] bytes = new byte[hexStr.length() / 2];
	            int n;

	            for (int i = 0; i < bytes.length; i++)
	            {
	                n = str.indexOf(hexs[2 * i]) * 16;
	                n += str.indexOf(hexs[2 * i + 1]);
	                bytes[i] = (byte) (n & 0xff);
	            }
	            return new String(bytes);
	        } 
}
