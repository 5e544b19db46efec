/*
 * Stand-in for the Facebook Android SDK 3 Request (the sharing service can't be had here): a
 * status update completes at once when its session is open and fails otherwise.
 */
package com.facebook;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final Callback callback;

	private Request(Session session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		FacebookRequestError error = session != null && session.isOpened() ? null
				: new FacebookRequestError();
		callback.onCompleted(new Response(error));
	}
}
