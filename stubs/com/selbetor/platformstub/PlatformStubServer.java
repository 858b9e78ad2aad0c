/*
 * Stands in for the platform's REST service: the web service under /ECGPlatformService/jaxrs that the app's
 * Retrofit interfaces (com.selbetor.ws.client.*) call. A small working replacement (JDK HTTP server and Gson,
 * data in memory, seeded from /platform-seed.json on the class path). It stands in for the platform's SMS
 * gateway too: each code is printed to this server's log. Payments are never completed: recharges stay pending,
 * and an account has money only when a test pays it a recharge (payRecharge).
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
import com.sun.net.httpserver.HttpHandler;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The platform stand-in: serves every path of the com.selbetor.ws.client interfaces from in-memory data. */
public class PlatformStubServer {
	public static final String ROOT = "/ECGPlatformService/jaxrs";
	private static final Pattern RELATIVE_TIME = Pattern.compile("now((?:[+-]\\d+[dhm])*)(;ms)?");
	private static final Pattern TIME_OFFSET = Pattern.compile("([+-]\\d+)([dhm])");
	private static final Map<String, Long> UNIT_MS = Map.of("d", 86400000L, "h", 3600000L, "m", 60000L);

	private final Gson gson = GsonHelper.customGson;
	private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Sms> smsById = new HashMap<>();
	private final Map<String, String> lastCodeByPhone = new HashMap<>();
	private final Random random = new Random();
	private final JsonObject settings;
	private final HttpServer http;
	private long nextId = 1000;
	private long tokenLifetime = 2 * 3600000L;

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

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: method, path below ROOT, query and form parameters, body, headers. */
	private static class Request {
		String method, path, body, authorization, host;
		final Map<String, List<String>> params = new HashMap<>();
		private Matcher pathMatch;

		/** Whether this is a call of the method on a path the pattern matches; group() then reads the path. */
		boolean matches(String wantedMethod, String pathPattern) {
			if (!method.equals(wantedMethod)) {
				return false;
			}
			pathMatch = Pattern.compile(pathPattern).matcher(path);
			return pathMatch.matches();
		}

		String group(int number) {
			return pathMatch.group(number);
		}

		/** The parameter's first value, or null when it is missing or empty. */
		String param(String name) {
			List<String> values = params.get(name);
			if (values == null || values.isEmpty() || values.get(0).isEmpty()) {
				return null;
			}
			return values.get(0);
		}

		Long longParam(String name) {
			String value = param(name);
			return value == null ? null : Long.valueOf(value);
		}

		void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
				if (!params.containsKey(name)) {
					params.put(name, new ArrayList<String>());
				}
				params.get(name).add(value);
			}
		}
	}

	private PlatformStubServer(int port) throws IOException {
		InputStreamReader seedReader = new InputStreamReader(
				PlatformStubServer.class.getResourceAsStream("/platform-seed.json"), StandardCharsets.UTF_8);
		JsonObject seed = JsonParser.parseReader(seedReader).getAsJsonObject();
		resolve(seed, System.currentTimeMillis());
		for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
			if (!entry.getValue().isJsonArray()) {
				continue;
			}
			List<JsonObject> rows = table(entry.getKey());
			for (JsonElement row : entry.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
		}
		// The seed holds one beat of each ECG record: it is repeated "beats" times.
		for (JsonObject record : table("ecgRecords")) {
			JsonArray beat = arrayOf(record, "data");
			JsonArray samples = new JsonArray();
			for (int count = Math.max(1, intOf(record, "beats")); count > 0; count--) {
				samples.addAll(beat);
			}
			record.add("data", samples);
		}
		settings = seed.getAsJsonObject("companySettings");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(ROOT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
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

	// ---- test hooks: for tests only; the app never calls them

	/** For tests: how long new tokens live, in ms (2 hours unless set). */
	public synchronized void setTokenLifetime(long ms) {
		tokenLifetime = ms;
	}

	/** For tests: the last SMS code sent to phone (what the phone would show), or null. */
	public synchronized String smsSentTo(String phone) {
		return lastCodeByPhone.get(phone);
	}

	/** For tests: the doctor's side takes the order, whose status becomes accepted. */
	public synchronized void acceptOrder(long id) {
		JsonObject order = mustExist(find("orders", "id", String.valueOf(id)), "order");
		order.addProperty("status", OrderStatus.accepted.ordinal());
	}

	/** For tests: a recharge of amount (yuan) paid to the user, as the pay service's notice would leave it. */
	public synchronized void payRecharge(String userId, double amount) {
		JsonObject user = mustExist(find("users", "idCardNo", userId), "user");
		pendingRecharge(userId, amount, "alipay").addProperty("paid", true);
		user.addProperty("balance", user.get("balance").getAsDouble() + amount);
	}

	// ---- requests

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath().substring(ROOT.length());
		request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.parse(exchange.getRequestURI().getRawQuery());
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
			request.parse(request.body);
		}
		try {
			Object result;
			synchronized (this) {
				result = route(request);
			}
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "application/octet-stream";
			} else {
				JsonElement json = result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
				out = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail fail) {
			status = fail.status;
			out = errorBody(fail.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 400;
			out = errorBody(String.valueOf(e));
		}
		System.out.println(request.method + " " + request.path + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(out);
		}
	}

	private static byte[] errorBody(String message) {
		return ("{\"error\":" + new JsonPrimitive(message) + "}").getBytes(StandardCharsets.UTF_8);
	}

	/** The answer to the request: each part below answers its paths and null to any other. */
	private Object route(Request request) {
		Object answer = publicCall(request);
		if (answer != null) {
			return answer;
		}
		// Everything else needs a registered user's token.
		JsonObject me = caller(request);
		answer = userCall(request, me);
		if (answer == null) {
			answer = doctorCall(request);
		}
		if (answer == null) {
			answer = patientCall(request);
		}
		if (answer == null) {
			answer = orderCall(request, me);
		}
		if (answer == null) {
			throw new Fail(404, "no such path: " + request.method + " " + request.path);
		}
		return answer;
	}

	/** Calls that need no token. */
	private Object publicCall(Request request) {
		if (request.matches("POST", "/token")) {
			return authorize(request);
		}
		if (request.matches("POST", "/token/refresh")) {
			return refresh(request);
		}
		if (request.matches("POST", "/sms/(register|changepassword)")) {
			return sendSms(request, request.group(1));
		}
		if (request.matches("POST", "/sms/verify")) {
			Sms sms = smsById.get(request.param("smsId"));
			boolean passed = sms != null && sms.expires > now() && sms.code.equals(request.param("code"));
			if (passed) {
				sms.verified = true;
			}
			return result("Result", passed ? "verify_passed" : "verify_failed");
		}
		if (request.matches("GET", "/public/appversions/(\\w+)")) {
			return newerVersion(request);
		}
		if (request.matches("GET", "/public/appfiles/(.+)")) {
			JsonObject version = mustExist(find("appVersions", "file", request.group(1)), "file");
			String file = stringOf(version, "file") + ", version " + stringOf(version, "versionName");
			// Answers a line of text in place of the package file, so Android's package installer
			// cannot open what the app downloads from this path as an APK.
			return ("Stand-in package " + file + "\n").getBytes(StandardCharsets.UTF_8);
		}
		if (request.matches("POST", "/public/clientinfo")) {
			return result("Result", "success");
		}
		if (request.matches("POST", "/public/password/reset")) {
			return resetPassword(request);
		}
		if (request.matches("GET", "/public/idcards/(\\w+)")) {
			if (!IDCardValidator.isValidateIDCard(request.group(1))) {
				return result("Error", "format_error");
			}
			return existence(user(request.group(1)) != null);
		}
		if (request.matches("GET", "/public/usernames/(.+)")) {
			return result("Result", user(request.group(1)) != null ? "exist" : "usable");
		}
		if (request.matches("GET", "/public/patientphones/(\\w+)")) {
			return existence(find("patients", "cellPhone", request.group(1)) != null);
		}
		if (request.matches("POST", "/registeredusers")) {
			return register(request);
		}
		return null;
	}

	/** The registered users, their preferred doctors and photos, and the doctors' photos. */
	private Object userCall(Request request, JsonObject me) {
		if (request.matches("GET", "/registeredusers/byname/(.+)")) {
			return userAsBean(mustExist(user(request.group(1)), "user"));
		}
		if (request.matches("GET", "/registeredusers/(idcards|phones)/(\\w+)")) {
			boolean byId = request.group(1).equals("idcards");
			return existence((byId ? user(request.group(2)) : find("users", "cellPhone", request.group(2))) != null);
		}
		if (request.matches("GET", "/registeredusers/(\\w+)")) {
			return userAsBean(mustExist(find("users", "idCardNo", request.group(1)), "user"));
		}
		if (request.matches("PUT", "/registeredusers")) {
			return updateUser(request, me);
		}
		if (request.matches("PUT", "/registeredusers/(\\w+)/password")) {
			JsonObject user = find("users", "idCardNo", request.group(1));
			if (user == null) {
				return result("Error", "用户不存在");
			}
			if (!stringOf(user, "password").equalsIgnoreCase(request.param("oldPassword"))) {
				return result("Error", "旧密码错误");
			}
			user.addProperty("password", request.param("newPassword"));
			return result("Result", "success");
		}
		if (request.matches("POST", "/registeredusers/(\\w+)/patients")) {
			return bindPatient(request);
		}
		if (request.matches("POST", "/registeredusers/(\\w+)/preferdoctors")) {
			JsonArray doctors = arrayOf(mustExist(find("users", "idCardNo", request.group(1)), "user"), "preferDocs");
			String doctorId = request.param("doctorId");
			mustExist(find("doctors", "idCardNo", doctorId), "doctor");
			if (doctors.contains(new JsonPrimitive(doctorId))) {
				return result("Result", "success");
			}
			if (doctors.size() >= 3) {
				return result("Error", "最多只能添加3位首选医生");
			}
			doctors.add(doctorId);
			return result("Result", "success");
		}
		if (request.matches("DELETE", "/registeredusers/(\\w+)/preferdoctors/(\\w+)")) {
			JsonArray doctors = arrayOf(mustExist(find("users", "idCardNo", request.group(1)), "user"), "preferDocs");
			if (doctors.remove(new JsonPrimitive(request.group(2)))) {
				return result("Result", "success");
			}
			return result("Error", "不是首选医生");
		}
		if (request.matches("GET", "/(registereduserphotos|doctorphotos)/(\\w+)")) {
			return photo(request);
		}
		if (request.matches("POST", "/registereduserphotos") || request.matches("PUT", "/registereduserphotos")) {
			JsonObject photo = readBody(request, RegisteredUserPhoto.class);
			mustExist(photo.get("photo"), "photo");
			JsonObject old = find("userPhotos", "idCardNo", mustExist(stringOf(photo, "idCardNo"), "idCardNo"));
			photo.addProperty("version", old == null ? 1 : longOf(old, "version") + 1);
			table("userPhotos").remove(old);
			table("userPhotos").add(photo);
			return asBean(RegisteredUserPhoto.class, photo);
		}
		return null;
	}

	/** Doctors: searches leave out the unsearchable, sort by satisfaction and page from 0. */
	private Object doctorCall(Request request) {
		if (request.matches("GET", "/doctors/byids")) {
			JsonArray doctors = new JsonArray();
			for (String id : request.params.getOrDefault("id", new ArrayList<String>())) {
				JsonObject doctor = find("doctors", "idCardNo", id);
				if (doctor != null) {
					doctors.add(asBean(Doctor.class, doctor));
				}
			}
			return doctors;
		}
		if (request.matches("GET", "/doctors")) {
			return asBeans(Doctor.class, table("doctors"));
		}
		if (request.matches("GET", "/doctors/(bycity|bytitle|bysatisfaction|recommended)")) {
			return searchDoctors(request, request.group(1));
		}
		if (request.matches("GET", "/doctors/byeasemob/(.+)")) {
			return asBean(Doctor.class, mustExist(find("doctors", "easemobUserName", request.group(1)), "doctor"));
		}
		if (request.matches("GET", "/doctors/(\\w+)/online")) {
			JsonObject doctor = mustExist(find("doctors", "idCardNo", request.group(1)), "doctor");
			return result("Result", isTrue(doctor, "online") ? "online" : "offline");
		}
		if (request.matches("GET", "/doctors/(\\w+)")) {
			return asBean(Doctor.class, mustExist(find("doctors", "idCardNo", request.group(1)), "doctor"));
		}
		return null;
	}

	/** Patients and their readings, pictures and ECG records. */
	private Object patientCall(Request request) {
		if (request.matches("GET", "/patients/(\\w+)")) {
			return asBean(Patient.class, mustExist(find("patients", "idCardNo", request.group(1)), "patient"));
		}
		if (request.matches("PUT", "/patients")) {
			JsonObject changes = readBody(request, Patient.class);
			JsonObject patient = mustExist(find("patients", "idCardNo", stringOf(changes, "idCardNo")), "patient");
			changes.remove("id");
			copyFields(changes, patient);
			patient.addProperty("updateTime", date(now()));
			return asBean(Patient.class, patient);
		}
		if (request.matches("GET", "/patients/(\\w+)/(bloodsugars|bloodpressures)")) {
			boolean sugar = request.group(2).equals("bloodsugars");
			String tableName = sugar ? "bloodSugars" : "bloodPressures";
			List<JsonObject> readings = rowsWith(tableName, "patientId", request.group(1));
			readings = between(readings, "createTime", request.longParam("start"), request.longParam("end"));
			readings = between(readings, "createTime", request.longParam("testStart"), request.longParam("testEnd"));
			readings = sortByTime(withParams(readings, request, "type"), "createTime", false);
			return asBeans(sugar ? BloodSugar.class : BloodPressure.class, onePage(readings, request));
		}
		if (request.matches("POST", "/(patientuploadphotos|ecgphotos)")) {
			boolean ecg = request.group(1).equals("ecgphotos");
			String timeField = ecg ? "diagnoseTime" : "createTime";
			JsonObject picture = readBody(request, ecg ? ECGPhoto.class : PatientUploadPhoto.class);
			mustExist(picture.get("photo"), "photo");
			mustExist(find("patients", "idCardNo", stringOf(picture, "patientId")), "patient");
			picture.addProperty("id", nextId++);
			if (!picture.has(timeField)) {
				picture.addProperty(timeField, date(now()));
			}
			table(request.group(1)).add(picture);
			return result("success", stringOf(picture, "id"));
		}
		if (request.matches("GET", "/(patientuploadphotos|ecgphotos)")) {
			boolean ecg = request.group(1).equals("ecgphotos");
			JsonObject patient = mustExist(find("patients", "id", request.param("patient")), "patient");
			String patientId = stringOf(patient, "idCardNo");
			List<JsonObject> pictures = rowsWith(request.group(1), "patientId", patientId);
			sortByTime(pictures, ecg ? "diagnoseTime" : "createTime", true);
			JsonArray answer = new JsonArray();
			for (JsonObject picture : onePage(pictures, request)) {
				JsonObject withoutBytes = picture.deepCopy();
				withoutBytes.remove("photo");
				answer.add(asBean(ecg ? ECGPhoto.class : PatientUploadPhoto.class, withoutBytes));
			}
			return answer;
		}
		if (request.matches("GET", "/(patientuploadphotos|ecgphotos)/(\\d+)")) {
			Class<?> beanClass = request.group(1).equals("ecgphotos") ? ECGPhoto.class : PatientUploadPhoto.class;
			return asBean(beanClass, mustExist(find(request.group(1), "id", request.group(2)), "picture"));
		}
		if (request.matches("DELETE", "/(patientuploadphotos|ecgphotos)/(\\d+)")) {
			JsonObject picture = find(request.group(1), "id", request.group(2));
			String patientId = request.param("patientId");
			if (picture == null || patientId != null && !patientId.equals(stringOf(picture, "patientId"))) {
				return result("Error", "图片不存在");
			}
			table(request.group(1)).remove(picture);
			return result("Result", "success");
		}
		if (request.matches("GET", "/ecgdata/patient/(\\w+)")) {
			List<JsonObject> records = rowsWith("ecgRecords", "patientId", request.group(1));
			records = between(records, "time", noBound(request.longParam("start")), noBound(request.longParam("end")));
			JsonArray answer = new JsonArray();
			for (JsonObject record : onePage(sortByTime(records, "time", true), request)) {
				JsonObject withoutSamples = record.deepCopy();
				withoutSamples.remove("data");
				answer.add(asBean(ECGDataPassHelper.class, withoutSamples));
			}
			return answer;
		}
		if (request.matches("GET", "/ecgdata/(\\d+)")) {
			JsonObject record = mustExist(find("ecgRecords", "id", request.group(1)), "ECG record").deepCopy();
			record.add("ecgData", record.remove("data"));
			return asBean(ECGDataPassHelper.class, record);
		}
		return null;
	}

	/** Orders, coupons, settings, packages, addresses, money. */
	private Object orderCall(Request request, JsonObject me) {
		if (request.matches("POST", "/orders")) {
			return createOrder(request, me);
		}
		if (request.matches("PUT", "/orders")) {
			return updateOrder(request);
		}
		if (request.matches("GET", "/orders")) {
			return queryOrders(request);
		}
		if (request.matches("GET", "/bonuses/(\\w+)(/available)?")) {
			return queryBonuses(request);
		}
		if (request.matches("GET", "/companysettings/(\\w+)")) {
			JsonObject setting = new JsonObject();
			setting.add("value", mustExist(settings.get(request.group(1)), "setting " + request.group(1)));
			return asBean(CompanySetting.class, setting);
		}
		if (request.matches("GET", "/servicepackages")) {
			return asBeans(ServicePackage.class, table("servicePackages"));
		}
		if (request.matches("GET", "/servicepackages/([\\w-]+)/items")) {
			JsonObject servicePackage = mustExist(find("servicePackages", "packageId", request.group(1)), "package");
			JsonArray items = new JsonArray();
			for (JsonElement item : arrayOf(servicePackage, "items")) {
				items.add(asBean(ServiceItem.class, item.getAsJsonObject()));
			}
			return items;
		}
		if (request.matches("GET", "/userservicepackages/(\\w+)")) {
			List<JsonObject> bought = rowsWith("userPackages", "forUserId", request.group(1));
			return asBeans(UserServicePackage.class, withParams(bought, request, "packageId"));
		}
		if (request.matches("POST", "/userservicepackages")) {
			return buyPackage(request, me);
		}
		if (request.matches("POST", "/orderaddresses")) {
			JsonObject address = readBody(request, OrderAddress.class);
			if (stringOf(address, "userId") == null) {
				return result("failed", "userId missing");
			}
			address.addProperty("id", nextId++);
			table("orderAddresses").add(address);
			keepOneDefault(address);
			return result("success", stringOf(address, "id"));
		}
		if (request.matches("PUT", "/orderaddresses")) {
			JsonObject changes = readBody(request, OrderAddress.class);
			JsonObject address = find("orderAddresses", "id", stringOf(changes, "id"));
			if (address == null) {
				return result("failed", "地址不存在");
			}
			copyFields(changes, address);
			keepOneDefault(address);
			return result("success", stringOf(address, "id"));
		}
		if (request.matches("GET", "/orderaddresses/user/(\\w+)")) {
			return asBeans(OrderAddress.class, rowsWith("orderAddresses", "userId", request.group(1)));
		}
		if (request.matches("GET", "/orderaddresses/user/(\\w+)/default")) {
			List<JsonObject> addresses = rowsWith("orderAddresses", "userId", request.group(1));
			JsonObject chosen = addresses.isEmpty() ? null : addresses.get(0);
			for (JsonObject address : addresses) {
				if (isTrue(address, "def")) {
					chosen = address;
					break;
				}
			}
			return asBean(OrderAddress.class, chosen);
		}
		if (request.matches("DELETE", "/orderaddresses/(\\d+)")) {
			if (table("orderAddresses").remove(find("orderAddresses", "id", request.group(1)))) {
				return result("success", request.group(1));
			}
			return result("failed", "地址不存在");
		}
		if (request.matches("POST", "/recharges/(unionpay|wepay|alipay)")) {
			return recharge(request);
		}
		if (request.matches("GET", "/publicfundtransactions/(\\w+)")) {
			List<JsonObject> paid = new ArrayList<>();
			for (JsonObject recharge : rowsWith("recharges", "userId", request.group(1))) {
				if (isTrue(recharge, "paid")) {
					paid.add(recharge);
				}
			}
			paid = between(paid, "time", request.longParam("start"), request.longParam("end"));
			return asBeans(PublicFundAccountTransaction.class, sortByTime(paid, "time", true));
		}
		if (request.matches("GET", "/patientpaytransactions/(\\w+)")) {
			Long start = noBound(request.longParam("start"));
			Long end = noBound(request.longParam("end"));
			List<JsonObject> payments = between(rowsWith("payments", "userId", request.group(1)), "time", start, end);
			return asBeans(PatientPayTransaction.class, sortByTime(payments, "time", true));
		}
		return null;
	}

	// ---- tokens, SMS, accounts

	private JsonElement authorize(Request request) {
		if (!"client_credentials".equals(request.param("grant_type"))) {
			throw new Fail(400, "unsupported grant_type");
		}
		String id = request.param("client_id");
		String secret = request.param("client_secret");
		if ("AppUserRegister".equals(request.param("model_type"))) {
			Sms sms = smsById.get(secret);
			if (sms == null || !sms.verified || !sms.phone.equals(id) || !sms.purpose.equals("register")) {
				throw new Fail(401, "SMS not verified");
			}
			return issue("AppUserRegister", null, id);
		}
		JsonObject user = user(id);
		if (user == null || secret == null || !secret.equalsIgnoreCase(stringOf(user, "password"))) {
			throw new Fail(401, "wrong user name or password");
		}
		return issue(request.param("model_type"), user, null);
	}

	private JsonElement refresh(Request request) {
		Token token = token(request, true);
		boolean refreshGrant = "refresh_token".equals(request.param("grant_type"));
		if (!token.refresh.equals(request.param("refresh_token")) || !refreshGrant) {
			throw new Fail(401, "bad refresh token");
		}
		tokens.remove(token.access);
		return issue(token.model, token.user, token.phone);
	}

	private JsonElement issue(String model, JsonObject user, String phone) {
		Token token = new Token();
		token.access = UUID.randomUUID().toString();
		token.refresh = UUID.randomUUID().toString();
		token.model = model;
		token.user = user;
		token.phone = phone;
		token.expires = now() + tokenLifetime;
		tokens.put(token.access, token);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token.access);
		answer.addProperty("refresh_token", token.refresh);
		answer.addProperty("expires_in", token.expires);
		return asBean(AuthToken.class, answer);
	}

	/** The request's bearer token; an expired one only when expiredOk. */
	private Token token(Request request, boolean expiredOk) {
		Token token = null;
		if (request.authorization != null && request.authorization.startsWith("Bearer ")) {
			token = tokens.get(request.authorization.substring(7));
		}
		if (token == null || !expiredOk && token.expires < now()) {
			throw new Fail(401, "missing, unknown or expired token");
		}
		return token;
	}

	/** The registered user whose token the request carries. */
	private JsonObject caller(Request request) {
		Token token = token(request, false);
		if (token.user == null) {
			throw new Fail(401, "not a registered user's token");
		}
		return token.user;
	}

	private JsonElement sendSms(Request request, String purpose) {
		String phone = request.param("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return result("Error", "手机号码无效");
		}
		boolean registered = find("users", "cellPhone", phone) != null;
		if (purpose.equals("register") && registered) {
			return result("Error", "该手机号已注册过，请更换手机号码注册");
		}
		if (purpose.equals("changepassword") && !registered) {
			return result("Error", "该手机号未注册");
		}
		Sms sms = new Sms();
		sms.phone = phone;
		sms.purpose = purpose;
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.expires = now() + 600000;
		String id = UUID.randomUUID().toString();
		smsById.put(id, sms);
		lastCodeByPhone.put(phone, sms.code);
		System.out.println("[SMS gateway stand-in] to " + phone + ": 您的验证码是 " + sms.code + "，10分钟内有效。");
		return result("Result", id);
	}

	private JsonElement resetPassword(Request request) {
		Sms sms = smsById.get(request.param("smsId"));
		boolean verified = sms != null && sms.verified && sms.purpose.equals("changepassword");
		if (!verified || !sms.phone.equals(request.param("phone"))) {
			return result("Error", "验证码无效，请重新获取");
		}
		JsonObject user = find("users", "idCardNo", request.param("idCardNo"));
		if (user == null || !sms.phone.equals(stringOf(user, "cellPhone"))) {
			return result("Error", "身份证号与手机号不匹配");
		}
		if (request.param("password") == null) {
			return result("Error", "密码不能为空");
		}
		user.addProperty("password", request.param("password"));
		smsById.remove(request.param("smsId"));
		return result("Result", "success");
	}

	private JsonElement register(Request request) {
		Token token = token(request, false);
		JsonObject user = readBody(request, RegisteredUser.class);
		String id = stringOf(user, "idCardNo");
		if (!"AppUserRegister".equals(token.model) || !token.phone.equals(stringOf(user, "cellPhone"))) {
			throw new Fail(403, "token is not for this phone");
		}
		if (!IDCardValidator.isValidateIDCard(id) || stringOf(user, "password") == null) {
			throw new Fail(400, "bad ID card number or no password");
		}
		if (user(id) != null || find("users", "cellPhone", token.phone) != null) {
			throw new Fail(409, "already registered");
		}
		user.addProperty("balance", 0.0);
		user.addProperty("easemobUserName", "p" + id.toLowerCase());
		user.addProperty("easemobPassword", MD5Util.md5(id + random.nextLong()).substring(0, 8));
		user.addProperty("createTime", date(now()));
		user.remove("patients");
		user.add("patientIds", new JsonArray());
		user.add("preferDocs", new JsonArray());
		table("users").add(user);
		tokens.remove(token.access);
		return userAsBean(user);
	}

	/** Takes the body's changes to the caller; the password, balance and chat account are not changed here. */
	private JsonElement updateUser(Request request, JsonObject me) {
		JsonObject changes = readBody(request, RegisteredUser.class);
		String id = stringOf(changes, "idCardNo");
		boolean newId = id != null && !id.equals(stringOf(me, "idCardNo"));
		if (newId && (!IDCardValidator.isValidateIDCard(id) || user(id) != null)) {
			throw new Fail(409, "ID card number taken or invalid");
		}
		for (String kept : new String[] {"password", "balance", "patients", "easemobUserName", "easemobPassword",
				"createTime"}) {
			changes.remove(kept);
		}
		copyFields(changes, me);
		return userAsBean(me);
	}

	/** Binds a patient the platform holds, given with that patient's device serial number; refuses any other. */
	private JsonElement bindPatient(Request request) {
		JsonObject user = mustExist(find("users", "idCardNo", request.group(1)), "user");
		String patientId = request.param("patientId");
		String serialNo = request.param("serialNo");
		JsonObject patient = find("patients", "idCardNo", patientId);
		if (patient == null || serialNo == null || !serialNo.equals(stringOf(patient, "serialNo"))) {
			throw new Fail(403, "no patient with this ID card number and device serial number");
		}
		// the newly bound patient comes first
		JsonArray patientIds = new JsonArray();
		patientIds.add(patientId);
		for (JsonElement boundId : arrayOf(user, "patientIds")) {
			if (!boundId.getAsString().equals(patientId)) {
				patientIds.add(boundId);
			}
		}
		user.add("patientIds", patientIds);
		return userAsBean(user);
	}

	// ---- orders and money

	private JsonElement createOrder(Request request, JsonObject me) {
		JsonObject order = readBody(request, Order.class);
		if (stringOf(order, "registeredUserId") == null) {
			order.addProperty("registeredUserId", stringOf(me, "idCardNo"));
		}
		mustExist(find("doctors", "idCardNo", stringOf(order, "doctorId")), "doctor");
		if (stringOf(order, "bonusId") != null) {
			JsonObject bonus = find("bonuses", "id", stringOf(order, "bonusId"));
			boolean usable = bonus != null && stringOf(order, "registeredUserId").equals(stringOf(bonus, "userId"))
					&& !isTrue(bonus, "used") && longOf(bonus, "expireTime") >= now();
			if (!usable) {
				throw new Fail(400, "coupon not usable");
			}
			bonus.addProperty("used", true);
		}
		order.addProperty("id", nextId++);
		order.addProperty("creationTime", date(now()));
		table("orders").add(order);
		return asBean(Order.class, order);
	}

	/** Takes the body's changes; completing an order without a coupon pays its price to the doctor from the balance. */
	private JsonElement updateOrder(Request request) {
		JsonObject changes = readBody(request, Order.class);
		JsonObject order = mustExist(find("orders", "id", stringOf(changes, "id")), "order");
		int completed = OrderStatus.completed.ordinal();
		boolean wasCompleted = intOf(order, "status") == completed;
		boolean wasSatisfied = isTrue(order, "satisfy");
		for (String kept : new String[] {"id", "creationTime", "registeredUserId", "bonusId", "price"}) {
			changes.remove(kept);
		}
		copyFields(changes, order);
		JsonObject doctor = find("doctors", "idCardNo", stringOf(order, "doctorId"));
		if (!wasCompleted && intOf(order, "status") == completed) {
			JsonObject user = find("users", "idCardNo", stringOf(order, "registeredUserId"));
			double price = order.has("price") ? order.get("price").getAsDouble() : 0;
			if (user != null && stringOf(order, "bonusId") == null && price > 0) {
				user.addProperty("balance", user.get("balance").getAsDouble() - price);
				String doctorName = stringOf(order, "doctorName");
				table("payments").add(payment(stringOf(user, "idCardNo"), price, doctorName, "咨询费"));
			}
			if (doctor != null) {
				doctor.addProperty("totalDiagnoseCount", intOf(doctor, "totalDiagnoseCount") + 1);
			}
		}
		if (doctor != null && !wasSatisfied && isTrue(order, "satisfy")) {
			doctor.addProperty("satisfiedCount", intOf(doctor, "satisfiedCount") + 1);
		}
		return asBean(Order.class, order);
	}

	/** The orders matching every filter given, newest first; open: not yet completed (true) or completed (false). */
	private JsonElement queryOrders(Request request) {
		String open = request.param("open");
		List<JsonObject> orders = withParams(table("orders"), request,
				"registeredUserId", "doctorId", "patientId", "status", "bonusId");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject order : between(orders, "creationTime", request.longParam("start"), request.longParam("end"))) {
			boolean notCompleted = intOf(order, "status") <= OrderStatus.accepted.ordinal();
			if (open == null || Boolean.parseBoolean(open) == notCompleted) {
				found.add(order);
			}
		}
		return asBeans(Order.class, onePage(sortByTime(found, "creationTime", true), request));
	}

	/** The user's coupons, newest first; the available ones are neither used nor expired. */
	private JsonElement queryBonuses(Request request) {
		boolean available = request.group(2) != null;
		String expired = available ? "false" : request.param("expired");
		String used = available ? "false" : request.param("used");
		List<JsonObject> bonuses = withParams(rowsWith("bonuses", "userId", request.group(1)), request, "type");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject bonus : between(bonuses, "createTime", request.longParam("start"), request.longParam("end"))) {
			boolean isExpired = longOf(bonus, "expireTime") < now();
			boolean usedMatches = used == null || used.equals(stringOf(bonus, "used"));
			if (usedMatches && (expired == null || Boolean.parseBoolean(expired) == isExpired)) {
				found.add(bonus);
			}
		}
		return asBeans(Bonus.class, onePage(sortByTime(found, "createTime", true), request));
	}

	private JsonElement buyPackage(Request request, JsonObject me) {
		JsonObject bought = readBody(request, UserServicePackage.class);
		JsonObject servicePackage = find("servicePackages", "packageId", stringOf(bought, "packageId"));
		if (servicePackage == null) {
			return result("failed", "服务包不存在");
		}
		// the price the order page shows: the marked price with the device, the renew price without
		String priceField = isTrue(bought, "deviceIncluded") ? "markedPrice" : "renewPrice";
		double cost = servicePackage.get(priceField).getAsDouble();
		double balance = me.get("balance").getAsDouble();
		if (balance < cost) {
			return result("failed", "余额不足，请先充值");
		}
		if (stringOf(bought, "forUserId") == null) {
			bought.addProperty("forUserId", stringOf(me, "idCardNo"));
		}
		me.addProperty("balance", balance - cost);
		String name = stringOf(servicePackage, "name");
		table("payments").add(payment(stringOf(me, "idCardNo"), cost, "服务平台", name));
		bought.addProperty("buyTime", date(now()));
		table("userPackages").add(bought);
		return result("success", name);
	}

	/** Makes a pending recharge and answers what the pay SDK needs; nothing here ever marks it paid. */
	private JsonElement recharge(Request request) {
		String way = request.group(1);
		String userId = request.param("idCardNo");
		int fen = Integer.parseInt(request.param("amount"));
		if (find("users", "idCardNo", userId) == null || fen <= 0) {
			return result(way.equals("unionpay") ? "Error" : "error_occur", "用户不存在或金额无效");
		}
		Map<String, String> chargePaths = Map.of("unionpay", "chinapay", "wepay", "wepay", "alipay", "alipay");
		String tradeNo = stringOf(pendingRecharge(userId, fen / 100.0, chargePaths.get(way)), "tradeNo");
		if (way.equals("unionpay")) {
			return result(tradeNo, String.valueOf(100000000000L + random.nextInt(1000000000)));
		}
		if (way.equals("alipay")) {
			String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + fen / 100.0
					+ "\",\"subject\":\"账户充值\"}";
			// This is only shaped like an Alipay app-pay order string. Alipay's also carries
			// charset, sign_type and version, uses a timestamp without the T, URL-encodes its
			// values and is signed with the merchant's RSA key. This one has a fixed app_id, and
			// its sign is an MD5 of its own text.
			String order = "app_id=stub&biz_content=" + biz + "&method=alipay.trade.app.pay&timestamp=" + date(now());
			return result("success", order + "&sign=" + MD5Util.md5(order));
		}
		// These fields are those of a WeChat Pay app request. WeChat's sign is the uppercase MD5
		// of the fields sorted by name as key=value pairs joined by &, with the merchant's API key
		// appended. This sign hashes the JSON text instead, and prepayid is made here rather than
		// taken from a WeChat unified order.
		JsonObject payRequest = new JsonObject();
		payRequest.addProperty("appid", "stub-wechat-app");
		payRequest.addProperty("partnerid", "stub-partner");
		payRequest.addProperty("prepayid", "wx" + tradeNo);
		payRequest.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		payRequest.addProperty("timestamp", String.valueOf(now() / 1000));
		payRequest.addProperty("package", "Sign=WXPay");
		payRequest.addProperty("sign", MD5Util.md5(payRequest.toString()).toUpperCase());
		return result("success", payRequest.toString());
	}

	private JsonObject pendingRecharge(String userId, double amount, String chargePath) {
		JsonObject recharge = new JsonObject();
		recharge.addProperty("userId", userId);
		recharge.addProperty("tradeNo", String.format("R%d%04d", now(), nextId++ % 10000));
		recharge.addProperty("time", date(now()));
		recharge.addProperty("amount", amount);
		recharge.addProperty("chargePath", chargePath);
		recharge.addProperty("paid", false);
		table("recharges").add(recharge);
		return recharge;
	}

	private JsonObject payment(String userId, double amount, String receiver, String note) {
		JsonObject payment = new JsonObject();
		payment.addProperty("userId", userId);
		payment.addProperty("time", date(now()));
		payment.addProperty("amount", amount);
		payment.addProperty("receiverName", receiver);
		payment.addProperty("note", note);
		return payment;
	}

	/** A user has one default address: the one just made default, or the first one when none is. */
	private void keepOneDefault(JsonObject address) {
		List<JsonObject> addresses = rowsWith("orderAddresses", "userId", stringOf(address, "userId"));
		boolean anyDefault = false;
		for (JsonObject other : addresses) {
			if (other != address && isTrue(address, "def")) {
				other.addProperty("def", false);
			}
			anyDefault = anyDefault || isTrue(other, "def");
		}
		if (!anyDefault) {
			addresses.get(0).addProperty("def", true);
		}
	}

	// ---- helpers

	/** The searchable doctors the search finds, most satisfied first, one page of them. */
	private JsonElement searchDoctors(Request request, String search) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject doctor : table("doctors")) {
			if (isTrue(doctor, "searchAble") && doctorMatches(request, search, doctor)) {
				found.add(doctor);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject first, JsonObject second) {
				return Integer.compare(intOf(second, "satisfiedCount"), intOf(first, "satisfiedCount"));
			}
		});
		return asBeans(Doctor.class, onePage(found, request));
	}

	private static boolean doctorMatches(Request request, String search, JsonObject doctor) {
		if (search.equals("bycity")) {
			// The app asks by "province city" (e.g. "广东省 广州市"); a doctor matches when either part is its city.
			for (String part : String.valueOf(request.param("city")).split(" ")) {
				if (cityName(part).equals(cityName(stringOf(doctor, "city")))) {
					return true;
				}
			}
			return false;
		}
		if (search.equals("bytitle")) {
			return request.param("title") == null || request.param("title").equals(stringOf(doctor, "title"));
		}
		if (search.equals("recommended")) {
			return isTrue(doctor, "recommended");
		}
		return true;
	}

	private static String cityName(String city) {
		return city == null ? "" : city.trim().replaceAll("市$", "");
	}

	private JsonElement newerVersion(Request request) {
		int callerCode = Integer.parseInt(request.param("versionCode"));
		JsonObject newest = null;
		for (JsonObject version : rowsWith("appVersions", "appType", request.group(1))) {
			int code = intOf(version, "versionCode");
			if (code > callerCode && (newest == null || code > intOf(newest, "versionCode"))) {
				newest = version;
			}
		}
		if (newest == null) {
			return JsonNull.INSTANCE;
		}
		newest = newest.deepCopy();
		newest.addProperty("url", "http://" + request.host + ROOT + "/public/appfiles/" + stringOf(newest, "file"));
		return asBean(AppVersion.class, newest);
	}

	/** A user's or doctor's photo; no record at all (null) when the caller's version is the stored one. */
	private JsonElement photo(Request request) {
		boolean doctor = request.group(1).equals("doctorphotos");
		Class<?> beanClass = doctor ? DoctorPhoto.class : RegisteredUserPhoto.class;
		String tableName = doctor ? "doctorPhotos" : "userPhotos";
		JsonObject photo = mustExist(find(tableName, "idCardNo", request.group(2)), "photo");
		Long version = request.longParam("version");
		if (version != null && version == longOf(photo, "version")) {
			return JsonNull.INSTANCE;
		}
		return asBean(beanClass, photo);
	}

	/** The user with this ID card number (in any case), user name or phone number, or null. */
	private JsonObject user(String key) {
		if (key == null) {
			return null;
		}
		for (JsonObject user : table("users")) {
			boolean byId = key.equalsIgnoreCase(stringOf(user, "idCardNo"));
			if (byId || key.equals(stringOf(user, "username")) || key.equals(stringOf(user, "cellPhone"))) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app sees it: no password, the bound patients in full. */
	private JsonElement userAsBean(JsonObject user) {
		JsonObject answer = user.deepCopy();
		answer.remove("password");
		JsonArray patients = new JsonArray();
		for (JsonElement id : arrayOf(user, "patientIds")) {
			JsonObject patient = find("patients", "idCardNo", id.getAsString());
			if (patient != null) {
				patients.add(patient);
			}
		}
		answer.add("patients", patients);
		return asBean(RegisteredUser.class, answer);
	}

	private JsonElement existence(boolean exists) {
		return result(exists ? "exist" : "useable", exists ? "exist" : "useable");
	}

	private JsonElement result(String name, String value) {
		ResultPassHelper answer = new ResultPassHelper();
		answer.setName(name);
		answer.setValue(value);
		return gson.toJsonTree(answer);
	}

	/** The request body read as the bean beanClass and back, so that it holds that bean's fields only. */
	private JsonObject readBody(Request request, Class<?> beanClass) {
		Object bean = gson.fromJson(request.body, beanClass);
		if (bean == null) {
			throw new Fail(400, "no body");
		}
		return gson.toJsonTree(bean).getAsJsonObject();
	}

	/** The stored row written as the bean beanClass: the server's own fields are left out. */
	private JsonElement asBean(Class<?> beanClass, JsonObject row) {
		if (row == null) {
			return JsonNull.INSTANCE;
		}
		return gson.toJsonTree(gson.fromJson(row, beanClass));
	}

	private JsonArray asBeans(Class<?> beanClass, List<JsonObject> rows) {
		JsonArray beans = new JsonArray();
		for (JsonObject row : rows) {
			beans.add(asBean(beanClass, row));
		}
		return beans;
	}

	private static void copyFields(JsonObject from, JsonObject to) {
		for (Map.Entry<String, JsonElement> field : from.entrySet()) {
			to.add(field.getKey(), field.getValue());
		}
	}

	private List<JsonObject> table(String name) {
		if (!tables.containsKey(name)) {
			tables.put(name, new ArrayList<JsonObject>());
		}
		return tables.get(name);
	}

	/** The first row of the table whose field is value, or null. */
	private JsonObject find(String tableName, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject row : table(tableName)) {
			if (value.equals(stringOf(row, field))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of the table whose field is value. */
	private List<JsonObject> rowsWith(String tableName, String field, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(tableName)) {
			if (value.equals(stringOf(row, field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The rows whose fields equal the request's parameters of the same names; a parameter not given matches any. */
	private static List<JsonObject> withParams(List<JsonObject> rows, Request request, String... fields) {
		List<JsonObject> kept = new ArrayList<>();
		for (JsonObject row : rows) {
			boolean matches = true;
			for (String field : fields) {
				String wanted = request.param(field);
				matches = matches && (wanted == null || wanted.equals(stringOf(row, field)));
			}
			if (matches) {
				kept.add(row);
			}
		}
		return kept;
	}

	/** The rows whose time field lies between start and end (ms; null = no bound). */
	private List<JsonObject> between(List<JsonObject> rows, String timeField, Long start, Long end) {
		List<JsonObject> kept = new ArrayList<>();
		for (JsonObject row : rows) {
			long time = millis(stringOf(row, timeField));
			if ((start == null || time >= start) && (end == null || time <= end)) {
				kept.add(row);
			}
		}
		return kept;
	}

	/** -1 stands for no bound. */
	private static Long noBound(Long bound) {
		return bound == null || bound == -1 ? null : bound;
	}

	/** Sorts the rows by their time field, in place, and returns them. */
	private List<JsonObject> sortByTime(List<JsonObject> rows, final String timeField, final boolean newestFirst) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject first, JsonObject second) {
				int order = Long.compare(millis(stringOf(first, timeField)), millis(stringOf(second, timeField)));
				return newestFirst ? -order : order;
			}
		});
		return rows;
	}

	/** The page the request asks for (page from 0, pageSize rows), or all rows when it asks for none. */
	private static List<JsonObject> onePage(List<JsonObject> rows, Request request) {
		Long page = request.longParam("page");
		Long size = request.longParam("pageSize");
		if (page == null || size == null) {
			return rows;
		}
		int from = (int) Math.min(rows.size(), page * size);
		int to = (int) Math.min(rows.size(), (page + 1) * size);
		return rows.subList(from, to);
	}

	private static <T> T mustExist(T found, String what) {
		if (found == null) {
			throw new Fail(404, what + " not found");
		}
		return found;
	}

	/** The field as text (a whole number without ".0"), or null. */
	private static String stringOf(JsonObject row, String field) {
		JsonElement value = row.get(field);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		boolean number = value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
		if (number && value.getAsDouble() == Math.rint(value.getAsDouble())) {
			return String.valueOf(value.getAsLong());
		}
		return value.getAsString();
	}

	private static int intOf(JsonObject row, String field) {
		return row.has(field) ? row.get(field).getAsInt() : 0;
	}

	private static long longOf(JsonObject row, String field) {
		return row.has(field) ? row.get(field).getAsLong() : 0;
	}

	private static boolean isTrue(JsonObject row, String field) {
		return row.has(field) && row.get(field).getAsBoolean();
	}

	/** The array field, made empty when missing. */
	private static JsonArray arrayOf(JsonObject row, String field) {
		if (!row.has(field)) {
			row.add(field, new JsonArray());
		}
		return row.getAsJsonArray(field);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private String date(long ms) {
		return dates.format(new Date(ms));
	}

	private long millis(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return dates.parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("bad date " + date);
		}
	}

	/** Turns the seed's relative times ("now-1d+2h", "now+30d;ms") into dates (or ms) from start. */
	private JsonElement resolve(JsonElement element, long start) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
				field.setValue(resolve(field.getValue(), start));
			}
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int index = 0; index < array.size(); index++) {
				array.set(index, resolve(array.get(index), start));
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			Matcher relative = RELATIVE_TIME.matcher(element.getAsString());
			if (relative.matches()) {
				long time = start;
				Matcher offset = TIME_OFFSET.matcher(relative.group(1));
				while (offset.find()) {
					time += Long.parseLong(offset.group(1)) * UNIT_MS.get(offset.group(2));
				}
				return relative.group(2) != null ? new JsonPrimitive(time) : new JsonPrimitive(date(time));
			}
		}
		return element;
	}
}
