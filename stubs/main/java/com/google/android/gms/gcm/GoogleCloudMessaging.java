/*
 * Stand-in for the push token service (Google Cloud Messaging) that the app would get from Google
 * Play services: it only hands out a token for this install. The token is made once and kept in
 * the app's own SharedPreferences, so it stays the same until the app's data is cleared. No
 * message is ever sent from here; pushes reach the app's receiver as broadcasts.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS_NAME = "gcm_stand_in";
	private static final String KEY_TOKEN = "token";

	private static GoogleCloudMessaging instance = null;

	private Context context;

	private GoogleCloudMessaging() {

	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Returns the token of this install for the given sender. Blocking, as the real service is:
	 * call it off the main thread.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
