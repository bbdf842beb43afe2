/*
 * Checks, without a scooter, that the command builder's frames obey the framing rule, and that a
 * scooter's reply to the authenticity challenge can be predicted from the challenge and the
 * scooter's MAC. The first test walks a table that pairs each built frame with the reply code the
 * app handles for it. The second builds the expected reply itself and compares it with what
 * Scooter objects at two MACs answer.
 */
package com.welderix.balancecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welderix.balancecar.BuleTooth.command.Segway;
import com.welderix.balancecar.config.AES;
import com.welderix.balancecar.config.CAR_KEY;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Scooter;

@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {

	/** 55 AA LEN CMD DATA.. CHK, LEN = data + 2, CHK = LEN + CMD + data; the reply MainActivity handles is CMD|0x80. */
	@Test
	public void framesTheJobsSendFollowTheRuleAndAskForTheHandledReply() {
		Segway s = Segway.getSegway();
		// Each row is a built frame and the reply code expected for its command byte.
		Object[][] frames = {
				{s.Speed(), 0x84}, {s.getBattery(), 0x85}, {s.getSuoding(), 0x89}, {s.suoding(), 0x88},
				{s.jiesuo(), 0x88}, {s.ReadCurrent(), 0xd3}, {s.ReadTotal(), 0xd4}, {s.setYaokong(), 0x8c},
				{s.setXiansu((byte) 12), 0x8f}, {s.getXiansu(), 0x90}, {s.setDongli((byte) 3), 0x91},
				{s.getDongli(), 0x92}, {s.setLingmindu((byte) 10), 0x93}, {s.setzhuanxiangLingmindu((byte) 0), 0xb0},
				{s.setPingheng(), 0x95}, {Segway.zhulimoshi((short) 700), 0x9c}, {s.setdadeng((byte) 1), 0x9a},
				{s.getdadeng(), 0x9b}, {s.Setlight((byte) 1, (byte) 2, (byte) 3, (byte) -4, (byte) 5, (byte) 6), 0xd1},
				{s.huxidengMode((byte) 10), 0xd2}, {Segway.dianji((byte) 4), 0x9d}, {Segway.qixingfangxiang((byte) 3), 0x9e},
				{s.getDeviceState(), 0xa7}, {Segway.Jiaoyan("123456".getBytes()), 0xa3}, {Segway.getDeviceID(), 0xca},
				{Segway.mcu(), 0x98}, {Segway.getUpdateName("Scooter".getBytes()), 0x80},
				{Segway.getUpdatePassword("654321".getBytes()), 0xa2} };
		for (Object[] f : frames) {
			byte[] b = (byte[]) f[0];
			String m = Arrays.toString(b);
			// 0x55 fits in a signed byte, so it compares as it stands.
			assertEquals(m, 0x55, b[0]);
			// Bytes are signed, so 0xaa must be cast to compare as -86; as an int it would be 170
			// and never match.
			assertEquals(m, (byte) 0xaa, b[1]);
			// LEN counts data plus two, and a frame is five bytes plus data, so LEN equals length
			// minus 3: one data byte gives a 6-byte frame with LEN 3.
			assertEquals(m, b.length - 3, b[2]);
			int sum = 0;
			// Sums LEN, CMD and data, skipping the 55 AA header and the checksum itself, e.g. 3 +
			// 0x0f + 0x0c = 0x1e.
			for (int i = 2; i < b.length - 1; i++) {
				sum += b[i];
			}
			// Signed addition is harmless because only the low eight bits survive the cast.
			assertEquals(m, (byte) sum, b[b.length - 1]);
			// The reply code is the command with its top bit set, read unsigned: a command byte
			// 0x04 expects 0x84.
			assertEquals(m, (int) f[1], (b[3] | 0x80) & 0xff);
		}
		assertEquals("lock is unlock's command with data 01", 1, s.suoding()[4]);
		// CheckCar carries the 16-character challenge as data: 2 header bytes, LEN, CMD and 16
		// data bytes make 20, with no checksum byte after.
		byte[] check = Segway.CheckCar("0123456789abcdef");
		// 0x48 with its top bit set is the c8 reply that the next test checks.
		assertEquals(0x48, check[3]);
		assertEquals("no checksum", 20, check.length);
	}

	/** MainActivity's c8 check: reply [4..20) = AES.Decrypt(random)[0..6) XOR MAC, then [6..16). */
	@Test
	public void onlyTheScooterWithTheKeyAndThisMacPassesTheAuthenticityCheck() {
		String random = CAR_KEY.generateRandomString(16);
		// The challenge must encode to exactly 16 bytes, one AES block, for the reply slice below
		// to line up with it.
		assertEquals(16, random.getBytes().length);
		byte[] plain = AES.Decrypt(random.getBytes());
		byte[] mac = {(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, 0x01, 0x02, 0x03};
		// Pads with zeros or truncates to the 16 bytes the reply carries.
		byte[] expected = Arrays.copyOf(plain, 16);
		for (int i = 0; i < 6; i++) {
			expected[i] ^= mac[i];
		}
		// The scooter at MAC AA:BB:CC:01:02:03 answers the same challenge frame the app sends.
		byte[] reply = Scooter.on("AA:BB:CC:01:02:03", "S1", "123456").answer(Segway.CheckCar(random));
		assertEquals(0xc8, reply[3] & 0xff);
		assertTrue(reply.length >= 20);
		assertTrue(Arrays.equals(expected, Arrays.copyOfRange(reply, 4, 20)));
		// A MAC differing only in its last byte changes the first six reply bytes, so the
		// comparison tells scooters apart.
		byte[] other = Scooter.on("AA:BB:CC:01:02:04", "S2", "123456").answer(Segway.CheckCar(random));
		assertFalse(Arrays.equals(expected, Arrays.copyOfRange(other, 4, 20)));
		// Two fresh challenges decrypt differently, so the expected reply changes with each
		// challenge.
		assertFalse(Arrays.equals(plain, AES.Decrypt(CAR_KEY.generateRandomString(16).getBytes())));
	}
}
