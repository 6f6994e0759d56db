// Stand-in for the Facebook SDK (an outside sign-in and share service): the access token of the
// signed-in user. The current token is kept in SharedPreferences, so a sign-in lasts across app
// starts as the real service's does, until logOut or until it expires.
package com.facebook;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A granted sign-in: the token, its permissions and its expiry date.
 */
public final class AccessToken {

	private static final String KEY_TOKEN = "token";
	private static final String KEY_PERMISSIONS = "permissions";
	private static final String KEY_EXPIRES = "expires";

	/** The current token while sdkInitialize has not been called. */
	private static AccessToken current;

	private final String token;
	private final Set<String> permissions;
	private final Date expires;

	/**
	 * @param token			The token text.
	 * @param permissions	The granted permissions.
	 * @param expires		When the token stops being valid.
	 */
	public AccessToken(String token, Collection<String> permissions, Date expires) {
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	/**
	 * Returns the token of the signed-in user, or null when nobody is signed in.
	 */
	public static AccessToken getCurrentAccessToken() {
		SharedPreferences preferences = FacebookSdk.preferences();
		if (preferences == null) {
			return current;
		}
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null) {
			return null;
		}
		String permissions = preferences.getString(KEY_PERMISSIONS, "");
		return new AccessToken(token, permissions.isEmpty() ? Collections.<String>emptySet() : Arrays.asList(permissions.split(",")), new Date(preferences.getLong(KEY_EXPIRES, 0)));
	}

	/**
	 * Replaces the current token (null signs out) and tells the trackers.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = getCurrentAccessToken();
		SharedPreferences preferences = FacebookSdk.preferences();
		if (preferences == null) {
			current = accessToken;
		} else if (accessToken == null) {
			preferences.edit().clear().apply();
		} else {
			preferences.edit()
					.putString(KEY_TOKEN, accessToken.token)
					.putString(KEY_PERMISSIONS, TextUtils.join(",", accessToken.permissions))
					.putLong(KEY_EXPIRES, accessToken.expires.getTime())
					.apply();
		}
		AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}

}
