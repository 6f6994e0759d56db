// Stands in for the web hosts the app calls (test scope; see StubServer and the README).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test scope: part of the replacement for the web hosts the app calls (see StubServer).
 * One HTTP response; the server adds Content-Length.
 */
public final class Response {

	public int status = 200;
	public String contentType;
	public byte[] body = new byte[0];
	/** Extra headers. */
	public Map<String, String> headers = new LinkedHashMap<String, String>();

	public static Response json(String s) {
		return bytes("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Response text(String s) {
		return bytes("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Response bytes(String contentType, byte[] b) {
		Response response = new Response();
		response.contentType = contentType;
		response.body = b;
		return response;
	}

	public static Response status(int code, String text) {
		Response response = text(text);
		response.status = code;
		return response;
	}
}
