/*
 * Robolectric tests for the home screen. Before each test, StartGame.installOnDevice runs and a
 * fresh HomeActivity is built. The tests then check what the screen leaves behind: settings read
 * through Utility.getSettingValue, the two player photo files, and reminder keys in the
 * "snake_&_ladders" preferences. They also check the activities, toasts and dialogs that its
 * buttons and the back key produce. FacebookShareTest also uses backUntil, which expects each back
 * press to show a dialog that ShadowDialog.getLatestDialog returns.
 */
package com.torreza.snakenladders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Both fields are set again before every test, so no test sees another test's activity.
	 */
	HomeActivity home;
	SharedPreferences preferences;

	@Before
	public void openHome() {
		// Runs before the activity is built, so onCreate sees the state StartGame sets up for a
		// new install.
		StartGame.installOnDevice();
		home = Robolectric.setupActivity(HomeActivity.class);
		// The name must be the file the activity writes its reminder keys to, or the preference
		// assertions below read an empty file.
		preferences = home.getSharedPreferences("snake_&_ladders", Context.MODE_PRIVATE);
	}

	/** Presses back until the dialog holding viewId shows, or gives up after many presses. */
	public static Dialog backUntil(Activity home, int viewId) {
		// Each press should show the newest dialog. One that lacks viewId is dismissed so the next
		// press can bring up another. The null returned after 60 presses is what the reminder test
		// reads as "that dialog never came".
		for (int press = 0; press < 60; press++) {
			home.onBackPressed();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog.findViewById(viewId) != null) {
				return dialog;
			}
			dialog.dismiss();
		}
		return null;
	}

	@Test
	public void theFirstLaunchStoresDefaultsThatALaterLaunchKeeps() {
		// openHome's launch was the first after install, so the defaults and both photo files must
		// already exist.
		assertTrue(Utility.isFirstLoad);
		assertEquals("Player 1", Utility.getSettingValue(home).get("player1Name"));
		assertTrue(home.getFileStreamPath("player1.jpg").length() > 0);
		assertTrue(home.getFileStreamPath("player2.jpg").length() > 0);
		// A setting is changed behind the activity's back, to prove that a second launch keeps it
		// instead of rewriting the defaults.
		home.db.execSQL("update settings set setting_value='white' where setting_type='diceColor'");

		Robolectric.setupActivity(HomeActivity.class);
		assertFalse(Utility.isFirstLoad);
		assertEquals("white", Utility.getSettingValue(home).get("diceColor"));
	}

	@Test
	public void theHomeButtonsOpenTheirScreensOrSayWhatIsMissing() throws Exception {
		home.findViewById(R.id.new_game).performClick();
		assertEquals(PlayerSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.about_us).performClick();
		Activity about = StartGame.launch(shadowOf(home).getNextStartedActivity());
		assertEquals(AboutUsActivity.class, about.getClass());
		about.onBackPressed();
		assertTrue(about.isFinishing());

		// With checkActivities on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves. That is how the missing-app toasts below are reached, and the rate
		// toast carries the exception's text.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.findViewById(R.id.wa).performClick();
		assertEquals("Whatsapp has not been installed.", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.google).performClick();
		assertEquals("Google Plus has not been installed.", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.rate).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));

		home.findViewById(R.id.settings).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		// Settings learns it was opened from home through "From", and gets no "GameResume" extra.
		assertEquals("HomeScreen", settings.getStringExtra("From"));
		assertNull(settings.getStringExtra("GameResume"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aNewVersionShowsTheUpdateDialog() {
		// The flag is committed before the new activity is built, because the update dialog is
		// expected from onCreate.
		preferences.edit().putBoolean("isNewVersionAvailable", true).commit();
		home = Robolectric.setupActivity(HomeActivity.class);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("Update Available", ((android.widget.TextView) update.findViewById(R.id.warning_heading)).getText().toString());
		update.findViewById(R.id.yes).performClick();
		// Yes opens the store page for this package and closes the dialog.
		assertEquals("market://details?id=com.torreza.snakenladders",
				shadowOf(home).getNextStartedActivity().getData().toString());
		assertFalse(update.isShowing());
	}

	@Test
	public void theExitDialogsYesClosesHome() {
		// Reminder dialogs may come first, and backUntil dismisses them until the exit dialog with
		// its yes button shows.
		Dialog exit = backUntil(home, R.id.yes);
		exit.findViewById(R.id.yes).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void theRemindersFollowTheirStoredChoices() {
		Dialog share = backUntil(home, R.id.share);
		share.findViewById(R.id.later).performClick();
		// Later stores the current time in milliseconds; the check allows 60000 ms (one minute) of
		// slack.
		assertTrue(preferences.getLong("last_fb_popup_date", 0) > System.currentTimeMillis() - 60000);
		assertTrue(home.isFinishing());

		// The feedback reminder is found by its now button. Never stores "1", which later launches
		// read.
		Dialog feedback = backUntil(Robolectric.setupActivity(HomeActivity.class), R.id.now);
		feedback.findViewById(R.id.never).performClick();
		assertEquals("1", preferences.getString("is_never_show_reminder_fd", "0"));

		// shown a minute ago, or never again: only the exit dialog is left
		home = Robolectric.setupActivity(HomeActivity.class);
		assertNull(backUntil(home, R.id.share));
		assertNull(backUntil(home, R.id.now));

		// a week past and not shared, the share reminder is back; once shared, it is not
		preferences.edit().putLong("last_fb_popup_date", 0).commit();
		assertNotNull(backUntil(Robolectric.setupActivity(HomeActivity.class), R.id.share));
		preferences.edit().putBoolean("isFbShared", true).commit();
		assertNull(backUntil(Robolectric.setupActivity(HomeActivity.class), R.id.share));

		// rating now stores the feedback as done
		preferences.edit().putString("is_never_show_reminder_fd", "0").putLong("last_fd_popup_date", 0).commit();
		home = Robolectric.setupActivity(HomeActivity.class);
		// Rating now must set isFeedbackDone, which keeps the feedback reminder away even though
		// its date was reset to 0.
		backUntil(home, R.id.now).findViewById(R.id.now).performClick();
		assertTrue(preferences.getBoolean("isFeedbackDone", false));
		assertNull(backUntil(Robolectric.setupActivity(HomeActivity.class), R.id.now));
	}
}
