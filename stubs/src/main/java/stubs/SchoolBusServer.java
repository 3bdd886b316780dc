// Stand-in for the SchoolBus web service (<server>/SchoolBus?service=NAME), a server that can't be had here:
// a small working replacement whose state starts from a data file and lives in memory.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the app's services at /SchoolBusWeb/SchoolBus?service=NAME and the app download, all from one Jackson
 * tree (data()); requests are handled one at a time, synchronized on this server.
 * Codes of its own: 8001 unknown token, 8002 wrong phone or password, 8003 user not registered,
 * 8004 wrong old password, 8005 unknown line or station (or the line has no bus), 8006 not a mobile number.
 */
public class SchoolBusServer {

	/** An SMS code older than this (ms) has expired. */
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	/** A bus this close (km along the line) to a station is at it. */
	private static final double AT_STATION = 0.01;
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
	/** Services that need a token and whose reply is read as ErrorObject: code and msg at the top. */
	private static final Set<String> FLAT = Set.of("logout", "statisticService", "verifyDevice", "changePassword",
			"feedbackService", "saveSettings", "getNotifySettings", "updateNotify");
	/** Services that need a token and whose reply carries err beside its fields. */
	private static final Set<String> WRAPPED = Set.of("busLocation", "tripDetail", "informService", "getBasicSettings");

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private ObjectNode data = null;
	private HttpServer server = null;

	/** Arguments: port (default 8080) and data file (default stubs/schoolbus-data.json). */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String dataFile = args.length > 1 ? args[1] : "stubs/schoolbus-data.json";
		SchoolBusServer s = start(port, dataFile);
		System.out.println("SchoolBus stand-in at " + s.url());
	}

	/** Loads the data file and serves it on 127.0.0.1:port; port 0 takes a free port. */
	public static SchoolBusServer start(int port, String dataFile) {
		SchoolBusServer s = new SchoolBusServer();
		try {
			s.data = (ObjectNode) s.mapper.readTree(new File(dataFile));
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/SchoolBusWeb/", s::handle);
		s.server.start();
		return s;
	}

	/** The server URL the app is given. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/SchoolBusWeb/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The live state: schools, lines, buses, users, messages, version, tokens, codes, sms, feedback, statistics. */
	public ObjectNode data() {
		return data;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JsonNode version = data.path("version");
		if ("GET".equals(ex.getRequestMethod()) && path.equals("/SchoolBusWeb/" + text(version, "downloadURL"))) {
			send(ex, 200, "application/vnd.android.package-archive", text(version, "content").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!"POST".equals(ex.getRequestMethod()) || !path.equals("/SchoolBusWeb/SchoolBus")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = "";
		String query = ex.getRequestURI().getQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.startsWith("service=")) {
					name = p.substring("service=".length());
				}
			}
		}
		JsonNode req;
		try {
			req = mapper.readTree(ex.getRequestBody());
		} catch (IOException e) {
			send(ex, 400, "text/plain", ("bad JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ObjectNode reply = service(name, req == null ? mapper.missingNode() : req);
		if (reply == null) {
			send(ex, 404, "text/plain", ("unknown service " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(reply));
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The reply to service name, or null for an unknown service. */
	private ObjectNode service(String name, JsonNode req) {
		switch (name) {
		case "login":
			return login(req);
		case "version":
			return version();
		case "veriCode":
			return veriCode(req);
		case "checkCode":
			return checkCode(req);
		case "verifyRegister":
			return user(text(req, "userPhone")) != null ? result(8015, "用户已存在") : checkCode(req);
		case "findPassword":
			return findPassword(req);
		case "checkUser":
			return user(text(req, "userId")) != null ? result(8015, "用户已存在") : result(8003, "该用户尚未注册");
		case "register":
			return register(req);
		case "rebindDevice":
			return rebindDevice(req);
		case "schoolList":
			return schoolList();
		case "busLineList":
			return busLineList(req);
		case "busStationList":
			return busStationList(req);
		default:
			break;
		}
		if (!FLAT.contains(name) && !WRAPPED.contains(name)) {
			return null;
		}
		String token = text(req, "token");
		ObjectNode user = user(text(data.path("tokens"), token));
		if (user == null) {
			return FLAT.contains(name) ? result(8001, "登录已失效, 请重新登录") : failed(8001, "登录已失效, 请重新登录");
		}
		switch (name) {
		case "logout":
			((ObjectNode) data.get("tokens")).remove(token);
			return result(0, "");
		case "statisticService":
			return statistic(user, req);
		case "verifyDevice":
			return verifyDevice(user, req);
		case "changePassword":
			return changePassword(user, req);
		case "feedbackService":
			return feedback(user, req);
		case "saveSettings":
			return saveSettings(user, req);
		case "getNotifySettings":
			return notifySettings(user);
		case "updateNotify":
			user.put("notify", req.path("notify").asBoolean());
			user.put("notifyType", req.path("notifyType").asInt());
			user.put("notifyValue", req.path("notifyValue").asInt());
			return notifySettings(user);
		case "busLocation":
			return busLocation(user);
		case "tripDetail":
			return tripDetail(user);
		case "informService":
			return inform(user);
		default:
			return basicSettings(user);
		}
	}

	private ObjectNode login(JsonNode req) {
		ObjectNode user = user(text(req, "loginName"));
		ObjectNode reply = mapper.createObjectNode();
		if (user == null || !text(user, "password").equals(text(req, "password"))) {
			reply.put("token", "");
			reply.set("err", result(8002, "手机号或密码错误"));
			return reply;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		((ObjectNode) data.get("tokens")).put(token, text(user, "phone"));
		reply.put("token", token);
		reply.set("err", result(0, ""));
		return reply;
	}

	private ObjectNode version() {
		JsonNode v = data.path("version");
		ObjectNode reply = ok();
		reply.put("currentVersion", v.path("major").asInt() + "." + v.path("minor").asInt());
		reply.put("currentMajorVerion", v.path("major").asInt());
		reply.put("curentMinorVerion", v.path("minor").asInt());
		reply.put("downloadURL", text(v, "downloadURL"));
		reply.put("downloadSize", text(v, "content").getBytes(StandardCharsets.UTF_8).length);
		return reply;
	}

	private ObjectNode veriCode(JsonNode req) {
		String phone = text(req, "userPhone");
		if (!phone.matches("1\\d{10}")) {
			return result(8006, "手机号码不正确");
		}
		String code = text(req, "randomNum");
		ObjectNode sent = ((ObjectNode) data.get("codes")).putObject(phone);
		sent.put("code", code);
		sent.put("time", System.currentTimeMillis());
		sms(phone, "您的验证码是" + code + ", 10分钟内有效。");
		return result(0, "");
	}

	/** 0 when randomNum is the code last sent to userPhone within 10 minutes, else 8020 or 8021. */
	private ObjectNode checkCode(JsonNode req) {
		JsonNode sent = data.path("codes").path(text(req, "userPhone"));
		if (sent.isMissingNode() || !text(sent, "code").equals(text(req, "randomNum"))) {
			return result(8020, "验证码不正确");
		}
		if (System.currentTimeMillis() - sent.path("time").asLong() > CODE_LIFE) {
			return result(8021, "验证码过期");
		}
		return result(0, "");
	}

	private ObjectNode findPassword(JsonNode req) {
		ObjectNode checked = checkCode(req);
		if (checked.path("code").asInt() != 0) {
			return checked;
		}
		ObjectNode user = user(text(req, "userPhone"));
		if (user == null) {
			return result(8003, "该用户尚未注册");
		}
		String password = String.valueOf(100000 + random.nextInt(900000));
		user.put("password", password);
		sms(text(user, "phone"), "您的新密码是" + password + ", 请登录后修改。");
		return result(0, "");
	}

	private ObjectNode register(JsonNode req) {
		String phone = text(req, "mobileNumber");
		if (user(phone) != null) {
			return result(8015, "用户已存在");
		}
		JsonNode line = line(text(req, "busLineID"));
		if (line == null || station(line, text(req, "busStationID")) < 0) {
			return result(8005, "线路或站点不存在");
		}
		ObjectNode user = ((ArrayNode) data.get("users")).addObject();
		user.put("phone", phone);
		user.put("password", text(req, "password"));
		user.put("studentName", text(req, "studentName"));
		user.put("schoolID", text(line, "schoolID"));
		user.put("busLineID", text(line, "id"));
		user.put("busStationID", text(req, "busStationID"));
		user.put("deviceID", text(req, "bindID"));
		user.put("smsNotify", false);
		user.put("notify", false);
		user.put("notifyType", 1);
		user.put("notifyValue", 1);
		return result(0, "");
	}

	private ObjectNode rebindDevice(JsonNode req) {
		ObjectNode user = user(text(req, "userID"));
		if (user == null) {
			return result(8003, "该用户尚未注册");
		}
		user.put("deviceID", text(req, "deviceID"));
		return result(0, "");
	}

	private ObjectNode schoolList() {
		ObjectNode reply = ok();
		ArrayNode rows = reply.putArray("rows");
		for (JsonNode school : data.path("schools")) {
			rows.addObject().put("id", text(school, "id")).put("name", text(school, "name"));
		}
		reply.put("total", rows.size());
		return reply;
	}

	private ObjectNode busLineList(JsonNode req) {
		ObjectNode reply = ok();
		ArrayNode rows = reply.putArray("rows");
		for (JsonNode line : data.path("lines")) {
			if (text(line, "schoolID").equals(text(req, "schoolID"))) {
				rows.addObject().put("id", text(line, "id")).put("name", text(line, "name")).put("schoolID", text(line, "schoolID"));
			}
		}
		reply.put("total", rows.size());
		return reply;
	}

	private ObjectNode busStationList(JsonNode req) {
		JsonNode line = line(text(req, "busLineID"));
		ObjectNode reply = line == null ? failed(8005, "线路不存在") : ok();
		ArrayNode rows = reply.putArray("rows");
		if (line != null) {
			for (int i = 0; i < line.path("stations").size(); i++) {
				rows.add(stationRow(line, i));
			}
		}
		reply.put("total", rows.size());
		return reply;
	}

	private ObjectNode statistic(ObjectNode user, JsonNode req) {
		ObjectNode entry = ((ArrayNode) data.get("statistics")).addObject();
		entry.put("phone", text(user, "phone"));
		entry.put("osType", text(req, "osType"));
		entry.put("osVersion", text(req, "osVersion"));
		entry.put("appVersion", text(req, "appVersion"));
		entry.put("time", System.currentTimeMillis());
		return result(0, "");
	}

	private ObjectNode verifyDevice(ObjectNode user, JsonNode req) {
		String bound = text(user, "deviceID");
		if (bound.isEmpty()) {
			return result(8018, "该账号尚未绑定手机");
		}
		if (!bound.equals(text(req, "deviceID"))) {
			return result(8017, "该账号已绑定其他手机");
		}
		return result(0, "");
	}

	private ObjectNode changePassword(ObjectNode user, JsonNode req) {
		if (!text(user, "password").equals(text(req, "oldPwd"))) {
			return result(8004, "原密码不正确");
		}
		user.put("password", text(req, "newPwd"));
		return result(0, "");
	}

	private ObjectNode feedback(ObjectNode user, JsonNode req) {
		ObjectNode entry = ((ArrayNode) data.get("feedback")).addObject();
		entry.put("phone", text(user, "phone"));
		entry.put("feedbackContent", text(req, "feedbackContent"));
		entry.put("sender", text(req, "sender"));
		entry.put("appVersion", text(req, "appVersion"));
		entry.put("osType", text(req, "osType"));
		entry.put("time", System.currentTimeMillis());
		return result(0, "");
	}

	private ObjectNode basicSettings(ObjectNode user) {
		JsonNode line = line(text(user, "busLineID"));
		int station = line == null ? -1 : station(line, text(user, "busStationID"));
		ObjectNode reply = ok();
		reply.put("schoolID", text(user, "schoolID"));
		reply.put("schoolName", text(find(data.path("schools"), "id", text(user, "schoolID")), "name"));
		reply.put("busLineID", text(user, "busLineID"));
		reply.put("busLineName", text(line, "name"));
		reply.put("busStationID", text(user, "busStationID"));
		reply.put("busStationName", station < 0 ? "" : text(line.path("stations").get(station), "name"));
		reply.put("notifyMobileNo", text(user, "phone"));
		reply.put("smsNotify", user.path("smsNotify").asBoolean());
		reply.put("studentName", text(user, "studentName"));
		return reply;
	}

	/** Takes the line and station when a line is given (the school is the line's), and smsNotify. */
	private ObjectNode saveSettings(ObjectNode user, JsonNode req) {
		String lineID = text(req, "busLineID");
		if (!lineID.isEmpty()) {
			JsonNode line = line(lineID);
			if (line == null || station(line, text(req, "busStationID")) < 0) {
				return result(8005, "线路或站点不存在");
			}
			user.put("schoolID", text(line, "schoolID"));
			user.put("busLineID", lineID);
			user.put("busStationID", text(req, "busStationID"));
		}
		user.put("smsNotify", req.path("smsNotify").asBoolean());
		return result(0, "");
	}

	private ObjectNode notifySettings(ObjectNode user) {
		ObjectNode reply = result(0, "");
		reply.put("notify", user.path("notify").asBoolean());
		reply.put("notifyType", user.path("notifyType").asInt());
		reply.put("notifyValue", user.path("notifyValue").asInt());
		return reply;
	}

	private ObjectNode inform(ObjectNode user) {
		ObjectNode reply = ok();
		ArrayNode msgs = reply.putArray("msgs");
		for (JsonNode msg : data.path("messages")) {
			if (text(msg, "lineID").equals(text(user, "busLineID"))) {
				msgs.add(text(msg, "text"));
			}
		}
		reply.put("count", msgs.size());
		return reply;
	}

	private ObjectNode busLocation(ObjectNode user) {
		JsonNode line = line(text(user, "busLineID"));
		JsonNode bus = data.path("buses").path(text(user, "busLineID"));
		int aboard = line == null ? -1 : station(line, text(user, "busStationID"));
		if (aboard < 0 || bus.isMissingNode()) {
			return failed(8005, "该线路暂无校车信息");
		}
		JsonNode stations = line.path("stations");
		double[] along = along(stations);
		double[] at = locate(stations, bus, along);
		int segment = (int) at[0];
		double speed = bus.path("speed").asDouble();
		ObjectNode reply = ok();
		reply.putObject("location").put("x", bus.path("lng").asDouble()).put("y", bus.path("lat").asDouble());
		reply.put("speed", speed);
		reply.put("gpsStatus", bus.path("gpsStatus").asInt());
		reply.put("preStationIndex", segment + 1);
		reply.put("preStationID", stations.get(segment).path("id").asInt());
		reply.put("preStationName", text(stations.get(segment), "name"));
		reply.put("postStationIndex", segment + 2);
		reply.put("postStationID", stations.get(segment + 1).path("id").asInt());
		reply.put("postStationName", text(stations.get(segment + 1), "name"));
		reply.put("stationPercent", (int) Math.round(at[1] * 10));
		reply.put("aboardStation", text(stations.get(aboard), "name"));
		boolean arrived = at[2] >= along[aboard] - AT_STATION;
		reply.put("arrived", arrived);
		reply.put("arrivalTimeStamp", arrived ? scheduled(stations.get(aboard)) : estimate(along[aboard] - at[2], speed));
		return reply;
	}

	private ObjectNode tripDetail(ObjectNode user) {
		JsonNode line = line(text(user, "busLineID"));
		JsonNode bus = data.path("buses").path(text(user, "busLineID"));
		if (line == null || bus.isMissingNode()) {
			return failed(8005, "该线路暂无校车信息");
		}
		JsonNode stations = line.path("stations");
		double[] along = along(stations);
		double run = locate(stations, bus, along)[2];
		double speed = bus.path("speed").asDouble();
		ObjectNode reply = ok();
		ArrayNode rows = reply.putArray("rows");
		for (int i = 0; i < stations.size(); i++) {
			ObjectNode row = stationRow(line, i);
			boolean passed = run >= along[i] - AT_STATION;
			row.put("arriveTime", passed ? scheduled(stations.get(i)) : estimate(along[i] - run, speed));
			row.put("leaveTime", passed ? scheduled(stations.get(i)) : "--:--");
			rows.add(row);
		}
		reply.put("total", rows.size());
		return reply;
	}

	/** A station of the line as BusStationInfo; sequence counts from 1. */
	private ObjectNode stationRow(JsonNode line, int i) {
		JsonNode station = line.path("stations").get(i);
		ObjectNode row = mapper.createObjectNode();
		row.put("id", text(station, "id"));
		row.put("name", text(station, "name"));
		row.put("sequence", i + 1);
		row.put("defaultArriveTimeAM", text(station, "am"));
		row.put("defaultArriveTimePM", text(station, "pm"));
		return row;
	}

	/** Km along the line from its first station to each station. */
	private static double[] along(JsonNode stations) {
		double[] km = new double[stations.size()];
		for (int i = 1; i < km.length; i++) {
			double[] a = xy(stations.get(i - 1));
			double[] b = xy(stations.get(i));
			km[i] = km[i - 1] + Math.hypot(b[0] - a[0], b[1] - a[1]);
		}
		return km;
	}

	/**
	 * The segment the bus lies on or is closest to (index of its first station; the earlier one on a tie),
	 * the share of it run (0-1) and the km run from the line's first station.
	 */
	private static double[] locate(JsonNode stations, JsonNode bus, double[] along) {
		double[] p = xy(bus);
		double[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i + 1 < stations.size(); i++) {
			double[] a = xy(stations.get(i));
			double[] b = xy(stations.get(i + 1));
			double dx = b[0] - a[0];
			double dy = b[1] - a[1];
			double length2 = dx * dx + dy * dy;
			double t = length2 == 0 ? 0 : ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / length2;
			t = Math.max(0, Math.min(1, t));
			double distance = Math.hypot(a[0] + t * dx - p[0], a[1] + t * dy - p[1]);
			if (distance < bestDistance - 1e-9) {
				bestDistance = distance;
				best = new double[] { i, t, along[i] + t * (along[i + 1] - along[i]) };
			}
		}
		return best;
	}

	/** A point's lat/lng as km east and north (flat projection, fine at city scale). */
	private static double[] xy(JsonNode point) {
		double lat = point.path("lat").asDouble();
		return new double[] { point.path("lng").asDouble() * 111.32 * Math.cos(Math.toRadians(lat)), lat * 110.574 };
	}

	/** "HH:mm" after running km at speed km/h from now; "--:--" while the bus stands. */
	private static String estimate(double km, double speed) {
		if (speed <= 0) {
			return "--:--";
		}
		return LocalTime.now().plusSeconds(Math.round(km / speed * 3600)).format(HHMM);
	}

	/** The station's scheduled time for this half of the day. */
	private static String scheduled(JsonNode station) {
		return text(station, LocalTime.now().getHour() < 12 ? "am" : "pm");
	}

	private void sms(String phone, String text) {
		// Nothing is sent to the phone here: the text is only appended to data's sms list and
		// printed to standard output, so a code or new password must be read from there rather
		// than from a delivered message.
		ObjectNode entry = ((ArrayNode) data.get("sms")).addObject();
		entry.put("phone", phone);
		entry.put("text", text);
		entry.put("time", System.currentTimeMillis());
		System.out.println("SMS to " + phone + ": " + text);
	}

	/** The user with this phone; none for "". */
	private ObjectNode user(String phone) {
		return phone.isEmpty() ? null : find(data.path("users"), "phone", phone);
	}

	private ObjectNode line(String id) {
		return find(data.path("lines"), "id", id);
	}

	/** The station's index on the line, or -1. */
	private static int station(JsonNode line, String id) {
		JsonNode stations = line.path("stations");
		for (int i = 0; i < stations.size(); i++) {
			if (text(stations.get(i), "id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static ObjectNode find(JsonNode array, String field, String value) {
		for (JsonNode node : array) {
			if (text(node, field).equals(value)) {
				return (ObjectNode) node;
			}
		}
		return null;
	}

	/** The field as text; "" when the node or field is missing or null. */
	private static String text(JsonNode node, String field) {
		JsonNode value = node == null ? null : node.get(field);
		return value == null || value.isNull() ? "" : value.asText();
	}

	/** An ErrorObject reply. */
	private ObjectNode result(int code, String msg) {
		ObjectNode reply = mapper.createObjectNode();
		reply.put("code", code);
		reply.put("msg", msg);
		return reply;
	}

	/** A reply whose err says code and msg. */
	private ObjectNode failed(int code, String msg) {
		ObjectNode reply = mapper.createObjectNode();
		reply.set("err", result(code, msg));
		return reply;
	}

	private ObjectNode ok() {
		return failed(0, "");
	}
}
