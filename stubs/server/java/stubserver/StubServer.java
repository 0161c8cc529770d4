// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// accounts, teacher profiles, icons and students' requests in memory, seeded from a JSON file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {
	private static final String TEXT = "text/plain; charset=UTF-8";
	private static final String CERTIFY_REMARK = "想要认证";
	private static final String ANY_DETAIL = "不限";

	private final Map<String, String> passwords = new LinkedHashMap<>(); // user -> md5 hex
	private final Map<String, JsonObject> teachers = new LinkedHashMap<>();
	private final Map<String, Integer> dealCounts = new HashMap<>();
	private final Map<String, byte[]> icons = new HashMap<>(); // imgpath -> jpeg bytes
	private final Map<String, JsonObject> requests = new LinkedHashMap<>(); // _id -> request
	private final Map<String, List<String>> applicants = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final List<String> certificationRequests = new ArrayList<>();
	private final JsonObject version;
	private HttpServer server;

	private StubServer(JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("teachers")) {
			JsonObject account = e.getAsJsonObject();
			String user = account.get("user").getAsString();
			passwords.put(user, account.get("password").getAsString().toLowerCase());
			JsonObject teacher = newTeacher(user);
			if (account.has("profile")) {
				JsonObject profile = account.getAsJsonObject("profile");
				for (String key : new ArrayList<>(teacher.keySet())) {
					if (!profile.has(key) || key.equals("user")) {
						continue;
					}
					if (key.equals("expectedsalary")) {
						teacher.addProperty(key, toInt(profile.get(key).getAsString()));
					} else if (key.equals("rating")) {
						teacher.addProperty(key, profile.get(key).getAsDouble());
					} else {
						teacher.addProperty(key, profile.get(key).getAsString());
					}
				}
			}
			teachers.put(user, teacher);
			dealCounts.put(user, account.has("count") ? account.get("count").getAsInt() : 0);
		}
		for (JsonElement e : seed.getAsJsonArray("requests")) {
			JsonObject request = e.getAsJsonObject();
			requests.put(request.get("_id").getAsString(), request);
		}
		version = seed.getAsJsonObject("version");
	}

	/** Starts the backend on 127.0.0.1:port (0 = any free port), seeded from seedFile. */
	public static StubServer start(int port, Path seedFile) throws IOException {
		String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		StubServer stub = new StubServer(JsonParser.parseString(text).getAsJsonObject());
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Texts received by /callback. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** userid values received by /dealinfo/apply for that request. */
	public synchronized List<String> applicants(String requestId) {
		List<String> list = applicants.get(requestId);
		return list == null ? new ArrayList<>() : new ArrayList<>(list);
	}

	/** Users whose /teacherdata upload asked for certification. */
	public synchronized List<String> certificationRequests() {
		return new ArrayList<>(certificationRequests);
	}

	/** The teacher's deal count, raised by /teacherdata/addcount (-1 for an unknown teacher). */
	public synchronized int dealCount(String teacher) {
		Integer count = dealCounts.get(teacher);
		return count == null ? -1 : count;
	}

	/** Args: [httpPort, default 8080] [seed file, default stubs/server/seed.json]. Runs until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
		StubServer stub = start(port, seed);
		SmsGateway.start(8883);
		System.out.println("backend at " + stub.baseUrl() + ", SMS gateway at https://127.0.0.1:8883, outbox "
				+ SmsGateway.outbox());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = Forms.readAll(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] icon;
				synchronized (this) {
					icon = icons.get(path);
				}
				if (icon == null) {
					send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", icon);
				}
				return;
			}
			Forms.Form form = Forms.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
			String reply;
			synchronized (this) {
				reply = route(path, form);
			}
			if (reply == null) {
				send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, TEXT, reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}

	/** The reply text for a POST, or null for an unknown path. */
	private String route(String path, Forms.Form f) {
		switch (path) {
			case "/login-mobile":
				return login(f.get("user"), f.get("password"));
			case "/teacherdata/getData":
				return teachers.containsKey(f.get("user")) ? teachers.get(f.get("user")).toString() : "fail";
			case "/register/teacher":
				return registerAccount(f.get("user"), f.get("password"));
			case "/teacherdata/register":
				return teachers.computeIfAbsent(f.get("user"), StubServer::newTeacher).toString();
			case "/register/changepwd":
				return changePassword(f.get("user"), f.get("password"));
			case "/teacherdata":
				return upload(f);
			case "/teacherdata/updatevideo":
				return updateVideo(f.get("user"), f.get("video"));
			case "/teacherdata/addcount":
				return addCount(f.get("id"));
			case "/teacherdata/version":
				return version.toString();
			case "/dealinfo/icanget":
				return iCanGet(f);
			case "/dealinfo/apply":
				return apply(f.get("id"), f.get("userid"));
			case "/dealinfo/findmestudent":
				return requestsOf(f.get("teacherid"), false);
			case "/dealinfo/confirm":
				return confirm(f.get("id"));
			case "/dealinfo/getdeal":
				return requestsOf(f.get("teacherid"), true);
			case "/callback":
				feedback.add(f.get("callback"));
				return "success";
			default:
				return null;
		}
	}

	private String login(String user, String password) {
		String stored = passwords.get(user);
		return stored != null && stored.equalsIgnoreCase(password) ? "success" : "no user";
	}

	private String registerAccount(String user, String password) {
		if (passwords.containsKey(user)) {
			return "2";
		}
		passwords.put(user, password.toLowerCase());
		return "1";
	}

	private String changePassword(String user, String password) {
		if (!passwords.containsKey(user)) {
			return "no user";
		}
		passwords.put(user, password.toLowerCase());
		return "1";
	}

	/** Multipart profile upload: text fields plus the icon in file field "jpeg". */
	private String upload(Forms.Form f) {
		String user = f.get("user");
		JsonObject teacher = teachers.get(user);
		if (teacher == null) {
			return "fail";
		}
		for (String key : new String[] {"name", "sex", "teachingtime", "subject", "lat", "lon", "category",
				"address"}) {
			if (f.has(key)) {
				teacher.addProperty(key, f.get(key));
			}
		}
		if (f.has("expectedsalary")) {
			teacher.addProperty("expectedsalary", toInt(f.get("expectedsalary")));
		}
		byte[] icon = f.files.get("jpeg");
		if (icon != null && icon.length > 0) {
			String imgpath = "/icon/" + user + "icon.jpg";
			icons.put(imgpath, icon);
			teacher.addProperty("imgpath", imgpath);
		}
		if (CERTIFY_REMARK.equals(f.get("remark"))) {
			certificationRequests.add(user);
		}
		return "success";
	}

	private String updateVideo(String user, String video) {
		JsonObject teacher = teachers.get(user);
		if (teacher == null) {
			return "fail";
		}
		teacher.addProperty("video", video);
		return "success";
	}

	private String addCount(String teacher) {
		if (!teachers.containsKey(teacher)) {
			return "fail";
		}
		dealCounts.merge(teacher, 1, Integer::sum);
		return "success";
	}

	/** Open requests whose conditions the posted teacher values meet. */
	private String iCanGet(Forms.Form f) {
		JsonArray out = new JsonArray();
		for (JsonObject r : requests.values()) {
			if (teacherId(r).isEmpty() && !r.has("dealtime") && fits(r, f)) {
				out.add(r);
			}
		}
		return out.toString();
	}

	private static boolean fits(JsonObject r, Forms.Form f) {
		// subject: a letter code in common
		Set<String> codes = split(str(r, "subject"));
		codes.retainAll(split(f.get("subject")));
		if (codes.isEmpty()) {
			return false;
		}
		// certify: "_" means any
		String certify = str(r, "certify");
		if (!certify.contains("_") && !certify.equals(f.get("certify"))) {
			return false;
		}
		// price within min..max
		double price;
		try {
			price = Double.parseDouble(f.get("price").trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (price < toInt(str(r, "min")) || price > toInt(str(r, "max"))) {
			return false;
		}
		// category: teacher's "group_detail" against the accepted entries
		String category = f.get("category");
		int cut = category.indexOf('_');
		String group = cut < 0 ? category : category.substring(0, cut);
		String detail = cut < 0 ? "" : category.substring(cut + 1);
		Set<String> accepted = split(str(r, "category"));
		if (!group.isEmpty() && accepted.contains(group)) {
			return true;
		}
		return !detail.isEmpty() && !detail.equals(ANY_DETAIL) && accepted.contains(detail);
	}

	private String apply(String id, String userid) {
		if (!requests.containsKey(id)) {
			return "fail";
		}
		List<String> list = applicants.computeIfAbsent(id, k -> new ArrayList<>());
		if (!list.contains(userid)) {
			list.add(userid);
		}
		return "success";
	}

	/** This teacher's requests: confirmed ones (with dealtime), or not yet confirmed ones. */
	private String requestsOf(String teacher, boolean confirmed) {
		JsonArray out = new JsonArray();
		for (JsonObject r : requests.values()) {
			if (!teacher.isEmpty() && teacher.equals(teacherId(r)) && r.has("dealtime") == confirmed) {
				out.add(r);
			}
		}
		return out.toString();
	}

	/** Confirmed is kept as the presence of dealtime. */
	private String confirm(String id) {
		JsonObject r = requests.get(id);
		if (r == null) {
			return "fail";
		}
		r.addProperty("dealtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return "success";
	}

	/** A new teacher's profile: every key present, with defaults. */
	private static JsonObject newTeacher(String user) {
		JsonObject t = new JsonObject();
		t.addProperty("user", user);
		for (String key : new String[] {"name", "sex", "address", "category", "subject", "teachingtime"}) {
			t.addProperty(key, "");
		}
		t.addProperty("certify", "否");
		t.addProperty("expectedsalary", 0);
		t.addProperty("rating", 0.0);
		t.addProperty("comments", "[]");
		for (String key : new String[] {"video", "lat", "lon", "imgpath"}) {
			t.addProperty(key, "");
		}
		return t;
	}

	private static String teacherId(JsonObject r) {
		return str(r, "teacherid");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Set<String> split(String list) {
		Set<String> set = new HashSet<>(Arrays.asList(list.split("&")));
		set.remove("");
		return set;
	}

	/** Parses a number as double and truncates it to int; 0 when it isn't one. */
	private static int toInt(String text) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
