// Stand-in for the Facebook SDK (an outside sign-in and share service): why a graph request failed.
package com.facebook;

public final class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}

}
