/*
 * Shows the splash layout for splashDelay milliseconds, then a Timer task opens HomeActivity.
 * Meanwhile it records the installed version name in the "snake_&_ladders" shared preferences and
 * starts a background thread. That thread registers for push messaging when no user id is stored,
 * or sends updated user info to the server after a version change. Both version strings are public
 * static fields, set on the main thread before the thread starts.
 */
package com.torreza.snakenladders.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.gcm.CommonUtilities;
import com.torreza.snakenladders.gcm.ServerUtilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/**
	 * Splash duration in milliseconds, used once when the task is scheduled.
	 */
	private long splashDelay = 2000;
	SharedPreferences dbpreference;
	Timer timer;
	SharedPreferences.Editor preferenceEditor;
	public static String currentApplicationVersion = "UNKNOWN";
	public static String lastInstalledApplicationVersion = "UNKNOWN";

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		
		
		// permitAll stops StrictMode from flagging disk or network access on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_splash);

		// Runs once on the Timer's own thread after splashDelay.
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				finish();
				Intent i = new Intent(getApplicationContext(),
						HomeActivity.class);
				startActivity(i);
				finish();
			}
		};

		
		try {
			// If the package lookup fails, the version stays "UNKNOWN".
			currentApplicationVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		dbpreference = getSharedPreferences("snake_&_ladders", MODE_PRIVATE);
		preferenceEditor = dbpreference.edit();

		// Defaults to "0.0" when nothing is stored, so a first launch normally counts as a version
		// change.
		lastInstalledApplicationVersion = dbpreference.getString("app.version",
				"0.0");

		// check last installed version or not

		if (!lastInstalledApplicationVersion.equals(currentApplicationVersion)) {

			// On a version change isUpdated is reset to false, which lets the background thread
			// send updated info; app.version is written in both branches.
			preferenceEditor.putString("app.version", currentApplicationVersion);
			preferenceEditor.commit();

			preferenceEditor.putBoolean("isUpdated", false);
			preferenceEditor.commit();
		} else {
			preferenceEditor.putString("app.version", currentApplicationVersion);
			preferenceEditor.commit();
		}

		timer = new Timer();
		timer.schedule(task, splashDelay);

		// Started after lastInstalledApplicationVersion is read, because the thread compares it
		// with currentApplicationVersion.
		Thread t = new Thread(registerToServer);
		t.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread once the splash is gone.
		timer.cancel();
	}

	/**
	 * This is backgound process for Register to server and send data to server
	 */

	public Runnable registerToServer = new Runnable() {

		@Override
		public void run() {

			// "1" is the default, so a missing user_id triggers a new registration with "add_new".
			// Otherwise an update is sent only if not yet updated, a new version is flagged, and
			// the version changed on this launch.
			final String USER_ID = dbpreference.getString("user_id", "1");

			if (USER_ID.equals("1")) {

				CommonUtilities.SENDER_ID = "YOUR_GCM_SENDER_ID";
				CommonUtilities.URL = "https://mapps.vendor.example/users/";
				CommonUtilities cUtils = new CommonUtilities();
				cUtils.registerToGCM(getApplicationContext(), "add_new");
			} else if (!dbpreference.getBoolean("isUpdated", false)
					&& dbpreference.getBoolean("isNewVersionAvailable", false)
					&& !(lastInstalledApplicationVersion
							.equals(currentApplicationVersion))) {

				// send updated user information to the server
				CommonUtilities cUtils = new CommonUtilities();
				CommonUtilities.SENDER_ID = "YOUR_GCM_SENDER_ID";
				CommonUtilities.URL = "https://mapps.vendor.example/users/";

				Map<String, String> params = cUtils.getUserInfo(
						getApplicationContext(),
						dbpreference.getString("regId", ""));
				String xml = cUtils.generateXML(params, cUtils.param_key);

				ServerUtilities sUtils = new ServerUtilities(
						getApplicationContext());
				sUtils.register(getApplicationContext(), xml, "update");
			}
		}

	};

	/**
	 * Back is ignored so the timer's navigation is the only way out of the splash.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

		// nothing

	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate at debug level; lookup or digest
	 * failures are silently ignored.
	 */
	public void printHashKey() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("TEMPTAGHASH KEY:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}
}
