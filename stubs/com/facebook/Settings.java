/* Stand-in for the Facebook Android SDK 3 Settings: keeps the logging behaviours asked for. */
package com.facebook;

import java.util.EnumSet;

public final class Settings {

	private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}
