// Stand-in for the Facebook SDK (an outside sign-in and share service): a successful sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

}
