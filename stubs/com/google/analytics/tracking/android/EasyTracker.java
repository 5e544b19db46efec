/* Stand-in for Google Analytics v3's EasyTracker (an analytics service that can't be had here): it tracks nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		// nothing is sent
	}

	public void activityStop(Activity activity) {
		// nothing is sent
	}
}
