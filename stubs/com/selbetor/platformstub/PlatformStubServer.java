/*
 * Stands in for the platform's REST service: the web service under /ECGPlatformService/jaxrs that the app's
 * Retrofit interfaces (com.selbetor.ws.client.*) call. A small working replacement (JDK HTTP server and Gson,
 * data in memory, seeded from /platform-seed.json on the class path). It stands in for the platform's SMS gateway
 * too: each code is printed to this server's log. Payments are never completed: recharges stay pending.
 */
package com.selbetor.platformstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.Bonus;
import com.selbetor.shared.datamodel.CompanySetting;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorPhoto;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderAddress;
import com.selbetor.shared.datamodel.OrderStatus;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.PatientPayTransaction;
import com.selbetor.shared.datamodel.PatientUploadPhoto;
import com.selbetor.shared.datamodel.PublicFundAccountTransaction;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.RegisteredUserPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;
import com.selbetor.shared.datamodel.UserServicePackage;
import com.selbetor.shared.datamodel.util.GsonHelper;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The platform stand-in: serves every path of the com.selbetor.ws.client interfaces from in-memory data. */
public class PlatformStubServer {
	public static final String ROOT = "/ECGPlatformService/jaxrs";
	private static final Pattern REL = Pattern.compile("now((?:[+-]\\d+[dhm])*)(;ms)?");
	private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");
	private static final Map<String, Long> UNIT = Map.of("d", 86400000L, "h", 3600000L, "m", 60000L);

	private final Gson gson = GsonHelper.customGson;
	private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final Map<String, String> outbox = new HashMap<>();
	private final Random random = new Random();
	private final JsonObject settings;
	private final HttpServer http;
	private long nextId = 1000, tokenLifetime = 2 * 3600000L;

	/** An issued token: whose it is, for what model, until when (ms). */
	private static class Token {
		String access, refresh, model, phone;
		long expires;
		JsonObject user;
	}

	/** An SMS code sent to a phone, for registering or for a password reset. */
	private static class Sms {
		String phone, code, purpose;
		long expires;
		boolean verified;
	}

	/** A failed call: answered with its HTTP status. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** One request: method, path below ROOT, query and form parameters, body, Authorization header. */
	private static class Req {
		String method, path, body, auth, host;
		final Map<String, List<String>> params = new HashMap<>();
		String[] g;

		boolean is(String m, String regex) {
			Matcher x = Pattern.compile(regex).matcher(path);
			if (!method.equals(m) || !x.matches()) return false;
			g = new String[x.groupCount() + 1];
			for (int i = 0; i < g.length; i++) g[i] = x.group(i);
			return true;
		}

		String p(String k) {
			List<String> v = params.get(k);
			return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
		}

		Long l(String k) {
			return p(k) == null ? null : Long.valueOf(p(k));
		}

		void parse(String query) {
			if (query == null) return;
			for (String kv : query.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
	}

	private PlatformStubServer(int port) throws IOException {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				PlatformStubServer.class.getResourceAsStream("/platform-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		resolve(seed, System.currentTimeMillis());
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			List<JsonObject> list = all(e.getKey());
			for (JsonElement o : e.getValue().getAsJsonArray()) list.add(o.getAsJsonObject());
		}
		for (JsonObject r : all("ecgRecords")) {
			JsonArray beat = arr(r, "data"), data = new JsonArray();
			for (int k = Math.max(1, i(r, "beats")); k > 0; k--) data.addAll(beat);
			r.add("data", data);
		}
		settings = seed.getAsJsonObject("companySettings");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(ROOT, this::handle);
		http.start();
		System.out.println("Platform stand-in listening on http://127.0.0.1:" + getPort() + ROOT);
	}

	/** Starts a server on port (0 = a free one) with fresh seed data. */
	public static PlatformStubServer start(int port) throws IOException {
		return new PlatformStubServer(port);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** How long new tokens live, in ms (2 hours unless set). */
	public synchronized void setTokenLifetime(long ms) {
		tokenLifetime = ms;
	}

	/** The last SMS code sent to phone (what the phone would show), or null. */
	public synchronized String smsSentTo(String phone) {
		return outbox.get(phone);
	}

	/** The doctor's side takes the order: its status becomes accepted (test hook). */
	public synchronized void acceptOrder(long id) {
		need(find("orders", "id", String.valueOf(id)), "order").addProperty("status", OrderStatus.accepted.ordinal());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath().substring(ROOT.length());
		r.auth = ex.getRequestHeaders().getFirst("Authorization");
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.parse(ex.getRequestURI().getRawQuery());
		r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.contains("x-www-form-urlencoded")) r.parse(r.body);
		try {
			Object res;
			synchronized (this) {
				res = route(r);
			}
			if (res instanceof byte[]) {
				out = (byte[]) res;
				type = "application/octet-stream";
			} else {
				out = gson.toJson(res instanceof JsonElement ? res : gson.toJsonTree(res)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			out = ("{\"error\":" + new JsonPrimitive(f.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 400;
			out = ("{\"error\":" + new JsonPrimitive(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(r.method + " " + r.path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object route(Req r) {
		// Calls that need no token.
		if (r.is("POST", "/token")) return authorize(r);
		if (r.is("POST", "/token/refresh")) return refresh(r);
		if (r.is("POST", "/sms/(register|changepassword)")) return sendSms(r, r.g[1]);
		if (r.is("POST", "/sms/verify")) {
			Sms s = sms.get(r.p("smsId"));
			boolean ok = s != null && s.expires > now() && s.code.equals(r.p("code"));
			if (ok) s.verified = true;
			return rph("Result", ok ? "verify_passed" : "verify_failed");
		}
		if (r.is("GET", "/public/appversions/(\\w+)")) {
			int code = Integer.parseInt(r.p("versionCode"));
			JsonObject v = all("appVersions").stream().filter(o -> r.g[1].equals(s(o, "appType")) && i(o, "versionCode") > code)
					.max(Comparator.comparingInt(o -> i(o, "versionCode"))).orElse(null);
			if (v == null) return JsonNull.INSTANCE;
			v = v.deepCopy();
			v.addProperty("url", "http://" + r.host + ROOT + "/public/appfiles/" + s(v, "file"));
			return out(AppVersion.class, v);
		}
		if (r.is("GET", "/public/appfiles/(.+)")) {
			JsonObject v = need(find("appVersions", "file", r.g[1]), "file");
			return ("Stand-in package " + s(v, "file") + ", version " + s(v, "versionName") + "\n").getBytes(StandardCharsets.UTF_8);
		}
		if (r.is("POST", "/public/clientinfo")) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"appType", "idCardNo", "versionName", "deviceInfo"}) o.addProperty(k, r.p(k));
			o.addProperty("time", date(now()));
			all("clientLogins").add(o);
			return rph("Result", "success");
		}
		if (r.is("POST", "/public/password/reset")) return resetPassword(r);
		if (r.is("GET", "/public/idcards/(\\w+)")) {
			if (!IDCardValidator.isValidateIDCard(r.g[1])) return rph("Error", "format_error");
			return exists(user(r.g[1]) != null);
		}
		if (r.is("GET", "/public/usernames/(.+)")) return rph("Result", user(r.g[1]) != null ? "exist" : "usable");
		if (r.is("GET", "/public/patientphones/(\\w+)")) return exists(find("patients", "cellPhone", r.g[1]) != null
				|| "true".equals(r.p("alsoRegisteredUsers")) && find("users", "cellPhone", r.g[1]) != null);
		if (r.is("POST", "/registeredusers")) return register(r);

		// Everything else needs a registered user's token.
		JsonObject me = me(r);
		if (r.is("GET", "/registeredusers/byname/(.+)")) return userOut(need(user(r.g[1]), "user"));
		if (r.is("GET", "/registeredusers/idcards/(\\w+)")) return exists(user(r.g[1]) != null);
		if (r.is("GET", "/registeredusers/phones/(\\w+)")) return exists(find("users", "cellPhone", r.g[1]) != null);
		if (r.is("GET", "/registeredusers/(\\w+)")) return userOut(need(find("users", "idCardNo", r.g[1]), "user"));
		if (r.is("PUT", "/registeredusers")) return updateUser(r, me);
		if (r.is("PUT", "/registeredusers/(\\w+)/password")) {
			JsonObject u = find("users", "idCardNo", r.g[1]);
			if (u == null) return rph("Error", "用户不存在");
			if (!s(u, "password").equalsIgnoreCase(r.p("oldPassword"))) return rph("Error", "旧密码错误");
			u.addProperty("password", r.p("newPassword"));
			return rph("Result", "success");
		}
		if (r.is("POST", "/registeredusers/(\\w+)/patients")) return bindPatient(r);
		if (r.is("POST", "/registeredusers/(\\w+)/preferdoctors")) {
			JsonArray docs = arr(need(find("users", "idCardNo", r.g[1]), "user"), "preferDocs");
			need(find("doctors", "idCardNo", r.p("doctorId")), "doctor");
			if (docs.contains(new JsonPrimitive(r.p("doctorId")))) return rph("Result", "success");
			if (docs.size() >= 3) return rph("Error", "最多只能添加3位首选医生");
			docs.add(r.p("doctorId"));
			return rph("Result", "success");
		}
		if (r.is("DELETE", "/registeredusers/(\\w+)/preferdoctors/(\\w+)")) {
			JsonArray docs = arr(need(find("users", "idCardNo", r.g[1]), "user"), "preferDocs");
			return docs.remove(new JsonPrimitive(r.g[2])) ? rph("Result", "success") : rph("Error", "不是首选医生");
		}
		if (r.is("GET", "/registereduserphotos/(\\w+)")) return photo(need(find("userPhotos", "idCardNo", r.g[1]), "photo"), RegisteredUserPhoto.class, r);
		if (r.is("POST", "/registereduserphotos") || r.is("PUT", "/registereduserphotos")) {
			JsonObject p = body(r, RegisteredUserPhoto.class);
			need(p.get("photo"), "photo");
			JsonObject old = find("userPhotos", "idCardNo", need(s(p, "idCardNo"), "idCardNo"));
			p.addProperty("version", old == null ? 1 : l(old, "version") + 1);
			all("userPhotos").remove(old);
			all("userPhotos").add(p);
			return out(RegisteredUserPhoto.class, p);
		}
		if (r.is("GET", "/doctorphotos/(\\w+)")) return photo(need(find("doctorPhotos", "idCardNo", r.g[1]), "photo"), DoctorPhoto.class, r);

		// Doctors: searches leave out the unsearchable, sort by satisfaction and page from 0.
		if (r.is("GET", "/doctors/byids")) {
			JsonArray a = new JsonArray();
			for (String id : r.params.getOrDefault("id", List.of())) {
				JsonObject d = find("doctors", "idCardNo", id);
				if (d != null) a.add(out(Doctor.class, d));
			}
			return a;
		}
		if (r.is("GET", "/doctors")) return outs(Doctor.class, all("doctors"));
		// The app asks by "province city" (e.g. "广东省 广州市"); a doctor matches when either part is the doctor's city.
		if (r.is("GET", "/doctors/bycity")) return doctors(r, d -> Pattern.compile(" ").splitAsStream(String.valueOf(r.p("city")))
				.anyMatch(c -> city(c).equals(city(s(d, "city")))));
		if (r.is("GET", "/doctors/bytitle")) return doctors(r, d -> r.p("title") == null || r.p("title").equals(s(d, "title")));
		if (r.is("GET", "/doctors/bysatisfaction")) return doctors(r, d -> true);
		if (r.is("GET", "/doctors/recommended")) return doctors(r, d -> b(d, "recommended"));
		if (r.is("GET", "/doctors/byeasemob/(.+)")) return out(Doctor.class, need(find("doctors", "easemobUserName", r.g[1]), "doctor"));
		if (r.is("GET", "/doctors/(\\w+)/online")) return rph("Result", b(need(find("doctors", "idCardNo", r.g[1]), "doctor"), "online") ? "online" : "offline");
		if (r.is("GET", "/doctors/(\\w+)")) return out(Doctor.class, need(find("doctors", "idCardNo", r.g[1]), "doctor"));

		// Patients and their readings, pictures and ECG records.
		if (r.is("GET", "/patients/(\\w+)")) return out(Patient.class, need(find("patients", "idCardNo", r.g[1]), "patient"));
		if (r.is("PUT", "/patients")) {
			JsonObject body = body(r, Patient.class), p = need(find("patients", "idCardNo", s(body, "idCardNo")), "patient");
			body.remove("id");
			for (Map.Entry<String, JsonElement> e : body.entrySet()) p.add(e.getKey(), e.getValue());
			p.addProperty("updateTime", date(now()));
			return out(Patient.class, p);
		}
		if (r.is("GET", "/patients/(\\w+)/(bloodsugars|bloodpressures)")) {
			boolean sugar = r.g[2].equals("bloodsugars");
			List<JsonObject> l = sorted(all(sugar ? "bloodSugars" : "bloodPressures").stream().filter(o -> r.g[1].equals(s(o, "patientId"))
					&& in(o, "createTime", r.l("start"), r.l("end")) && in(o, "createTime", r.l("testStart"), r.l("testEnd"))
					&& (!sugar || r.p("type") == null || r.p("type").equals(s(o, "type")))), "createTime", false);
			return outs(sugar ? BloodSugar.class : BloodPressure.class, page(l, r));
		}
		if (r.is("POST", "/(patientuploadphotos|ecgphotos)")) {
			boolean ecg = r.g[1].equals("ecgphotos");
			JsonObject p = body(r, ecg ? ECGPhoto.class : PatientUploadPhoto.class);
			need(p.get("photo"), "photo");
			need(find("patients", "idCardNo", s(p, "patientId")), "patient");
			p.addProperty("id", nextId++);
			if (!p.has(ecg ? "diagnoseTime" : "createTime")) p.addProperty(ecg ? "diagnoseTime" : "createTime", date(now()));
			all(r.g[1]).add(p);
			return rph("success", s(p, "id"));
		}
		if (r.is("GET", "/(patientuploadphotos|ecgphotos)")) {
			boolean ecg = r.g[1].equals("ecgphotos");
			String pid = s(need(find("patients", "id", r.p("patient")), "patient"), "idCardNo");
			List<JsonObject> l = sorted(all(r.g[1]).stream().filter(o -> pid.equals(s(o, "patientId"))), ecg ? "diagnoseTime" : "createTime", true);
			JsonArray a = new JsonArray();
			for (JsonObject o : page(l, r)) {
				o = o.deepCopy();
				o.remove("photo");
				a.add(out(ecg ? ECGPhoto.class : PatientUploadPhoto.class, o));
			}
			return a;
		}
		if (r.is("GET", "/(patientuploadphotos|ecgphotos)/(\\d+)")) return out(r.g[1].equals("ecgphotos") ? ECGPhoto.class : PatientUploadPhoto.class,
				need(find(r.g[1], "id", r.g[2]), "picture"));
		if (r.is("DELETE", "/(patientuploadphotos|ecgphotos)/(\\d+)")) {
			JsonObject p = find(r.g[1], "id", r.g[2]);
			if (p == null || r.p("patientId") != null && !r.p("patientId").equals(s(p, "patientId"))) return rph("Error", "图片不存在");
			all(r.g[1]).remove(p);
			return rph("Result", "success");
		}
		if (r.is("GET", "/ecgdata/patient/(\\w+)")) {
			List<JsonObject> l = sorted(all("ecgRecords").stream().filter(o -> r.g[1].equals(s(o, "patientId"))
					&& in(o, "time", bound(r.l("start")), bound(r.l("end")))), "time", true);
			JsonArray a = new JsonArray();
			for (JsonObject o : page(l, r)) {
				o = o.deepCopy();
				o.remove("data");
				a.add(out(ECGDataPassHelper.class, o));
			}
			return a;
		}
		if (r.is("GET", "/ecgdata/(\\d+)")) {
			JsonObject o = need(find("ecgRecords", "id", r.g[1]), "ECG record").deepCopy();
			o.add("ecgData", o.remove("data"));
			return out(ECGDataPassHelper.class, o);
		}

		// Orders, coupons, settings, packages, addresses, money.
		if (r.is("POST", "/orders")) return createOrder(r, me);
		if (r.is("PUT", "/orders")) return updateOrder(r);
		if (r.is("GET", "/orders")) {
			Boolean open = r.p("open") == null ? null : Boolean.valueOf(r.p("open"));
			List<JsonObject> l = sorted(all("orders").stream().filter(o -> eq(o, "registeredUserId", r.p("registeredUserId"))
					&& eq(o, "doctorId", r.p("doctorId")) && eq(o, "patientId", r.p("patientId")) && eq(o, "status", r.p("status"))
					&& eq(o, "bonusId", r.p("bonusId")) && in(o, "creationTime", r.l("start"), r.l("end"))
					&& (open == null || open == (i(o, "status") <= OrderStatus.accepted.ordinal()))), "creationTime", true);
			return outs(Order.class, page(l, r));
		}
		if (r.is("GET", "/bonuses/(\\w+)(/available)?")) {
			boolean avail = r.g[2] != null;
			String expired = avail ? "false" : r.p("expired"), used = avail ? "false" : r.p("used");
			List<JsonObject> l = sorted(all("bonuses").stream().filter(o -> r.g[1].equals(s(o, "userId")) && eq(o, "type", r.p("type"))
					&& eq(o, "used", used) && (expired == null || Boolean.parseBoolean(expired) == (l(o, "expireTime") < now()))
					&& in(o, "createTime", r.l("start"), r.l("end"))), "createTime", true);
			return outs(Bonus.class, page(l, r));
		}
		if (r.is("GET", "/companysettings/(\\w+)")) {
			JsonObject o = new JsonObject();
			o.add("value", need(settings.get(r.g[1]), "setting " + r.g[1]));
			return out(CompanySetting.class, o);
		}
		if (r.is("GET", "/servicepackages")) return outs(ServicePackage.class, all("servicePackages"));
		if (r.is("GET", "/servicepackages/([\\w-]+)/items")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(need(find("servicePackages", "packageId", r.g[1]), "package"), "items")) a.add(out(ServiceItem.class, e.getAsJsonObject()));
			return a;
		}
		if (r.is("GET", "/userservicepackages/(\\w+)")) return outs(UserServicePackage.class, all("userPackages").stream()
				.filter(o -> r.g[1].equals(s(o, "forUserId")) && eq(o, "packageId", r.p("packageId"))).collect(Collectors.toList()));
		if (r.is("POST", "/userservicepackages")) return buyPackage(r, me);
		if (r.is("POST", "/orderaddresses")) {
			JsonObject a = body(r, OrderAddress.class);
			if (s(a, "userId") == null) return rph("failed", "userId missing");
			a.addProperty("id", nextId++);
			all("orderAddresses").add(a);
			keepOneDefault(a);
			return rph("success", s(a, "id"));
		}
		if (r.is("PUT", "/orderaddresses")) {
			JsonObject a = body(r, OrderAddress.class), old = find("orderAddresses", "id", s(a, "id"));
			if (old == null) return rph("failed", "地址不存在");
			for (Map.Entry<String, JsonElement> e : a.entrySet()) old.add(e.getKey(), e.getValue());
			keepOneDefault(old);
			return rph("success", s(old, "id"));
		}
		if (r.is("GET", "/orderaddresses/user/(\\w+)")) return outs(OrderAddress.class, addresses(r.g[1]));
		if (r.is("GET", "/orderaddresses/user/(\\w+)/default")) {
			List<JsonObject> l = addresses(r.g[1]);
			return out(OrderAddress.class, l.stream().filter(o -> b(o, "def")).findFirst().orElse(l.isEmpty() ? null : l.get(0)));
		}
		if (r.is("DELETE", "/orderaddresses/(\\d+)")) return all("orderAddresses").remove(find("orderAddresses", "id", r.g[1]))
				? rph("success", r.g[1]) : rph("failed", "地址不存在");
		if (r.is("POST", "/recharges/(unionpay|wepay|alipay)")) return recharge(r);
		if (r.is("GET", "/publicfundtransactions/(\\w+)")) return outs(PublicFundAccountTransaction.class, sorted(all("recharges").stream()
				.filter(o -> r.g[1].equals(s(o, "userId")) && b(o, "paid") && in(o, "time", r.l("start"), r.l("end"))), "time", true));
		if (r.is("GET", "/patientpaytransactions/(\\w+)")) return outs(PatientPayTransaction.class, sorted(all("payments").stream()
				.filter(o -> r.g[1].equals(s(o, "userId")) && in(o, "time", bound(r.l("start")), bound(r.l("end")))), "time", true));
		throw new Fail(404, "no such path: " + r.method + " " + r.path);
	}

	// ---- tokens, SMS, accounts

	private JsonElement authorize(Req r) {
		if (!"client_credentials".equals(r.p("grant_type"))) throw new Fail(400, "unsupported grant_type");
		String id = r.p("client_id"), secret = r.p("client_secret");
		if ("AppUserRegister".equals(r.p("model_type"))) {
			Sms s = sms.get(secret);
			if (s == null || !s.verified || !s.phone.equals(id) || !s.purpose.equals("register")) throw new Fail(401, "SMS not verified");
			return issue("AppUserRegister", null, id);
		}
		JsonObject u = user(id);
		if (u == null || secret == null || !secret.equalsIgnoreCase(s(u, "password"))) throw new Fail(401, "wrong user name or password");
		return issue(r.p("model_type"), u, null);
	}

	private JsonElement refresh(Req r) {
		Token t = token(r, true);
		if (!t.refresh.equals(r.p("refresh_token")) || !"refresh_token".equals(r.p("grant_type"))) throw new Fail(401, "bad refresh token");
		tokens.remove(t.access);
		return issue(t.model, t.user, t.phone);
	}

	private JsonElement issue(String model, JsonObject user, String phone) {
		Token t = new Token();
		t.access = UUID.randomUUID().toString();
		t.refresh = UUID.randomUUID().toString();
		t.model = model;
		t.user = user;
		t.phone = phone;
		t.expires = now() + tokenLifetime;
		tokens.put(t.access, t);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", t.access);
		o.addProperty("refresh_token", t.refresh);
		o.addProperty("expires_in", t.expires);
		return out(AuthToken.class, o);
	}

	private Token token(Req r, boolean expiredOk) {
		Token t = r.auth != null && r.auth.startsWith("Bearer ") ? tokens.get(r.auth.substring(7)) : null;
		if (t == null || !expiredOk && t.expires < now()) throw new Fail(401, "missing, unknown or expired token");
		return t;
	}

	private JsonObject me(Req r) {
		Token t = token(r, false);
		if (t.user == null) throw new Fail(401, "not a registered user's token");
		return t.user;
	}

	private JsonElement sendSms(Req r, String purpose) {
		String phone = r.p("phone");
		if (phone == null || !phone.matches("1\\d{10}")) return rph("Error", "手机号码无效");
		if (purpose.equals("register") && find("users", "cellPhone", phone) != null) return rph("Error", "该手机号已注册过，请更换手机号码注册");
		if (purpose.equals("changepassword") && all("users").stream().noneMatch(u -> phone.equals(s(u, "cellPhone"))
				&& (r.p("idCardNo") == null || r.p("idCardNo").equalsIgnoreCase(s(u, "idCardNo"))))) return rph("Error", "该手机号未注册");
		Sms s = new Sms();
		s.phone = phone;
		s.purpose = purpose;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.expires = now() + 600000;
		String id = UUID.randomUUID().toString();
		sms.put(id, s);
		outbox.put(phone, s.code);
		System.out.println("[SMS gateway stand-in] to " + phone + ": 您的验证码是 " + s.code + "，10分钟内有效。");
		return rph("Result", id);
	}

	private JsonElement resetPassword(Req r) {
		Sms s = sms.get(r.p("smsId"));
		if (s == null || !s.verified || !s.purpose.equals("changepassword") || !s.phone.equals(r.p("phone"))) return rph("Error", "验证码无效，请重新获取");
		JsonObject u = find("users", "idCardNo", r.p("idCardNo"));
		if (u == null || !s.phone.equals(s(u, "cellPhone"))) return rph("Error", "身份证号与手机号不匹配");
		if (r.p("password") == null) return rph("Error", "密码不能为空");
		u.addProperty("password", r.p("password"));
		sms.remove(r.p("smsId"));
		return rph("Result", "success");
	}

	private JsonElement register(Req r) {
		Token t = token(r, false);
		JsonObject u = body(r, RegisteredUser.class);
		String id = s(u, "idCardNo");
		if (!"AppUserRegister".equals(t.model) || !t.phone.equals(s(u, "cellPhone"))) throw new Fail(403, "token is not for this phone");
		if (!IDCardValidator.isValidateIDCard(id) || s(u, "password") == null) throw new Fail(400, "bad ID card number or no password");
		if (user(id) != null || find("users", "cellPhone", t.phone) != null) throw new Fail(409, "already registered");
		u.addProperty("balance", 0.0);
		u.addProperty("easemobUserName", "p" + id.toLowerCase());
		u.addProperty("easemobPassword", MD5Util.md5(id + random.nextLong()).substring(0, 8));
		u.addProperty("createTime", date(now()));
		u.remove("patients");
		u.add("patientIds", new JsonArray());
		u.add("preferDocs", new JsonArray());
		all("users").add(u);
		tokens.remove(t.access);
		return userOut(u);
	}

	private JsonElement updateUser(Req r, JsonObject me) {
		JsonObject body = body(r, RegisteredUser.class);
		String id = s(body, "idCardNo");
		if (id != null && !id.equals(s(me, "idCardNo")) && (!IDCardValidator.isValidateIDCard(id) || user(id) != null)) throw new Fail(409, "ID card number taken or invalid");
		if (r.p("newPassword") != null) {
			if (!s(me, "password").equalsIgnoreCase(r.p("oldPassword"))) throw new Fail(403, "wrong old password");
			me.addProperty("password", r.p("newPassword"));
		}
		for (String k : new String[] {"password", "balance", "patients", "easemobUserName", "easemobPassword", "createTime"}) body.remove(k);
		for (Map.Entry<String, JsonElement> e : body.entrySet()) me.add(e.getKey(), e.getValue());
		return userOut(me);
	}

	private JsonElement bindPatient(Req r) {
		JsonObject u = need(find("users", "idCardNo", r.g[1]), "user");
		String pid = r.p("patientId"), sn = r.p("serialNo");
		if (!IDCardValidator.isValidateIDCard(pid) || sn == null) throw new Fail(400, "bad patient ID card number or serial number");
		JsonObject p = find("patients", "idCardNo", pid);
		if (p == null) {
			p = new JsonObject();
			p.addProperty("id", nextId++);
			p.addProperty("idCardNo", pid);
			p.addProperty("serialNo", sn);
			p.addProperty("dateOfBirth", pid.substring(6, 10) + "-" + pid.substring(10, 12) + "-" + pid.substring(12, 14) + "T00:00:00");
			p.addProperty("gender", (pid.charAt(16) - '0') % 2 == 1 ? "male" : "female");
			all("patients").add(p);
		} else if (!sn.equals(s(p, "serialNo"))) {
			throw new Fail(403, "the device serial number does not match the patient");
		}
		JsonArray ids = new JsonArray();
		ids.add(pid);
		for (JsonElement e : arr(u, "patientIds")) if (!e.getAsString().equals(pid)) ids.add(e);
		u.add("patientIds", ids);
		return userOut(u);
	}

	// ---- orders and money

	private JsonElement createOrder(Req r, JsonObject me) {
		JsonObject o = body(r, Order.class);
		if (s(o, "registeredUserId") == null) o.addProperty("registeredUserId", s(me, "idCardNo"));
		need(find("doctors", "idCardNo", s(o, "doctorId")), "doctor");
		if (s(o, "bonusId") != null) {
			JsonObject b = find("bonuses", "id", s(o, "bonusId"));
			if (b == null || !s(o, "registeredUserId").equals(s(b, "userId")) || b(b, "used") || l(b, "expireTime") < now()) throw new Fail(400, "coupon not usable");
			b.addProperty("used", true);
		}
		o.addProperty("id", nextId++);
		o.addProperty("creationTime", date(now()));
		all("orders").add(o);
		return out(Order.class, o);
	}

	/** Takes the body's changes; completing an order without a coupon pays its price to the doctor from the balance. */
	private JsonElement updateOrder(Req r) {
		JsonObject body = body(r, Order.class), o = need(find("orders", "id", s(body, "id")), "order");
		boolean wasDone = i(o, "status") == OrderStatus.completed.ordinal(), wasSatisfied = b(o, "satisfy");
		for (String k : new String[] {"id", "creationTime", "registeredUserId", "bonusId", "price"}) body.remove(k);
		for (Map.Entry<String, JsonElement> e : body.entrySet()) o.add(e.getKey(), e.getValue());
		JsonObject d = find("doctors", "idCardNo", s(o, "doctorId"));
		if (!wasDone && i(o, "status") == OrderStatus.completed.ordinal()) {
			JsonObject u = find("users", "idCardNo", s(o, "registeredUserId"));
			double price = o.has("price") ? o.get("price").getAsDouble() : 0;
			if (u != null && s(o, "bonusId") == null && price > 0) {
				u.addProperty("balance", u.get("balance").getAsDouble() - price);
				all("payments").add(payment(s(u, "idCardNo"), price, s(o, "doctorName"), "咨询费"));
			}
			if (d != null) d.addProperty("totalDiagnoseCount", i(d, "totalDiagnoseCount") + 1);
		}
		if (d != null && !wasSatisfied && b(o, "satisfy")) d.addProperty("satisfiedCount", i(d, "satisfiedCount") + 1);
		return out(Order.class, o);
	}

	private JsonElement buyPackage(Req r, JsonObject me) {
		JsonObject usp = body(r, UserServicePackage.class), sp = find("servicePackages", "packageId", s(usp, "packageId"));
		if (sp == null) return rph("failed", "服务包不存在");
		// the price the order page shows: the marked price with the device, the renew price without
		double cost = sp.get(b(usp, "deviceIncluded") ? "markedPrice" : "renewPrice").getAsDouble(), balance = me.get("balance").getAsDouble();
		if (balance < cost) return rph("failed", "余额不足，请先充值");
		if (s(usp, "forUserId") == null) usp.addProperty("forUserId", s(me, "idCardNo"));
		me.addProperty("balance", balance - cost);
		all("payments").add(payment(s(me, "idCardNo"), cost, "服务平台", s(sp, "name")));
		usp.addProperty("buyTime", date(now()));
		all("userPackages").add(usp);
		return rph("success", s(sp, "name"));
	}

	/** Makes a pending recharge and answers what the pay SDK needs; nothing here ever marks it paid. */
	private JsonElement recharge(Req r) {
		String way = r.g[1], id = r.p("idCardNo");
		int fen = Integer.parseInt(r.p("amount"));
		if (find("users", "idCardNo", id) == null || fen <= 0) return rph(way.equals("unionpay") ? "Error" : "error_occur", "用户不存在或金额无效");
		String tradeNo = String.format("R%d%04d", now(), nextId++ % 10000);
		JsonObject t = new JsonObject();
		t.addProperty("userId", id);
		t.addProperty("tradeNo", tradeNo);
		t.addProperty("time", date(now()));
		t.addProperty("amount", fen / 100.0);
		t.addProperty("chargePath", Map.of("unionpay", "chinapay", "wepay", "wepay", "alipay", "alipay").get(way));
		t.addProperty("paid", false);
		all("recharges").add(t);
		if (way.equals("unionpay")) return rph(tradeNo, String.valueOf(100000000000L + random.nextInt(1000000000)));
		if (way.equals("alipay")) {
			String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + fen / 100.0 + "\",\"subject\":\"账户充值\"}";
			String order = "app_id=stub&biz_content=" + biz + "&method=alipay.trade.app.pay&timestamp=" + date(now());
			return rph("success", order + "&sign=" + MD5Util.md5(order));
		}
		JsonObject req = new JsonObject();
		req.addProperty("appid", "stub-wechat-app");
		req.addProperty("partnerid", "stub-partner");
		req.addProperty("prepayid", "wx" + tradeNo);
		req.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		req.addProperty("timestamp", String.valueOf(now() / 1000));
		req.addProperty("package", "Sign=WXPay");
		req.addProperty("sign", MD5Util.md5(req.toString()).toUpperCase());
		return rph("success", req.toString());
	}

	private JsonObject payment(String userId, double amount, String receiver, String note) {
		JsonObject p = new JsonObject();
		p.addProperty("userId", userId);
		p.addProperty("time", date(now()));
		p.addProperty("amount", amount);
		p.addProperty("receiverName", receiver);
		p.addProperty("note", note);
		return p;
	}

	private List<JsonObject> addresses(String userId) {
		return all("orderAddresses").stream().filter(o -> userId.equals(s(o, "userId"))).collect(Collectors.toList());
	}

	/** A user has one default address: the one just made default, or the first one when none is. */
	private void keepOneDefault(JsonObject a) {
		List<JsonObject> l = addresses(s(a, "userId"));
		for (JsonObject o : l) if (o != a && b(a, "def")) o.addProperty("def", false);
		if (l.stream().noneMatch(o -> b(o, "def"))) l.get(0).addProperty("def", true);
	}

	// ---- helpers

	private JsonElement doctors(Req r, Predicate<JsonObject> f) {
		return outs(Doctor.class, page(all("doctors").stream().filter(d -> b(d, "searchAble")).filter(f)
				.sorted(Comparator.comparingInt(d -> -i(d, "satisfiedCount"))).collect(Collectors.toList()), r));
	}

	private static String city(String c) {
		return c == null ? "" : c.trim().replaceAll("市$", "");
	}

	private JsonElement photo(JsonObject p, Class<?> c, Req r) {
		if (r.l("version") != null && r.l("version") == l(p, "version")) {
			p = p.deepCopy();
			p.remove("photo");
		}
		return out(c, p);
	}

	private JsonObject user(String key) {
		return key == null ? null : all("users").stream().filter(u -> key.equalsIgnoreCase(s(u, "idCardNo"))
				|| key.equals(s(u, "username")) || key.equals(s(u, "cellPhone"))).findFirst().orElse(null);
	}

	private JsonElement userOut(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		JsonArray ps = new JsonArray();
		for (JsonElement id : arr(u, "patientIds")) {
			JsonObject p = find("patients", "idCardNo", id.getAsString());
			if (p != null) ps.add(p);
		}
		o.add("patients", ps);
		return out(RegisteredUser.class, o);
	}

	private JsonElement exists(boolean exists) {
		return rph(exists ? "exist" : "useable", exists ? "exist" : "useable");
	}

	private JsonElement rph(String name, String value) {
		ResultPassHelper h = new ResultPassHelper();
		h.setName(name);
		h.setValue(value);
		return gson.toJsonTree(h);
	}

	/** The request body read as the bean c and back, so that it holds c's fields only. */
	private JsonObject body(Req r, Class<?> c) {
		Object o = gson.fromJson(r.body, c);
		if (o == null) throw new Fail(400, "no body");
		return gson.toJsonTree(o).getAsJsonObject();
	}

	/** The stored object written as the bean c: the server's own fields are left out. */
	private JsonElement out(Class<?> c, JsonObject o) {
		return o == null ? JsonNull.INSTANCE : gson.toJsonTree(gson.fromJson(o, c));
	}

	private JsonArray outs(Class<?> c, List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(out(c, o));
		return a;
	}

	private List<JsonObject> all(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private JsonObject find(String name, String field, String value) {
		return value == null ? null : all(name).stream().filter(o -> value.equals(s(o, field))).findFirst().orElse(null);
	}

	private static <T> T need(T o, String what) {
		if (o == null) throw new Fail(404, what + " not found");
		return o;
	}

	private List<JsonObject> sorted(java.util.stream.Stream<JsonObject> s, String timeField, boolean newestFirst) {
		Comparator<JsonObject> c = Comparator.comparingLong(o -> ms(s(o, timeField)));
		return s.sorted(newestFirst ? c.reversed() : c).collect(Collectors.toList());
	}

	private static List<JsonObject> page(List<JsonObject> l, Req r) {
		Long page = r.l("page"), size = r.l("pageSize");
		if (page == null || size == null) return l;
		return l.subList((int) Math.min(l.size(), page * size), (int) Math.min(l.size(), (page + 1) * size));
	}

	private boolean in(JsonObject o, String field, Long start, Long end) {
		long t = ms(s(o, field));
		return (start == null || t >= start) && (end == null || t <= end);
	}

	/** -1 stands for no bound. */
	private static Long bound(Long v) {
		return v == null || v == -1 ? null : v;
	}

	private static boolean eq(JsonObject o, String field, String value) {
		return value == null || value.equals(s(o, field));
	}

	private static String s(JsonObject o, String f) {
		JsonElement e = o.get(f);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
				&& e.getAsDouble() == Math.rint(e.getAsDouble()) ? String.valueOf(e.getAsLong()) : e.getAsString();
	}

	private static int i(JsonObject o, String f) {
		return o.has(f) ? o.get(f).getAsInt() : 0;
	}

	private static long l(JsonObject o, String f) {
		return o.has(f) ? o.get(f).getAsLong() : 0;
	}

	private static boolean b(JsonObject o, String f) {
		return o.has(f) && o.get(f).getAsBoolean();
	}

	private static JsonArray arr(JsonObject o, String f) {
		if (!o.has(f)) o.add(f, new JsonArray());
		return o.getAsJsonArray(f);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String date(long ms) {
		return dates.format(new java.util.Date(ms));
	}

	private long ms(String date) {
		try {
			return date == null ? 0 : dates.parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad date " + date);
		}
	}

	/** Turns the seed's relative times ("now-1d+2h", "now+30d;ms") into dates (or ms) from t. */
	private JsonElement resolve(JsonElement e, long t) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue(), t));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int k = 0; k < a.size(); k++) a.set(k, resolve(a.get(k), t));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = REL.matcher(e.getAsString());
			if (m.matches()) {
				Matcher o = OFFSET.matcher(m.group(1));
				while (o.find()) t += Long.parseLong(o.group(1)) * UNIT.get(o.group(2));
				return m.group(2) != null ? new JsonPrimitive(t) : new JsonPrimitive(date(t));
			}
		}
		return e;
	}
}
