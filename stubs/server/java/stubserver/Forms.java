// Stand-in for the app's backend, which can't be had: reads the form bodies the app posts
// (url-encoded fields, or multipart/form-data with one file).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)");

	/** Text fields of a request, and its file parts (field name to bytes). */
	static final class Form {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}

		boolean has(String name) {
			return fields.containsKey(name);
		}
	}

	private Forms() {
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Parses a body by its Content-Type: multipart/form-data, else url-encoded. */
	static Form parse(String contentType, byte[] body) {
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = BOUNDARY.matcher(contentType);
			if (m.find()) {
				return multipart(m.group(2) != null ? m.group(2) : m.group(1), body);
			}
		}
		return urlEncoded(new String(body, StandardCharsets.UTF_8));
	}

	static Form urlEncoded(String text) {
		Form form = new Form();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	static Form multipart(String boundary, byte[] body) {
		Form form = new Form();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start < body.length && body[start] == '\r') {
				start++;
			}
			if (start < body.length && body[start] == '\n') {
				start++;
			}
			int end = indexOf(body, next, start);
			if (end < 0) {
				break;
			}
			int split = indexOf(body, headerEnd, start);
			if (split >= 0 && split < end) {
				addPart(form, new String(body, start, split - start, StandardCharsets.UTF_8),
						Arrays.copyOfRange(body, split + headerEnd.length, end));
			}
			pos = end + 2;
		}
		return form;
	}

	private static void addPart(Form form, String headers, byte[] content) {
		String name = null;
		boolean isFile = false;
		Charset charset = StandardCharsets.UTF_8;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				String params = line.substring(line.indexOf(':') + 1);
				Matcher m = NAME.matcher(params);
				if (m.find()) {
					name = m.group(1);
				}
				isFile = FILENAME.matcher(params).find();
			} else if (lower.startsWith("content-type:")) {
				Matcher m = CHARSET.matcher(line);
				if (m.find() && Charset.isSupported(m.group(1))) {
					charset = Charset.forName(m.group(1));
				}
			}
		}
		if (name == null) {
			return;
		}
		if (isFile) {
			form.files.put(name, content);
		} else {
			form.fields.put(name, new String(content, charset));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
