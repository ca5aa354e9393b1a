// Backend replacement for the app's web server (URL_ROOT): the /data/*.php endpoints, the terms and privacy pages and the placeholder rating and category images, on the JDK's HTTP server, from data.json held in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	static final int PAGE_SIZE = 10;
	static final String[] PARTY_SIZES = {"1", "2", "3", "4", "5", "6"};
	static final List<String> NEEDS_USER = Arrays.asList("/data/favs.php", "/data/waits.php", "/data/edit.php",
			"/data/messages.php", "/data/events.php", "/data/rewards.php");

	HttpServer http;
	// the address that the request being answered came to; the image addresses start with it
	String root;
	public String criticalUpdate;
	JSONObject cities;
	JSONArray users, sections, hosts, messages, events;
	JSONArray feedback = new JSONArray(), edits = new JSONArray();
	// session token -> user, page token -> the query of the next page
	Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	Map<String, Map<String, String>> pageTokens = new HashMap<String, Map<String, String>>();
	SecureRandom random = new SecureRandom();

	public static BackendServer start(int port) {
		try {
			BackendServer server = new BackendServer();
			server.load();
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.http.createContext("/", server::handle);
			server.http.start();
			return server;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Backend replacement could not start", e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		BackendServer server = start(Integer.parseInt(args[0]));
		System.out.println("Backend replacement at http://127.0.0.1:" + server.getPort());
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	void load() throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(read(BackendServer.class.getResourceAsStream("/server/data.json")), StandardCharsets.UTF_8));
		criticalUpdate = data.optString("critical_update");
		cities = data.getJSONObject("cities");
		users = data.getJSONArray("users");
		sections = data.getJSONArray("sections");
		hosts = data.getJSONArray("hosts");
		messages = data.getJSONArray("messages");
		events = data.getJSONArray("events");
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject user = sessions.get(sessionToken(exchange));
		root = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String type = "application/json";
		int status = 200;
		Object answer;
		try {
			InputStream image = path.matches("/images/\\w+\\.png") ? BackendServer.class.getResourceAsStream("/server" + path) : null;
			if (image != null) {
				type = "image/png";
				answer = read(image);
			} else if (NEEDS_USER.contains(path) && user == null) {
				answer = error("session_invalid", "Your session has expired. Please sign in again.");
			} else {
				switch (path) {
					case "/terms.html": type = "text/html"; answer = page("Terms of Use", "Use the app to see and share wait times and to request reservations. Wait times are estimates shared by guests and hosts; a request is not a confirmed booking until the host confirms it. Please report waits honestly."); break;
					case "/privacy.html": type = "text/html"; answer = page("Privacy Policy", "We keep your name, email and phone to run your account and to pass your reservation requests to the hosts you choose. Your location is used only to find places near you. We do not sell your information."); break;
					// a sign-in or registration sends its fields in a POST form's body, a Facebook sign-in its token in the address
					case "/data/signin.php": answer = signin(exchange, q.containsKey("fbAccessToken") ? q : parseQuery(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))); break;
					case "/data/signout.php": type = "text/plain"; answer = signout(exchange); break;
					case "/data/request_password_reset.php": answer = passwordReset(q); break;
					case "/data/save_feedback.php": answer = saveFeedback(q, user); break;
					case "/data/categories.php": answer = new JSONObject().put("sections", categories()); break;
					case "/data/host.php": answer = hostSearch(q, user); break;
					case "/data/favs.php": answer = favs(q, user); break;
					case "/data/waits.php": answer = waits(q, user); break;
					case "/data/edit.php": answer = edit(q, user); break;
					case "/data/messages.php": answer = messages(q, user); break;
					case "/data/events.php": answer = saveEvent(q, user); break;
					case "/data/rewards.php": answer = rewards(q, user); break;
					default: status = 404; answer = error("not_found", "There is nothing at " + path + ".");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "{\"error\":\"server_error\",\"message\":\"Something went wrong, please try again.\"}";
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null) {
			return q;
		}
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			q.put(decode(key), decode(value));
		}
		return q;
	}

	static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	static String sessionToken(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					if (cookie.trim().startsWith("PHPSESSID=")) {
						return cookie.trim().substring("PHPSESSID=".length());
					}
				}
			}
		}
		return "";
	}

	String newToken() {
		return new java.math.BigInteger(130, random).toString(32);
	}

	static String param(Map<String, String> q, String key) {
		String value = q.get(key);
		return value == null ? "" : value.trim();
	}

	static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("error", code).put("message", message);
	}

	static JSONObject codeAnswer(String code, String key, String text) throws JSONException {
		return new JSONObject().put("code", code).put(key, text);
	}

	static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
	}

	static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (!value.isEmpty() && value.equalsIgnoreCase(item.optString(key))) {
				return item;
			}
		}
		return null;
	}

	static boolean isEditor(JSONObject user) {
		return user.optString("role").equals("editor") || user.optString("role").equals("admin");
	}

	// ---- accounts ----

	JSONObject signin(HttpExchange exchange, Map<String, String> q) throws JSONException {
		JSONObject user = null;
		String refusal = "";
		if (!param(q, "fbAccessToken").isEmpty()) {
			user = find(users, "fb", param(q, "fbAccessToken"));
			if (user == null) {
				user = newUser("Facebook", "User", "", "", "").put("fb", param(q, "fbAccessToken"));
			}
		} else if (q.containsKey("register_email")) {
			String email = param(q, "register_email"), password = q.get("register_password");
			if (param(q, "register_firstname").isEmpty() || param(q, "register_lastname").isEmpty() || email.isEmpty()
					|| param(q, "register_email2").isEmpty() || param(q, "register_password").isEmpty() || param(q, "register_password2").isEmpty()) {
				refusal = "One or more of your entries is missing!";
			} else if (!email.equalsIgnoreCase(param(q, "register_email2"))) {
				refusal = "Your email addresses don't match.";
			} else if (!password.equals(q.get("register_password2"))) {
				refusal = "Your passwords don't match.";
			} else if (find(users, "email", email) != null) {
				refusal = "An account with this email already exists.";
			} else {
				user = newUser(param(q, "register_firstname"), param(q, "register_lastname"), email, password, param(q, "register_phone"));
			}
		} else {
			user = find(users, "email", param(q, "signin_email"));
			String password = q.containsKey("signin_password") ? q.get("signin_password") : "";
			if (user == null || password.isEmpty() || !password.equals(user.optString("password"))) {
				user = null;
				refusal = param(q, "signin_email").isEmpty() || password.isEmpty() ? "Your email and/or password is missing!" : "Your email or password is incorrect.";
			}
		}
		JSONObject result = new JSONObject();
		if (user == null) {
			result.put("code", "1").put("message", refusal);
		} else {
			String token = newToken();
			sessions.put(token, user);
			exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + token + "; Path=/; Max-Age=2592000");
			result.put("code", "0").put("message", "Welcome, " + user.getString("first_name") + "!");
			for (String key : new String[] {"id", "first_name", "last_name", "email", "phone", "waitless_host", "role"}) {
				result.put(key, user.optString(key));
			}
		}
		return new JSONObject().put("result", result);
	}

	JSONObject newUser(String first, String last, String email, String password, String phone) throws JSONException {
		int id = 0;
		for (int i = 0; i < users.length(); i++) {
			id = Math.max(id, Integer.parseInt(users.getJSONObject(i).optString("id")));
		}
		JSONObject user = new JSONObject().put("id", String.valueOf(id + 1)).put("first_name", first).put("last_name", last)
				.put("email", email).put("password", password).put("phone", phone).put("waitless_host", "0").put("role", "user")
				.put("favs", new JSONObject());
		users.put(user);
		return user;
	}

	String signout(HttpExchange exchange) {
		sessions.remove(sessionToken(exchange));
		return "SUCCESS";
	}

	JSONObject passwordReset(Map<String, String> q) throws JSONException {
		String email = param(q, "email");
		if (email.isEmpty()) {
			return codeAnswer("1", "message", "Please enter your email address.");
		}
		if (find(users, "email", email) == null) {
			return codeAnswer("1", "message", "We couldn't find an account for " + email + ".");
		}
		return codeAnswer("0", "message", "We sent password reset instructions to " + email + ".");
	}

	JSONObject saveFeedback(Map<String, String> q, JSONObject user) throws JSONException {
		if (param(q, "contact_name").isEmpty() || param(q, "contact_email").isEmpty() || param(q, "contact_message").isEmpty()) {
			return codeAnswer("1", "response", "Please fill in all fields");
		}
		feedback.put(new JSONObject().put("user", user == null ? "" : user.getString("id")).put("name", param(q, "contact_name"))
				.put("email", param(q, "contact_email")).put("message", param(q, "contact_message")));
		return codeAnswer("0", "response", "Thanks for your feedback!");
	}

	// ---- hosts ----

	static double[] point(String lat, String lng) {
		try {
			double[] point = {Double.parseDouble(lat), Double.parseDouble(lng)};
			return point[0] == 0.0 && point[1] == 0.0 ? null : point;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// great-circle distance in miles
	static double miles(double[] from, JSONObject host) {
		double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(host.optDouble("lat"));
		double dLat = lat2 - lat1, dLng = Math.toRadians(host.optDouble("lng") - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// minutes of the wait for a party size, -1 when closed
	static int waitMinutes(JSONObject host, String partySize) {
		Object wait = host.optJSONObject("waits").opt(partySize);
		return wait instanceof Number ? ((Number) wait).intValue() : -1;
	}

	static String waitText(int minutes) {
		return minutes < 0 ? "closed" : minutes == 0 ? "Walk In" : minutes / 60 + ":" + String.format("%02d", minutes % 60);
	}

	// a "1" at index i of the flags admits value i + 1; no "1" at all admits every value
	static boolean admits(String flags, int value) {
		return !flags.contains("1") || (value >= 1 && value <= flags.length() && flags.charAt(value - 1) == '1');
	}

	static String favorite(JSONObject user, JSONObject host) {
		return user == null ? "" : user.optJSONObject("favs").optString(host.optString("id"));
	}

	// the drawer's sections, each item with the address of its icon
	JSONArray categories() throws JSONException {
		JSONArray answer = new JSONArray(sections.toString());
		for (int i = 0; i < answer.length(); i++) {
			JSONArray items = answer.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				items.getJSONObject(j).put("img", root + "/images/category_" + items.getJSONObject(j).getInt("id") + ".png");
			}
		}
		return answer;
	}

	JSONObject hostAnswer(JSONObject host, JSONObject user, double[] origin) throws JSONException {
		JSONObject waits = new JSONObject();
		for (String size : PARTY_SIZES) {
			int minutes = waitMinutes(host, size);
			waits.put(size, new JSONObject().put("ftime", waitText(minutes)).put("min", minutes < 0 ? "" : String.valueOf(minutes)));
		}
		return new JSONObject().put("id", host.getString("id")).put("name", host.getString("name")).put("addr", host.getString("addr"))
				.put("phone", host.getString("phone")).put("host", host.optString("host", "0")).put("fav", favorite(user, host))
				.put("ca", host.getString("ca")).put("info", host.getString("info")).put("waits", waits)
				.put("dist", origin == null ? "" : String.format(Locale.US, "%.2f", miles(origin, host)))
				.put("p", host.optString("p")).put("rt", host.optString("rt").isEmpty() ? "" : root + "/images/rating_" + host.optString("rt") + ".png").put("img", "")
				.put("lat", host.optString("lat")).put("lng", host.optString("lng"));
	}

	JSONObject hostSearch(Map<String, String> q, JSONObject user) throws JSONException {
		if (pageTokens.containsKey(param(q, "pagetoken"))) {
			q = pageTokens.get(param(q, "pagetoken"));
		}
		String category = param(q, "place_type"), city = param(q, "location_search"), keyword = param(q, "Q").toLowerCase();
		JSONObject answer = new JSONObject().put("category", category);
		double[] origin = point(param(q, "lat"), param(q, "long"));
		if (!city.isEmpty()) {
			origin = null;
			for (Iterator<String> names = cities.keys(); names.hasNext(); ) {
				String name = names.next();
				if (name.equalsIgnoreCase(city)) {
					JSONObject centre = cities.getJSONObject(name);
					answer.put("location", centre);
					origin = point(centre.getString("lat"), centre.getString("long"));
				}
			}
		}
		double maxMiles = Double.MAX_VALUE;
		try {
			maxMiles = Double.parseDouble(param(q, "qdist"));
		} catch (NumberFormatException e) {
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < hosts.length() && (city.isEmpty() || origin != null); i++) {
			JSONObject host = hosts.getJSONObject(i);
			if ((category.isEmpty() || category.equalsIgnoreCase(host.getString("category")))
					&& (city.isEmpty() || host.getString("addr").toLowerCase().contains(", " + city.toLowerCase() + ","))
					&& (host.getString("name") + " " + host.getString("info")).toLowerCase().contains(keyword)
					&& (origin == null || miles(origin, host) <= maxMiles)
					&& admits(param(q, "qprice"), host.getInt("p")) && admits(param(q, "qrating"), host.getInt("rt"))
					&& (!param(q, "favs").equals("1") || !favorite(user, host).isEmpty())) {
				found.add(host);
			}
		}
		final double[] from = origin;
		String sort = param(q, "qsort");
		if (sort.equals("Price")) {
			found.sort(Comparator.comparingInt(host -> host.optInt("p")));
		} else if (sort.equals("Distance") && from != null) {
			found.sort(Comparator.comparingDouble(host -> miles(from, host)));
		} else if (sort.equals("Wait")) {
			found.sort(Comparator.comparingInt(host -> waitMinutes(host, "2") < 0 ? Integer.MAX_VALUE : waitMinutes(host, "2")));
		} else {
			found.sort(Comparator.comparingInt(host -> -host.optInt("rt")));
		}
		int page = 0;
		try {
			page = Math.max(0, Integer.parseInt(param(q, "offset")));
		} catch (NumberFormatException e) {
		}
		JSONArray list = new JSONArray();
		for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
			list.put(hostAnswer(found.get(i), user, origin));
		}
		if (!criticalUpdate.isEmpty()) {
			answer.put("critical_update", criticalUpdate);
		}
		if (list.length() == 0) {
			return answer.put("total_count", "0").put("hosts", new JSONArray().put(new JSONObject().put("id", " ")));
		}
		answer.put("total_count", String.valueOf(found.size())).put("hosts", list);
		if ((page + 1) * PAGE_SIZE < found.size()) {
			Map<String, String> next = new HashMap<String, String>(q);
			next.put("offset", String.valueOf(page + 1));
			String token = newToken();
			pageTokens.put(token, next);
			answer.put("next_page_token", token);
		}
		return answer;
	}

	JSONObject favs(Map<String, String> q, JSONObject user) throws JSONException {
		JSONObject host = find(hosts, "id", param(q, "hostid"));
		if (host == null) {
			return codeAnswer("1", "response", "This location was not found.");
		}
		if (param(q, "delete").equals("1")) {
			user.getJSONObject("favs").remove(host.getString("id"));
			return codeAnswer("0", "response", host.getString("name") + " was removed from your favorites.");
		}
		if (!param(q, "notifications").matches("[0-9]{7}")) {
			return codeAnswer("1", "response", "Please pick a time for each day.");
		}
		user.getJSONObject("favs").put(host.getString("id"), param(q, "notifications"));
		return codeAnswer("0", "response", host.getString("name") + " was saved to your favorites.");
	}

	// response -1 or 1 moves every open wait 5 minutes down or up; an editor's waittime ("h:mm" or
	// "closed") sets the shown wait and moves the others by as much
	JSONObject waits(Map<String, String> q, JSONObject user) throws JSONException {
		JSONObject host = find(hosts, "id", param(q, "hostid"));
		if (host == null) {
			return error("not_found", "This location was not found.");
		}
		JSONObject waits = host.getJSONObject("waits");
		String waitTime = param(q, "waittime");
		if (!waitTime.isEmpty() && isEditor(user)) {
			int target;
			try {
				String[] parts = waitTime.split(":");
				target = waitTime.equalsIgnoreCase("closed") ? -1 : Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
			} catch (RuntimeException e) {
				return error("bad_wait", "\"" + waitTime + "\" is not a wait time.");
			}
			int shift = 0;
			try {
				shift = target - Integer.parseInt(param(q, "minutes"));
			} catch (NumberFormatException e) {
			}
			for (String size : PARTY_SIZES) {
				int minutes = waitMinutes(host, size);
				waits.put(size, target < 0 ? "closed" : minutes < 0 ? target : Math.max(0, minutes + shift));
			}
		} else {
			int step = param(q, "response").equals("1") ? 5 : param(q, "response").equals("-1") ? -5 : 0;
			for (String size : PARTY_SIZES) {
				if (waitMinutes(host, size) >= 0) {
					waits.put(size, Math.max(0, waitMinutes(host, size) + step));
				}
			}
		}
		return new JSONObject().put("hosts", new JSONArray().put(hostAnswer(host, user, point(param(q, "lat"), param(q, "long")))));
	}

	JSONObject edit(Map<String, String> q, JSONObject user) throws JSONException {
		String hostId = q.containsKey("host_id") ? param(q, "host_id") : param(q, "factual_id");
		if (find(hosts, "id", hostId) == null || param(q, "problem").isEmpty()) {
			return codeAnswer("1", "response", "This location was not found.");
		}
		edits.put(new JSONObject().put("user", user.getString("id")).put("host", hostId).put("problem", param(q, "problem")));
		return codeAnswer("0", "response", "Thanks, we'll look into it.");
	}

	// ---- inbox and requests ----

	JSONObject messages(Map<String, String> q, JSONObject user) throws Exception {
		String userId = user.getString("id");
		if (q.containsKey("id")) {
			JSONObject message = find(messages, "id", param(q, "id"));
			if (message == null || !message.getString("user").equals(userId)) {
				return error("not_found", "This message was not found.");
			}
			message.put("read", "T");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getString("user").equals(userId)) {
				mine.add(messages.getJSONObject(i));
			}
		}
		mine.sort(Comparator.comparing((JSONObject message) -> message.optString("date")).reversed());
		SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US), shown = new SimpleDateFormat("MMM d, yyyy h:mma", Locale.US);
		JSONArray list = new JSONArray();
		for (JSONObject message : mine) {
			list.put(new JSONObject().put("id", message.getString("id")).put("message", message.getString("message"))
					.put("fdatetime", shown.format(stored.parse(message.getString("date")))).put("read", message.getString("read")));
		}
		return new JSONObject().put("messages", list);
	}

	JSONObject saveEvent(Map<String, String> q, JSONObject user) throws JSONException {
		JSONObject host = find(hosts, "id", param(q, "hostid"));
		if (host == null) {
			return codeAnswer("1", "message", "This location was not found.");
		}
		if (param(q, "guest_name").isEmpty() || param(q, "event_attendee").isEmpty() || param(q, "guest_phone").isEmpty()) {
			return codeAnswer("1", "message", "Please give your name, email and phone number.");
		}
		String date, time;
		int partySize;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.US), timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			dateFormat.setLenient(false);
			timeFormat.setLenient(false);
			date = dateFormat.format(dateFormat.parse(param(q, "event_startdate")));
			time = timeFormat.format(timeFormat.parse(param(q, "event_starttime")));
			partySize = Integer.parseInt(param(q, "party_size"));
		} catch (Exception e) {
			return codeAnswer("1", "message", "Please pick a day and a time for your request.");
		}
		if (partySize < 1) {
			return codeAnswer("1", "message", "Your party needs at least one guest.");
		}
		events.put(new JSONObject().put("eventid", String.valueOf(events.length() + 1)).put("user", user.getString("id"))
				.put("hostid", host.getString("id")).put("summary", param(q, "event_summary")).put("date", date).put("time", time)
				.put("party_size", String.valueOf(partySize)).put("guest_name", param(q, "guest_name"))
				.put("guest_email", param(q, "event_attendee")).put("guest_phone", param(q, "guest_phone"))
				.put("guest_comments", param(q, "guest_comments")));
		return codeAnswer("0", "message", "Your request for a party of " + partySize + " at " + host.getString("name")
				+ " was sent. You'll find it under Rewards.");
	}

	JSONObject rewards(Map<String, String> q, JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			if (event.getString("user").equals(user.getString("id")) && (!q.containsKey("eventid") || event.getString("eventid").equals(param(q, "eventid")))) {
				JSONObject host = find(hosts, "id", event.getString("hostid"));
				list.put(new JSONObject().put("eventid", event.getString("eventid")).put("name", host.getString("name"))
						.put("addr", host.getString("addr")).put("phone", host.getString("phone")).put("summary", event.getString("summary"))
						.put("date", event.getString("date")).put("time", event.getString("time"))
						.put("host_lat", host.optString("lat")).put("host_lng", host.optString("lng")));
			}
		}
		if (q.containsKey("eventid") && list.length() == 0) {
			return error("not_found", "This appointment was not found.");
		}
		return new JSONObject().put("rewards", list);
	}
}
