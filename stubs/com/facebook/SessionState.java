/* Stand-in for the Facebook Android SDK 3 SessionState: the states the Session stand-in passes through. */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED
}
