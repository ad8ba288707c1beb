package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the proxy receives it: host and path of the absolute URL, the parameters of the
 * query, of a form body or of a multipart body (with its files), and the reply.
 */
public class Req {

	/** A file sent in a multipart body. */
	public static class Upload {
		public String fileName;
		public byte[] data;
	}

	public final String method;
	public final String host;
	public final String path;
	public final Map<String, Upload> files = new HashMap<String, Upload>();
	private final Map<String, List<String>> params = new HashMap<String, List<String>>();
	private final HttpExchange exchange;
	private final Store store;

	Req(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = exchange.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.replaceAll(":\\d+$", "");
		}
		host = h;
		path = uri.getPath();
		parseForm(uri.getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The first value of a parameter, "" when absent. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	/** All values of a repeated parameter (e.g. pic[]). */
	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? new ArrayList<String>() : values;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * The user named by the X-API-USERID / X-API-TOKEN headers, when the token is the one his last
	 * login gave; otherwise answers errno 401 and gives null.
	 */
	public Store.User signedIn() throws IOException {
		Store.User user = store.users.get(String.valueOf(header("X-API-USERID")));
		if (user != null && user.token != null && user.token.equals(header("X-API-TOKEN"))) {
			return user;
		}
		reply(Json.of("errno", 401, "content", "登录已失效，请重新登录"));
		return null;
	}

	/** Answers a JSON value (a map from {@link Json#of}). */
	public void reply(Object json) throws IOException {
		reply(200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
	}

	public void reply(int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void notFound() throws IOException {
		reply(404, "text/plain", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
	}

	private void add(String name, String value) {
		List<String> values = params.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(name, values);
		}
		values.add(value);
	}

	private void parseForm(String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Splits a multipart body on its boundary; parts with a filename become files. */
	private void parseMultipart(byte[] body, String boundary) {
		// ISO-8859-1 maps every byte to one char, so offsets in the text are offsets in the bytes.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int partStart = start + delimiter.length();
			if (text.startsWith("--", partStart)) {
				break;
			}
			int headerEnd = text.indexOf("\r\n\r\n", partStart);
			int next = text.indexOf("\r\n" + delimiter, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(text.substring(partStart, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			byte[] data = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				Upload upload = new Upload();
				upload.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				upload.data = data;
				files.put(name, upload);
			} else {
				add(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
