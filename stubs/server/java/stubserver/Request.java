// Stands in for the web hosts the app calls (test scope; see StubServer and the README).
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test scope: part of the replacement for the web hosts the app calls (see StubServer).
 * One HTTP request as the server read it.
 */
public final class Request {

	public final String method;
	public final String host;
	/** Path without the query string. */
	public final String path;
	/** Raw query string, "" when there is none. */
	public final String query;
	/** Header names in lower case. */
	public final Map<String, String> headers;
	public final byte[] body;

	Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.query = query;
		this.headers = headers;
		this.body = body;
	}

	/**
	 * The query string and an application/x-www-form-urlencoded body, URL-decoded. A body value
	 * wins over a query value of the same name.
	 */
	public Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(query, params);
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				params.put(name, value);
			}
		}
	}
}
