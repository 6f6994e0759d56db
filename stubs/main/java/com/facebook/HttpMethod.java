// Stand-in for the Facebook SDK (an outside sign-in and share service): method of a graph request.
package com.facebook;

public enum HttpMethod {
	GET
}
