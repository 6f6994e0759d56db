// Stand-in for the Facebook SDK (an outside sign-in and share service): a failed sign-in or share.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}

}
