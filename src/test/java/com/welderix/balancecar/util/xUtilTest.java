/*
 * Pins xUtil's byte and text helpers to fixed values: hex text both ways, sub-arrays, 16-bit reads
 * in both byte orders, big-endian ints, seconds as clock text, and joystick frames that end in a
 * checksum byte.
 */
package com.welderix.balancecar.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class xUtilTest {

	@Test
	public void hexIsLowercaseAndRoundTrips() {
		byte[] frame = { 0x55, (byte) 0xAA, 0x02, (byte) 0xF0, (byte) 0xF2 };
		assertEquals("55aa02f0f2", xUtil.bytesToHexString(frame));
		assertArrayEquals(frame, xUtil.hexStringToByte("55aa02f0f2"));
		assertEquals("AB1", xUtil.convertHexToString("414231"));
	}

	@Test
	public void byteOrders() {
		assertArrayEquals(new byte[] { 2, 3 }, xUtil.subBytes(new byte[] { 1, 2, 3, 4 }, 1, 3));
		assertEquals((byte) 200, xUtil.intToByteArray(200)[0]);
		// Read low byte first, 0xFE then 0xFF make 0xFFFE, which is -2 as a short; getShort,
		// checked next, reads high byte first.
		short jiaodu = xUtil.getShort2(new byte[] { (byte) 0xFE, (byte) 0xFF }, 0);
		assertEquals(-2, jiaodu);
		assertEquals(0x0102, xUtil.getShort(new byte[] { 1, 2 }, 0));
		assertEquals(0x01020304, xUtil.byteArrayToInt(new byte[] { 1, 2, 3, 4 }));
		assertEquals(300, xUtil.getShort2(xUtil.getBytes((short) 300), 0));
	}

	@Test
	public void timeTexts() {
		// 3725 seconds is 1 h 2 min 5 s, each part padded to two digits; FormatMiss gives minutes
		// and seconds, so 125 s becomes 02:05.
		assertEquals("01", xUtil.FormatHour(3725));
		assertEquals("02", xUtil.FormatMinute(3725));
		assertEquals("02:05", xUtil.FormatMiss(125));
	}

	@Test
	public void joystickFramesCarryTheirChecksum() {
		assertEquals("55aa040a7f7f0c", xUtil.bytesToHexString(xUtil.getXY(127, 127)));
		assertEquals("55aa046ac80a40", xUtil.bytesToHexString(xUtil.getNiuNiuXY(200, 10)));
	}
}
