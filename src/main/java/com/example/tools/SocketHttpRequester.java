/*
 * Sends POST requests with java.net.HttpURLConnection. postString and post each open a connection
 * through open, write their body and hand the connection to reply. reply checks the status, reads
 * the whole body as UTF-8 and disconnects in a finally block.
 */
package com.example.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

/** Form posts to the backend. A network error or an error status throws. */
public class SocketHttpRequester {
	/**
	 * Separates the parts of every multipart body: each part begins with "--" plus this text, and
	 * the closing marker adds a trailing "--".
	 */
	private static final String BOUNDARY = "----sinaFormBoundary7MA4YWxk";

	/** Posts the fields url-encoded and returns the reply's body. */
	public static String postString(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// An & goes before every pair except the first, in the map's iteration order; for
			// example, {a=1, b=x y} becomes a=1&b=x+y.
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty field, not as the text null.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return reply(conn);
	}

	/** Posts the fields and the file as multipart/form-data. */
	public static boolean post(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Field values go into their parts as raw UTF-8 with no encoding, one part per map
			// entry.
			String value = entry.getValue() == null ? "" : entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
				+ "\"; filename=\"" + file.getFilename() + "\"\r\nContent-Type: " + file.getContentType()
				+ "\r\n\r\n").getBytes("UTF-8"));
		// The file is read fully into memory before it is written.
		out.write(Files.readAllBytes(file.getFile().toPath()));
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		reply(conn);
		// Only true is ever returned; any failure reaches the caller as an exception from the
		// writes or from reply.
		return true;
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 s to connect and 20 s for each read before a SocketTimeoutException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String reply(HttpURLConnection conn) throws IOException {
		try {
			// Integer division keeps only the status class, so 200 and 204 give 2 and pass, while
			// 404 gives 4 and 500 gives 5, which throw.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs after both the throw and the return, so reply releases the connection either
			// way.
			conn.disconnect();
		}
	}
}
