// Stand-in for the maker's server, which cannot be had here. It answers the app's UDP requests (the format of
// util.KDparams: line 1 the command, line 2 name=value&... ; reply: line 1 the status, then one record a line)
// from in-memory state loaded from stubs/server-data.properties (users, rides, vehicles, firmware), and serves
// the files the app's URLs name: update JSON, APK and web pages on port 80 (and HTTPS on 443 with
// target/stub-tls.p12), the firmware's Intel HEX on 9801. JDK only. Start alone: java -cp target/test-classes standin.MakerServer
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class MakerServer {
	static final String[] USER = { "phone", "password", "nick_name", "signature", "photo_url", "gender", "birthday",
			"address", "email" };
	static final String[] PROFILE = { "user_id", "nick_name", "signature", "photo_url", "gender", "birthday",
			"address", "phone", "email", "qq_openid", "wx_openid", "wb_openid", "last_login_time" };
	static final String[] RIDE = { "user_id", "start_date", "start_time", "end_date", "end_time", "total_time",
			"distance", "average_speed", "dev_id" };
	static final String UPDATE_DIR = "/m/AndroidUpdate_BalanceWheels/";

	/** Scalar settings of the data file (versions, firmware, apk name); read at each request. */
	public final Properties settings = new Properties();
	public final TreeMap<Integer, Map<String, String>> users = new TreeMap<>();
	public final List<Map<String, String>> rides = new ArrayList<>();
	final List<Map<String, String>> vehicles = new ArrayList<>();
	public final List<Map<String, String>> feedback = new ArrayList<>();
	final File www;
	DatagramSocket udp;
	HttpServer[] http;

	MakerServer(File data) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		www = new File(data.getParentFile(), "www");
		for (String key : new TreeSet<>(settings.stringPropertyNames())) {
			String[] v = settings.getProperty(key).split("\\|", -1);
			if (key.startsWith("user.")) {
				Map<String, String> u = record(USER, v);
				u.put("user_id", key.substring(5));
				users.put(Integer.valueOf(key.substring(5)), u);
			} else if (key.startsWith("ride.")) {
				rides.add(record(RIDE, v));
			} else if (key.startsWith("vehicle.")) {
				vehicles.add(record(new String[] { "dev_id", "mac" }, v));
			}
		}
		for (int i = 0; i < rides.size(); i++) {
			rides.get(i).put("Guid", String.valueOf(i + 1));
		}
	}

	/** Loads stubs/server-data.properties and listens on UDP 9901 and HTTP 80, 443, 9801 of this machine. */
	public static MakerServer start() throws Exception {
		MakerServer s = new MakerServer(new File("stubs/server-data.properties"));
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.udp = new DatagramSocket(new InetSocketAddress(lo, 9901));
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.http = new HttpServer[] { HttpServer.create(new InetSocketAddress(lo, 80), 0), https,
				HttpServer.create(new InetSocketAddress(lo, 9801), 0) };
		for (HttpServer h : s.http) {
			h.createContext("/", s::http);
			h.start();
		}
		Thread t = new Thread(s::serveUdp, "maker-udp");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public void stop() {
		udp.close();
		for (HttpServer h : http) {
			h.stop(0);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Maker's server stand-in: UDP 9901, HTTP 80 and 9801, HTTPS 443 on " + InetAddress.getLoopbackAddress());
	}

	static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	void serveUdp() {
		byte[] buf = new byte[65507];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] reply = answer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	byte[] answer(String request) {
		String[] lines = request.split("\n");
		Map<String, String> q = new HashMap<>();
		for (String pair : (lines.length > 1 ? lines[1] : "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		try {
			return answer(Integer.parseInt(lines[0].trim()), q);
		} catch (RuntimeException e) {
			return error(-100, "请求错误: " + e);
		}
	}

	byte[] answer(int cmd, Map<String, String> q) {
		Map<String, String> user = users.get(toInt(q.get("user_id")));
		Map<String, String> byPhone = null;
		for (Map<String, String> u : users.values()) {
			if (u.get("phone").equals(q.get("phone"))) {
				byPhone = u;
			}
		}
		switch (cmd) {
		case 1001: // login
			if (toInt(q.get("version_code")) < Integer.parseInt(settings.getProperty("min_version_code"))) {
				return error(-20, "当前版本过低,请下载最新版本");
			}
			if (byPhone == null) {
				return error(-1, "该手机号未注册");
			}
			if (!byPhone.get("password").equals(q.get("password"))) {
				return error(-2, "密码错误");
			}
			byPhone.put("last_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return ok(pick(byPhone, PROFILE));
		case 1002: // register
			if (byPhone != null) {
				return error(-3, "该手机号已注册");
			}
			Map<String, String> u = record(USER, new String[] { q.get("phone"), q.get("password"), q.get("nick_name") });
			int id = users.isEmpty() ? 1 : users.lastKey() + 1;
			u.put("user_id", String.valueOf(id));
			users.put(id, u);
			return ok(pick(u, "user_id"));
		case 1003: // reset password
			if (byPhone == null) {
				return error(-1, "该手机号未注册");
			}
			byPhone.put("password", q.get("password"));
			return ok(pick(byPhone, "user_id"));
		case 1004: // profile
			if (user == null) {
				return error(-6, "用户不存在");
			}
			for (String k : Arrays.asList(PROFILE).subList(1, 7)) {
				if (q.containsKey(k)) {
					user.put(k, q.get(k));
				}
			}
			return ok(pick(user, PROFILE));
		case 1005: // forced update
			String force = settings.getProperty("force_update." + q.get("app_type"));
			return force == null ? error(-11, "未知的应用类型") : ok(Map.of("force_update", force));
		case 1006: // feedback
			if (q.getOrDefault("title", "").isEmpty() && q.getOrDefault("content", "").isEmpty()) {
				return error(-7, "反馈内容为空");
			}
			feedback.add(q);
			return ok(Map.of("feedback_id", String.valueOf(feedback.size())));
		case 1007: // device number
			Map<String, String> car = vehicle(q.get("dev_id"), null);
			if (user == null) {
				return error(-6, "用户不存在");
			}
			if (car == null) {
				return error(-5, "非法车辆");
			}
			if (q.getOrDefault("new_dev_id", "").isEmpty() || q.getOrDefault("token", "").isEmpty()) {
				return error(-9, "设备编号错误");
			}
			car.put("dev_id", q.get("new_dev_id"));
			return ok(pick(car, "dev_id"));
		case 2003: // total ranking
		case 2008: // weekly ranking
			return ok(ranking(cmd == 2008).toArray(new Map[0]));
		case 2004: // own total rank
		case 2009: // own weekly rank
			if (user == null) {
				return error(-6, "用户不存在");
			}
			Map<String, String> mine = Map.of("rank_no", "-1", "distance", "0");
			for (Map<String, String> r : ranking(cmd == 2009)) {
				if (r.get("user_id").equals(user.get("user_id"))) {
					mine = r;
				}
			}
			return ok(mine);
		case 3001: // ride upload
			if (user == null) {
				return error(-6, "用户不存在");
			}
			Map<String, String> ride = pick(q, RIDE);
			if (toInt(ride.get("distance")) < 0) {
				return error(-12, "行驶数据错误");
			}
			ride.put("Guid", String.valueOf(rides.size() + 1));
			rides.add(ride);
			return ok(pick(ride, "Guid"));
		case 3002: // ride list
			if (user == null) {
				return error(-6, "用户不存在");
			}
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> r : rides) {
				if (r.get("user_id").equals(user.get("user_id"))) {
					list.add(r);
				}
			}
			return ok(list.toArray(new Map[0]));
		case 4001: // vehicle check
			Map<String, String> legal = vehicle(q.get("dev_id"), q.get("mac"));
			return legal == null ? error(-5, "非法车辆") : ok(pick(legal, "dev_id"));
		case 4002: // Bluetooth module firmware
			if (vehicle(null, q.get("mac")) == null) {
				return error(-5, "非法车辆");
			}
			String ble = settings.getProperty("ble_version");
			return ok(Map.of("update", toInt(q.get("version")) < Integer.parseInt(ble) ? "1" : "0", "version", ble));
		case 4003: // main board firmware
			if (q.getOrDefault("mcu_id", "").isEmpty()) {
				return error(-8, "主板编号错误");
			}
			boolean newer = toInt(q.get("version")) < Integer.parseInt(settings.getProperty("mcu_version"));
			return ok(Map.of("update", newer ? "1" : "0", "license", newer ? settings.getProperty("mcu_license") : ""));
		default:
			return error(-99, "未知命令 " + cmd);
		}
	}

	/** Users with ridden metres, most first; weekly counts the rides that ended in the last 7 days. */
	List<Map<String, String>> ranking(boolean week) {
		String since = week ? new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 6 * 86400000L)) : "";
		Map<String, Long> metres = new HashMap<>();
		for (Map<String, String> r : rides) {
			if (r.get("end_date").compareTo(since) >= 0 && users.containsKey(toInt(r.get("user_id")))) {
				metres.merge(r.get("user_id"), Long.parseLong(r.get("distance")), Long::sum);
			}
		}
		List<String> ids = new ArrayList<>(metres.keySet());
		ids.removeIf(id -> metres.get(id) <= 0);
		ids.sort((a, b) -> Long.compare(metres.get(b), metres.get(a)));
		List<Map<String, String>> rows = new ArrayList<>();
		for (String id : ids) {
			Map<String, String> row = pick(users.get(Integer.valueOf(id)), "user_id", "nick_name", "photo_url");
			row.put("rank_no", String.valueOf(rows.size() + 1));
			row.put("distance", String.valueOf(metres.get(id)));
			rows.add(row);
		}
		return rows;
	}

	Map<String, String> vehicle(String devId, String mac) {
		for (Map<String, String> v : vehicles) {
			if (v.get("dev_id").equals(devId) || v.get("mac").equalsIgnoreCase(mac)) {
				return v;
			}
		}
		return null;
	}

	static Map<String, String> record(String[] names, String[] values) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < names.length; i++) {
			m.put(names[i], i < values.length && values[i] != null ? values[i] : "");
		}
		return m;
	}

	static Map<String, String> pick(Map<String, String> from, String... names) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String n : names) {
			m.put(n, from.getOrDefault(n, ""));
		}
		return m;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@SafeVarargs
	static byte[] ok(Map<String, String>... rows) {
		return reply(0, rows);
	}

	static byte[] error(int code, String msg) {
		return reply(code, pick(Map.of("code", String.valueOf(code), "err_msg", msg), "code", "err_msg"));
	}

	@SafeVarargs
	static byte[] reply(int status, Map<String, String>... rows) {
		StringBuilder sb = new StringBuilder().append(status);
		for (Map<String, String> row : rows) {
			sb.append('\n');
			for (Map.Entry<String, String> f : row.entrySet()) {
				sb.append(sb.charAt(sb.length() - 1) == '\n' ? "" : "&").append(f.getKey()).append('=')
						.append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	void http(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		String path = ex.getRequestURI().getPath();
		String query = String.valueOf(ex.getRequestURI().getQuery());
		String type = "text/html; charset=utf-8";
		byte[] body = null;
		if (ex.getLocalAddress().getPort() == 9801) {
			if (path.equals("/updatedownload") && query.equals("license=" + settings.getProperty("mcu_license"))) {
				body = hex();
				type = "text/plain";
			}
		} else if (host.startsWith("advert.example")) {
			body = path.equals("/h") ? page("advert.html") : null;
		} else if (path.equals("/")) {
			body = page("index.html");
		} else if (path.equals(UPDATE_DIR + "BalanceWheels_update.json")) {
			body = ("{\"code\": " + settings.getProperty("app_version_code") + "}").getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.equals(UPDATE_DIR + settings.getProperty("apk_name"))) {
			body = apk();
			type = "application/vnd.android.package-archive";
		} else if (path.matches("/m/\\w+\\.html")) {
			body = page(path.substring(3));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	byte[] page(String name) throws IOException {
		File f = new File(www, name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** A package that carries its version code; it is not signed, so the app's signature check refuses it. */
	byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version_code.txt"));
			z.write(settings.getProperty("app_version_code").getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	/** The main board's firmware as Intel HEX: mcu_size bytes made from mcu_version, 16 a record. */
	byte[] hex() {
		int version = Integer.parseInt(settings.getProperty("mcu_version"));
		int size = Integer.parseInt(settings.getProperty("mcu_size"));
		StringBuilder sb = new StringBuilder();
		for (int addr = 0; addr < size; addr += 16) {
			int n = Math.min(16, size - addr);
			int sum = n + (addr >> 8) + (addr & 0xFF);
			sb.append(String.format(":%02x%04x00", n, addr));
			for (int i = 0; i < n; i++) {
				int b = ((addr + i) * 7 + version) & 0xFF;
				sb.append(String.format("%02x", b));
				sum += b;
			}
			sb.append(String.format("%02x\r\n", -sum & 0xFF));
		}
		return sb.append(":00000001ff\r\n").toString().getBytes(StandardCharsets.US_ASCII);
	}
}
