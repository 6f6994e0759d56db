// Stand-in for the Facebook SDK (an outside sign-in and share service): the answer to a graph request.
package com.facebook;

public class GraphResponse {

	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	/**
	 * Returns why the request failed, or null when it succeeded.
	 */
	public FacebookRequestError getError() {
		return error;
	}

}
