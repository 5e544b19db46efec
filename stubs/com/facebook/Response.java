/* Stand-in for the Facebook Android SDK 3 Response: the outcome of a Request stand-in. */
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
