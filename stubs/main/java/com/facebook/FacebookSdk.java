// Stand-in for the Facebook SDK (an outside sign-in and share service): only the members this app
// calls, written from the app's callers. No network: logins sign in as the profile in
// facebook-profile.properties, and the sign-in is kept in the app's SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context the sign-in state is kept with.
 */
public final class FacebookSdk {

	private static final String PREFERENCES = "facebook_sign_in";

	private static Context applicationContext;

	private FacebookSdk() {
	}

	/**
	 * Must be called once, from the application's onCreate, before any other call.
	 */
	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	/**
	 * The preferences the current access token is kept in, or null before sdkInitialize.
	 */
	static synchronized SharedPreferences preferences() {
		return applicationContext == null ? null : applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

}
