// Stand-in for the Facebook SDK (an outside sign-in and share service): graph requests answered
// locally. The "me" request answers the fields asked for from the stand-in profile in
// facebook-profile.properties; any other path answers without error. Without a valid token every
// request answers with an error, as the real service would.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GraphRequest {

	private static final String PROFILE = "/facebook-profile.properties";

	/**
	 * Receives the answer to a request.
	 */
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/**
	 * Receives the answer to a "me" request with the profile read from it (null on error).
	 */
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private Bundle parameters;
	private final Callback callback;
	private GraphJSONObjectCallback objectCallback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.parameters = parameters;
		this.callback = callback;
	}

	/**
	 * Makes a request for the signed-in user's profile. Ask for fields with the "fields"
	 * parameter (comma separated); the default is id and name.
	 */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		GraphRequest request = new GraphRequest(accessToken, "me", null, HttpMethod.GET, null);
		request.objectCallback = callback;
		return request;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers the request on the main thread, after the caller's current work.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer();
			}
		});
	}

	private void answer() {
		JSONObject object = null;
		FacebookRequestError error = null;
		if (accessToken == null || accessToken.isExpired()) {
			error = new FacebookRequestError("no valid access token");
		} else if (objectCallback != null) {
			try {
				object = readProfile();
			} catch (IOException | JSONException e) {
				error = new FacebookRequestError("profile unavailable: " + e);
			}
		}
		GraphResponse response = new GraphResponse(error);
		if (objectCallback != null) {
			objectCallback.onCompleted(object, response);
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/**
	 * Reads the stand-in profile's fields that the "fields" parameter asks for.
	 */
	private JSONObject readProfile() throws IOException, JSONException {
		Properties profile = new Properties();
		InputStream in = GraphRequest.class.getResourceAsStream(PROFILE);
		if (in == null) {
			throw new IOException(PROFILE + " not found");
		}
		try {
			profile.load(in);
		} finally {
			in.close();
		}
		String fields = parameters != null && parameters.getString("fields") != null ? parameters.getString("fields") : "id,name";
		JSONObject object = new JSONObject();
		for (String field : fields.split(",")) {
			String value = profile.getProperty(field.trim());
			if (value != null) {
				object.put(field.trim(), value);
			}
		}
		return object;
	}

}
