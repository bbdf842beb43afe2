// Stand-in for the scooter (the self-balancing vehicle, which cannot be had here): a Bluetooth LE
// device on Robolectric's Bluetooth shadows. It advertises as UnpackBroadData reads it, accepts
// the app's GATT connections (service fd66 with characteristic fddd, and the OAD service ffc0, after whose
// last block the module restarts into its new image and the link drops),
// and answers each frame the app writes from its own state, by the frame rule
// 55 AA LEN CMD DATA.. CHK with the reply code CMD|0x80. Tests and the start harness use it, e.g.
//   Scooter s = Scooter.on("AA:BB:CC:DD:EE:01", "Scooter-01", "123456"); s.advertise(); s.speed = 12;
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.welderix.balancecar.config.AES;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Scooter {
	static final UUID FD66 = UUID.fromString("0000fd66-0000-1000-8000-00805f9b34fb");
	static final UUID FDDD = UUID.fromString("0000fddd-0000-1000-8000-00805f9b34fb");
	static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	static final UUID FFC1 = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	static final UUID FFC2 = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	static final Charset GBK = Charset.forName("GBK");

	public final String address;
	public String name;
	public String pin;
	public int version = 3;                         // Bluetooth firmware version, advertised
	public String deviceId;                          // ca: 15 ASCII chars, KD20170000000 + the MAC's last byte
	public byte[] boardId = "MB0000000001".getBytes(); // 98: 12 bytes
	public int software = 12, hardware = 2;          // 86
	public int speed, battery = 80;                  // 84 km/h, 85 %
	public int tripMeters, tripSeconds, totalMeters, totalSeconds; // d3, d4, cc
	public boolean locked, ridden;                   // ridden: a rider on board, no lock, no update
	public boolean remoteAllowed = true;             // 8c, a6
	public boolean busy;                             // a7: another phone holds the scooter
	public boolean reachable = true;                 // false: connections are not accepted
	public boolean scooterService = true;            // false: a device that offers no fd66 service, no scooter
	public boolean failUpdate;                       // main-board update ends with 55aa03a900ac
	public int limit = 12, power = 2, sensitivity = 5, steering = 5; // 8f/90, 91/92, 93/94, b0
	public short balance = 300;                      // 9c, neutral at 300
	public int headlight = 2;                        // 9a/9b: 1 on, 2 off
	public int breathing = 1;                        // d2 mode
	public byte[] colour1 = {(byte) 255, 0, 0}, colour2 = {0, 0, (byte) 255}; // d1
	public int motor = 2, direction = 1;             // 9d, 9e
	public char image = 'A';                         // OAD: the image the module runs
	public final List<byte[]> joystick = new ArrayList<byte[]>();   // the 0x0A frames received
	public final List<Integer> asked = new ArrayList<Integer>();    // the commands received on fddd
	public final Set<Integer> silent = new HashSet<Integer>();      // commands received (in asked) but not answered
	public final ByteArrayOutputStream firmware = new ByteArrayOutputStream(); // main-board chunks

	private final BluetoothGattService service = new BluetoothGattService(FD66, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattService oad = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final List<Link> links = new ArrayList<Link>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private int blocks, received;

	private Scooter(String address, String name, String pin) {
		this.address = address;
		this.name = name;
		this.pin = pin;
		this.deviceId = "KD20170000000" + address.substring(15); // a legal vehicle of the server's data
		service.addCharacteristic(characteristic(FDDD));
		oad.addCharacteristic(characteristic(FFC1));
		oad.addCharacteristic(characteristic(FFC2));
	}

	/** A scooter switched on near the phone (the phone's side is Phone.boot()'s). */
	public static Scooter on(String address, String name, String pin) {
		final Scooter s = new Scooter(address, name, pin);
		shadowOf(s.device()).setGattConnectionInterceptor(gatt -> s.accept(gatt));
		return s;
	}

	/** One advertisement to every running LE scan. */
	public void advertise() {
		shadowOf(device()).setName(name);
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			cb.onLeScan(device(), -60, scanRecord());
		}
	}

	/** Flags; service fd66; maker data 00e0 with MAC and version; then the name at offset 27. */
	public byte[] scanRecord() {
		byte[] n = name.getBytes();
		byte[] r = new byte[29 + n.length];
		byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, 0x66, (byte) 0xfd, 0x13, (byte) 0xff, (byte) 0xcc, (byte) 0xcc, 0x00, (byte) 0xe0};
		System.arraycopy(head, 0, r, 0, head.length);
		System.arraycopy(mac(), 0, r, 13, 6);
		r[21] = (byte) version;
		r[27] = (byte) (n.length + 1);
		r[28] = 0x09;
		System.arraycopy(n, 0, r, 29, n.length);
		return r;
	}

	/** Reports fault code 87. */
	public void fault(int code) {
		push(FDDD, frame(0x87, code));
	}

	/** Rides on: the counters grow and the scooter reports them (cc: wheel turns, seconds). */
	public void ride(int meters, int seconds) {
		tripMeters += meters;
		totalMeters += meters;
		tripSeconds += seconds;
		totalSeconds += seconds;
		push(FDDD, frame(0xcc, concat(new byte[] {1}, int4(turns(tripMeters)), int4(turns(totalMeters)))));
		push(FDDD, frame(0xcc, concat(new byte[] {0}, int4(tripSeconds), int4(totalSeconds))));
	}

	/** The link drops (out of reach, switched off); the app may connect again. */
	public void dropLink() {
		for (Link l : live()) {
			shadowOf(l.gatt).notifyDisconnection(address);
		}
	}

	/** The answer to one frame written on fddd, or null. */
	public synchronized byte[] answer(byte[] w) {
		if (Arrays.equals(w, "允许升级".getBytes(GBK))) {
			return "进入接收状态".getBytes(GBK);
		}
		if (w.length == 20 && w[0] == 'F' && w[1] == 'S') {
			firmware.write(w, 2, 16);
			return w;
		}
		if (w.length < 5 || w[0] != 0x55 || w[1] != (byte) 0xaa) {
			return null;
		}
		int cmd = w[3] & 0xff;
		asked.add(cmd);
		if (silent.contains(cmd)) {
			return null;
		}
		byte[] d = Arrays.copyOfRange(w, 4, cmd == 0x48 ? w.length : w.length - 1); // CheckCar has no checksum
		int v = d.length > 0 ? d[0] : 0;
		switch (cmd) {
		case 0x48: // authenticity: AES.Decrypt(random)[0..6) XOR MAC, then [6..16)
			byte[] p = Arrays.copyOf(AES.Decrypt(d), 16);
			byte[] mac = mac();
			for (int i = 0; i < 6; i++) {
				p[i] ^= mac[i];
			}
			return frame(0xc8, p);
		case 0x27: return frame(0xa7, busy ? 1 : 0);
		case 0x23: return frame(0xa3, new String(d).equals(pin) ? 1 : 0);
		case 0x4a: return frame(0xca, deviceId.getBytes());
		case 0x18: return frame(0x98, boardId);
		case 0x06: return frame(0x86, software, hardware);
		case 0x04: return frame(0x84, speed);
		case 0x05: return frame(0x85, battery);
		case 0x08:
			if (v == 1 && ridden) {
				return frame(0x88, 2);
			}
			locked = v == 1;
			return frame(0x88, locked ? 1 : 0);
		case 0x09: return frame(0x89, locked ? 1 : 0);
		case 0x0c: return frame(0x8c, remoteAllowed ? 1 : 0);
		case 0x0a:
			joystick.add(w);
			return null;
		case 0x0f: limit = v; return frame(0x8f, limit);
		case 0x10: return frame(0x90, limit);
		case 0x11: power = v; return frame(0x91, power);
		case 0x12: return frame(0x92, power);
		case 0x13: // 10 reads
			if (v != 10) sensitivity = v;
			return frame(0x93, sensitivity);
		case 0x14: return frame(0x94, sensitivity);
		case 0x26: return frame(0xa6, remoteAllowed ? 1 : 0);
		case 0x30: // 0 reads
			if (v != 0) steering = v;
			return frame(0xb0, steering);
		case 0x15: return frame(0x95, 1);
		case 0x1c: // 700 reads; sent high byte first, answered low byte first
			short s = (short) ((d[0] << 8) | (d[1] & 0xff));
			if (s != 700) balance = s;
			return frame(0x9c, balance & 0xff, balance >> 8);
		case 0x1a: headlight = v; return frame(0x9a, headlight);
		case 0x1b: return frame(0x9b, headlight);
		case 0x51:
			colour1 = Arrays.copyOfRange(d, 0, 3);
			colour2 = Arrays.copyOfRange(d, 3, 6);
			return frame(0xd1, 1);
		case 0x52: // 10 reads
			if (v != 10) breathing = v;
			return frame(0xd2, concat(new byte[] {(byte) breathing}, colour1, colour2));
		case 0x1d: // 4 reads
			if (v != 4) motor = v;
			return frame(0x9d, motor);
		case 0x1e: // 3 reads
			if (v != 3) direction = v;
			return frame(0x9e, direction);
		case 0x00: name = new String(d); return frame(0x80, 1);
		case 0x22: pin = new String(d); return frame(0xa2, 1);
		case 0x53: return frame(0xd3, concat(int4(tripSeconds), int4(tripMeters)));
		case 0x54: return frame(0xd4, concat(int4(totalSeconds), int4(totalMeters)));
		case 0x28: // online update asked: refused (a8 00) while ridden
			return ridden ? frame(0xa8, 0) : "请求升级".getBytes(GBK);
		case 0x29: // end of the transfer
			return frame(0xa9, failUpdate ? 0 : 1);
		}
		return null;
	}

	/** OAD on ffc1/ffc2: identify, the image header (length in 4-byte words at 2..4), blocks; ff ff after the last. */
	synchronized byte[] oad(UUID uuid, byte[] w) {
		if (uuid.equals(FFC1) && w.length == 1) {
			return new byte[] {0, 0, 0, 0, (byte) image, (byte) image, (byte) image, (byte) image};
		}
		if (w.length == 8) {
			blocks = ((w[2] & 0xff) | (w[3] & 0xff) << 8) * 4 / 16;
			received = 0;
		} else if (uuid.equals(FFC2) && w.length == 18 && ++received == blocks) {
			image = image == 'A' ? 'B' : 'A';
			return new byte[] {(byte) 0xff, (byte) 0xff};
		}
		return null;
	}

	private void accept(final BluetoothGatt gatt) {
		if (!reachable) {
			return;
		}
		final ShadowBluetoothGatt sg = shadowOf(gatt);
		if (scooterService) sg.addDiscoverableService(service);
		sg.addDiscoverableService(oad);
		for (BluetoothGattService gs : new BluetoothGattService[] {service, oad}) {
			for (BluetoothGattCharacteristic c : gs.getCharacteristics()) {
				sg.allowCharacteristicNotification(c);
			}
		}
		Link link = new Link(gatt, sg.getGattCallback());
		sg.setGattCallback(link);
		links.add(link);
		main.post(() -> {
			if (!sg.isClosed()) {
				sg.notifyConnection(address);
			}
		});
	}

	private List<Link> live() {
		List<Link> l = new ArrayList<Link>();
		for (Link k : links) {
			if (shadowOf(k.gatt).isConnected() && !shadowOf(k.gatt).isClosed()) {
				l.add(k);
			}
		}
		return l;
	}

	private void push(UUID uuid, byte[] value) {
		for (Link l : live()) {
			l.notify(uuid, value);
		}
	}

	/** One GATT connection: hands the app's callback on, answers what the app writes. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;

		Link(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
		}

		void notify(UUID uuid, byte[] value) {
			BluetoothGattCharacteristic c = (uuid.equals(FDDD) ? service : oad).getCharacteristic(uuid);
			c.setValue(value);
			app.onCharacteristicChanged(gatt, c, value);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			UUID uuid = c.getUuid();
			byte[] reply = uuid.equals(FDDD) ? answer(c.getValue()) : oad(uuid, c.getValue());
			if (reply != null) {
				notify(uuid, reply);
				if (uuid.equals(FFC2)) { // the last OAD block: the module restarts into its new image
					main.post(Scooter.this::dropLink);
				}
			}
		}
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	private android.bluetooth.BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	private byte[] mac() {
		byte[] m = new byte[6];
		for (int i = 0; i < 6; i++) {
			m[i] = (byte) Integer.parseInt(address.substring(i * 3, i * 3 + 2), 16);
		}
		return m;
	}

	/** 55 AA LEN CMD DATA.. CHK; LEN = data + 2; CHK = LEN + CMD + data. */
	static byte[] frame(int cmd, int... data) {
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) data[i];
		}
		return frame(cmd, b);
	}

	static byte[] frame(int cmd, byte[] data) {
		byte[] f = new byte[data.length + 5];
		f[0] = 0x55;
		f[1] = (byte) 0xaa;
		f[2] = (byte) (data.length + 2);
		f[3] = (byte) cmd;
		int sum = f[2] + cmd;
		for (int i = 0; i < data.length; i++) {
			f[4 + i] = data[i];
			sum += data[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	private static int turns(int meters) {
		return (int) Math.round(meters * 1000 / (3.14 * 83)); // wheel of 83 mm (MainActivity's cc rule)
	}

	private static byte[] int4(int v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			o.write(p, 0, p.length);
		}
		return o.toByteArray();
	}
}
