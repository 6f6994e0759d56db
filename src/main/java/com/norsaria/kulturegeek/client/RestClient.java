package com.norsaria.kulturegeek.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls for the web services, to be run off the main thread. GET takes the
 * parameters in the url; POST sends a form body built from "key=value" strings, each split at its
 * first '=' and URL-encoded. A network error, an HTTP error status or an answer that is not the
 * expected JSON gives null ("" for the plain text post).
 */
public class RestClient {

	private static final int TIMEOUT = 20000;

	private RestClient() {

	}

	/**
	 * GET whose answer is a JSON array, or null on failure.
	 */
	public static JSONArray connectGet(String url) {
		String body = send(url, null);
		if (body == null) {
			return null;
		}
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET whose answer is a JSON object, or null on failure.
	 */
	public static JSONObject connectGetJSONObject(String url) {
		return toJSONObject(send(url, null));
	}

	/**
	 * POST of the "key=value" params; returns the answer's text, never null: "" on failure.
	 */
	public static String stringConnectPost(String url, String[] params) {
		String body = post(url, params);
		return (body != null) ? body : "";
	}

	/**
	 * POST of the "key=value" params whose answer is a JSON object, or null on failure.
	 */
	public static JSONObject connectPostJSONObject(String url, String[] params) {
		return toJSONObject(post(url, params));
	}

	/**
	 * The answer as a JSON object, or null when there is none or it is not one.
	 */
	private static JSONObject toJSONObject(String body) {
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String post(String url, String[] params) {
		try {
			return send(url, encodeParams(params).getBytes(StandardCharsets.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET when form is null, else POST of the URL-encoded form; the answer's text or null.
	 */
	private static String send(String url, byte[] form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (form != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream output = connection.getOutputStream();
				try {
					output.write(form);
				} finally {
					output.close();
				}
			}
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * "a=b c", "d=e=f" gives "a=b+c&d=e%3Df". An entry without '=' is sent as a key with an empty
	 * value.
	 */
	private static String encodeParams(String[] params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String param : params) {
				int equal = param.indexOf('=');
				String key = (equal >= 0) ? param.substring(0, equal) : param;
				String value = (equal >= 0) ? param.substring(equal + 1) : "";
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return form.toString();
	}

	/**
	 * The answer's text in UTF-8, or null for an HTTP error status.
	 */
	private static String readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status >= 400) {
			return null;
		}
		InputStream input = connection.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			input.close();
		}
	}
}
