/* Stand-in for the Facebook Android SDK 3 LoggingBehavior. */
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
