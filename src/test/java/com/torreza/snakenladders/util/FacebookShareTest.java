/*
 * Robolectric tests for Facebook sharing from home. The Session shown here opens at once in
 * openForRead and keeps a token flag in its own preferences. Request succeeds only while its
 * session is open. This lets the tests read the outcome from the "isFbShared" preference.
 */
package com.torreza.snakenladders.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.ui.HomeActivity;
import com.torreza.snakenladders.ui.HomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	SharedPreferences preferences;

	@Before
	public void newInstall() {
		// activeSession is a static field, so it is cleared to keep one test's session out of the
		// next.
		Session.setActiveSession(null);
		StartGame.installOnDevice();
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("snake_&_ladders", Context.MODE_PRIVATE);
	}

	@Test
	public void theFbIconLogsInThenSharesAndTheReminderStops() {
		Activity home = Robolectric.setupActivity(HomeActivity.class);
		// Home is expected to log under the tag "KeyHash:" when it starts.
		assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
		home.findViewById(R.id.fb).performClick();
		// One click both logs in and posts, and a successful post sets isFbShared.
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(preferences.getBoolean("isFbShared", false));
		// Once shared, the share reminder is not offered again.
		assertNull(HomeTest.backUntil(Robolectric.setupActivity(HomeActivity.class), R.id.share));

		// with the session open a share posts at once
		preferences.edit().putBoolean("isFbShared", false).commit();
		home.findViewById(R.id.fb).performClick();
		assertTrue(preferences.getBoolean("isFbShared", false));

		// a later start opens the session from its token, and posts nothing by itself
		Session.setActiveSession(null);
		preferences.edit().putBoolean("isFbShared", false).commit();
		Robolectric.setupActivity(HomeActivity.class);
		// The token flag saved by the first openForRead makes a new Session start as
		// CREATED_TOKEN_LOADED, and the activity is expected to open it.
		assertTrue(Session.getActiveSession().isOpened());
		assertFalse(preferences.getBoolean("isFbShared", false));
	}

	@Test
	public void theShareRemindersShareButtonShares() {
		Activity home = Robolectric.setupActivity(HomeActivity.class);
		// The reminder's share button posts through the same session path, then home finishes.
		HomeTest.backUntil(home, R.id.share).findViewById(R.id.share).performClick();
		assertTrue(preferences.getBoolean("isFbShared", false));
		assertTrue(home.isFinishing());
	}
}
