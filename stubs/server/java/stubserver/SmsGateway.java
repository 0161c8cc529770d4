// Stand-in for the SMS gateway behind the app's SMS SDK, which can't be reached in tests: an HTTPS
// server that takes the SDK's template-SMS request and "delivers" it by appending to an outbox file.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SmsGateway {
	// keystore made once with keytool: CN and SAN dns:app.cloopen.com, SAN ip:127.0.0.1
	private static final String KEYSTORE = "stubs/server/sms-gateway.p12";
	private static final char[] KEYSTORE_PASSWORD = "stubserver".toCharArray();
	private static final Pattern TEMPLATE_SMS = Pattern.compile("/2013-12-26/Accounts/[^/]+/SMS/TemplateSMS");
	private static final Object OUTBOX_LOCK = new Object();

	private final HttpsServer server;

	private SmsGateway(HttpsServer server) {
		this.server = server;
	}

	/** Starts HTTPS on 127.0.0.1:port. */
	public static SmsGateway start(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
			keyStore.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", SmsGateway::handle);
		server.start();
		return new SmsGateway(server);
	}

	public void stop() {
		server.stop(0);
	}

	/** The outbox file: -Dstubserver.outbox, default ${java.io.tmpdir}/sina-sms-outbox.txt. */
	public static Path outbox() {
		String path = System.getProperty("stubserver.outbox");
		return path != null ? Paths.get(path) : Paths.get(System.getProperty("java.io.tmpdir"), "sina-sms-outbox.txt");
	}

	/** The first data value of the latest message to that phone, or null. */
	public static String lastCodeTo(String phone) {
		List<String> lines;
		synchronized (OUTBOX_LOCK) {
			try {
				if (!Files.exists(outbox())) {
					return null;
				}
				lines = Files.readAllLines(outbox(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		String code = null;
		for (String line : lines) {
			String[] parts = line.split("\t", -1);
			if (parts.length >= 3 && parts[0].equals(phone)) {
				code = parts[2].isEmpty() ? null : parts[2].split(",", -1)[0];
			}
		}
		return code;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = Forms.readAll(ex.getRequestBody());
			// Only the method and the path's shape are checked here; the account ID in the path,
			// the sig query parameter and the Authorization header are never read, whereas the
			// real gateway rejects a request whose signature does not match.
			if (!"POST".equals(ex.getRequestMethod()) || !TEMPLATE_SMS.matcher(ex.getRequestURI().getPath()).matches()) {
				send(ex, 404, "not found");
				return;
			}
			send(ex, 200, templateSms(new String(body, StandardCharsets.UTF_8)).toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
	}

	/** Checks the JSON request, delivers it to each phone in "to", and builds the reply. */
	private static JsonObject templateSms(String text) throws IOException {
		JsonObject request;
		try {
			request = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return error("111100", "包体格式错误");
		}
		String to = str(request, "to");
		String templateId = str(request, "templateId");
		if (to.isEmpty()) {
			return error("111101", "缺少参数: to");
		}
		if (templateId.isEmpty()) {
			return error("111102", "缺少参数: templateId");
		}
		List<String> datas = new ArrayList<>();
		JsonElement array = request.get("datas");
		if (array != null && array.isJsonArray()) {
			for (JsonElement e : array.getAsJsonArray()) {
				datas.add(e.isJsonNull() ? "" : clean(e.getAsString()));
			}
		}
		StringBuilder lines = new StringBuilder();
		for (String phone : to.split(",")) {
			if (!phone.trim().isEmpty()) {
				lines.append(clean(phone.trim())).append('\t').append(clean(templateId)).append('\t')
						.append(String.join(",", datas)).append('\n');
			}
		}
		synchronized (OUTBOX_LOCK) {
			Path outbox = outbox().toAbsolutePath();
			Files.createDirectories(outbox.getParent());
			Files.write(outbox, lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("smsMessageSid", UUID.randomUUID().toString().replace("-", ""));
		sms.addProperty("dateCreated", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", "000000");
		reply.add("templateSMS", sms);
		return reply;
	}

	private static JsonObject error(String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", code);
		reply.addProperty("statusMsg", message);
		return reply;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	// keeps one message on one line of the outbox
	private static String clean(String s) {
		return s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
