/*
 * Builds the game's start screen: it picks between a fresh-start layout and a resume layout, seeds
 * first-launch settings into a private SQLite table and shared preferences, and wires navigation,
 * rating, sharing and back-press prompts. onCreate chooses the layout from whether the launching
 * intent carried extras, then runs createDatabase only on the fresh-start path. A board size
 * picked from screen density or tablet status is saved as a default setting. The shared
 * preferences hold popup dates and never-show flags that onBackPressed reads to decide which
 * prompt to show. A Facebook session is created or restored in onCreate and tied to the lifecycle
 * in onStart, onStop, onSaveInstanceState and onActivityResult.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.FaceBookUtils;
import com.torreza.snakenladders.util.Utility;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class HomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Static handle to the most recently created instance, assigned in onCreate and passed to the
	 * Utility exit, sharing and feedback dialogs from onBackPressed.
	 */
	public static Activity homescreen_activity;
	/**
	 * Launch extras; non-null means the screen was opened over a game in progress, which selects
	 * the resume layout, skips createDatabase and is forwarded to the Utility dialogs.
	 */
	Bundle b;
	Button new_game, settings, resume;
	LinearLayout newlayout, resumelayout;
	/**
	 * Board size index stored as the default gameBoardNumber setting: 0 for low, medium and high
	 * density phones, 1 for extra-high and for any density the switch does not list, 2 for
	 * tablets.
	 */
	int gameBoardConfig = 1;
	// for facebook
	Session.StatusCallback statusCallback;
	SQLiteDatabase db;
	SharedPreferences dbpreference;
	SharedPreferences.Editor preferenceEditor;
	/**
	 * Read once in onCreate from shared preferences; when true they suppress the matching
	 * back-press prompt.
	 */
	boolean isFbShared, isFeedbackDone;
	ImageView fb, wa, google, rate_app, about_us;
	TextView share_via;
	SharedPreferences gameData;
	boolean isPause = false;
	FaceBookUtils fbutils;
	/**
	 * Static so displayInterstitial can be called without an instance; it is replaced with a newly
	 * loaded ad each time onCreate runs.
	 */
	private static InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		resumelayout = (LinearLayout) findViewById(R.id.resume_layout);
		newlayout = (LinearLayout) findViewById(R.id.new_layout);

		rate_app = (ImageView) findViewById(R.id.rate);
		about_us = (ImageView) findViewById(R.id.about_us);
		resume = (Button) findViewById(R.id.resume);

		// Opened here and closed in onDestroy; createDatabase relies on it being open.
		db = this.openOrCreateDatabase("snakeNladder", MODE_PRIVATE, null);
		homescreen_activity = this;

		b = getIntent().getExtras();
		dbpreference = this.getSharedPreferences("snake_&_ladders",
				Context.MODE_PRIVATE);
		preferenceEditor = dbpreference.edit();

		isFbShared = dbpreference.getBoolean("isFbShared", false);
		isFeedbackDone = dbpreference.getBoolean("isFeedbackDone", false);

		// Extras present means a game is being resumed, so the resume layout's buttons are bound
		// to new_game and settings instead of the fresh-start ones.
		if (b != null) {
			resumelayout.setVisibility(View.VISIBLE);
			newlayout.setVisibility(View.GONE);
			new_game = (Button) findViewById(R.id.resume_new_game);
			settings = (Button) findViewById(R.id.resume_settings);
		} else {
			resumelayout.setVisibility(View.GONE);
			newlayout.setVisibility(View.VISIBLE);
			new_game = (Button) findViewById(R.id.new_game);
			settings = (Button) findViewById(R.id.settings);

			// The board size must be settled before createDatabase runs, because the first-launch
			// insert writes gameBoardConfig into the settings table.
			int density = getResources().getDisplayMetrics().densityDpi;

			if (Utility.isTablet(getApplicationContext())) {
				gameBoardConfig = 2;
			} else {
				switch (density) {

				// for ldpi
				case DisplayMetrics.DENSITY_LOW:
					gameBoardConfig = 0;
					break;

				// for mdpi
				case DisplayMetrics.DENSITY_MEDIUM:
					gameBoardConfig = 0;
					break;

				// for hdpi
				case DisplayMetrics.DENSITY_HIGH:
					gameBoardConfig = 0;
					break;
				// for xhdpi
				case DisplayMetrics.DENSITY_XHIGH:
					gameBoardConfig = 1;
					break;

				}
			}

			// isPause is read only on the fresh-start path; on the resume path it keeps its false
			// default.
			gameData = getApplicationContext().getSharedPreferences(
					"game_data", MODE_PRIVATE);
			isPause = gameData.getBoolean("is_pause", false);

			createDatabase();

		}

		new_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						PlayerSelectionActivity.class);
				startActivity(i);
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						SettingsActivity.class);
				i.putExtra("From", "HomeScreen");
				// The GameResume extra tells SettingsActivity that a game is underway; this screen
				// then finishes instead of remaining on the back stack.
				if (b != null) {
					i.putExtra("GameResume", "GameResume");
				}
				startActivity(i);
				finish();
			}
		});

		rate_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A market: URI opens the store app; if nothing can handle it,
				// ActivityNotFoundException is caught and its text is shown as a toast.
				final Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						AboutUsActivity.class);
				startActivity(i);

			}
		});

		resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the activity beneath, which on the resume path is the game
				// that launched this screen.
				finish();

			}
		});

		// The update dialog appears only when the stored isNewVersionAvailable flag is true; the
		// flag is only read here, never cleared.
		if (dbpreference.getBoolean("isNewVersionAvailable", false)) {
			showUpdateDialog();
		}

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.google_admob_publisher));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);

		fb = (ImageView) findViewById(R.id.fb);
		fb.setOnClickListener(this);

		wa = (ImageView) findViewById(R.id.wa);
		wa.setOnClickListener(this);

		google = (ImageView) findViewById(R.id.google);
		google.setOnClickListener(this);

		share_via = (TextView) findViewById(R.id.share_via);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		share_via.setTypeface(type);

		// for facebook

		fbutils = new FaceBookUtils(this);

		statusCallback = fbutils.new SessionStatusCallback();

		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		// Reuses an existing active session; otherwise restores one from saved state or creates a
		// new one, and opens it for reading only when a cached token was loaded, so no login
		// screen appears at launch.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session
						.restoreSession(this, null, statusCallback,
								savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState()
					.equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		fbutils.printHashKey();

	}

	/**
	 * Seeds defaults on the first launch. Each preference is rewritten with its stored value, or
	 * its default when absent, so existing values survive. The settings table is filled only when
	 * empty, and Utility.isFirstLoad records which case ran.
	 */
	public void createDatabase() {

		// Defaulting both popup dates to eight days ago makes them pass the seven-day check in
		// onBackPressed at once: a date eight days back is earlier than the cut-off seven days
		// back.
		Calendar before_8_days = Calendar.getInstance();
		before_8_days.add(Calendar.DATE, -8);

		preferenceEditor.putLong("last_fb_popup_date", dbpreference.getLong(
				"last_fb_popup_date", before_8_days.getTimeInMillis()));
		preferenceEditor.putLong("last_fd_popup_date", dbpreference.getLong(
				"last_fd_popup_date", before_8_days.getTimeInMillis()));
		preferenceEditor.putString("is_never_show_reminder_fb", dbpreference
				.getString("is_never_show_reminder_fb", "0"));
		preferenceEditor.putString("is_never_show_reminder_fd", dbpreference
				.getString("is_never_show_reminder_fd", "0"));

		preferenceEditor.commit();

		String setting_table = "create table if not exists settings(settings_id INTEGER PRIMARY KEY AUTOINCREMENT,setting_type VARCHAR(10),setting_value VARCHAR(10));";
		db.execSQL(setting_table);
		// A row count of zero is taken as a first launch; any existing row skips all inserts, so
		// defaults are never duplicated on later launches.
		SQLiteStatement statement = db
				.compileStatement("select COUNT(*) from settings ;");

		// first launch: fill in the default settings
		if (statement.simpleQueryForLong() == 0) {

			String isSinglePlayer = "insert into settings (setting_type,setting_value) values ('isSinglePlayer','1');";
			String player1Name = "insert into settings (setting_type,setting_value) values ('player1Name','');";
			String player2Name = "insert into settings (setting_type,setting_value) values ('player2Name','1');";
			String backgroundMusic = "insert into settings (setting_type,setting_value) values ('backgroundMusic','1');";
			String diceSound = "insert into settings (setting_type,setting_value) values ('diceSound','1');";
			String tokenSound = "insert into settings (setting_type,setting_value) values ('tokenSound','1');";
			String diceColor = "insert into settings (setting_type,setting_value) values ('diceColor','red');";
			// Stores the density-based index, so an extra-high density phone gets '1' and a tablet
			// '2'.
			String gameBoardNumber = "insert into settings (setting_type,setting_value) values ('gameBoardNumber','"
					+ String.valueOf(gameBoardConfig) + "');";

			String player1_name = "insert into settings (setting_type,setting_value) values ('player1Name','Player 1');";
			String player2_name = "insert into settings (setting_type,setting_value) values ('player2Name','Android');";
			String player1_image = "insert into settings (setting_type,setting_value) values ('player1Image','');";
			String player2_image = "insert into settings (setting_type,setting_value) values ('player2Image','');";

			db.execSQL(isSinglePlayer);
			db.execSQL(player1Name);
			db.execSQL(player2Name);
			db.execSQL(backgroundMusic);
			db.execSQL(diceColor);
			db.execSQL(diceSound);
			db.execSQL(tokenSound);
			db.execSQL(gameBoardNumber);

			db.execSQL(player1_name);
			db.execSQL(player2_name);
			db.execSQL(player1_image);
			db.execSQL(player2_image);

			// Both players start with the same bundled picture, written to private storage as
			// player1.jpg and player2.jpg at JPEG quality 90; an IOException is printed and the
			// rest of the seeding continues.
			Bitmap p1 = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.player_img);

			Bitmap p2 = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.player_img);

			FileOutputStream outStream1;
			try {
				outStream1 = openFileOutput("player1.jpg", MODE_PRIVATE);

				p1.compress(Bitmap.CompressFormat.JPEG, 90, outStream1);
				outStream1.close();

				outStream1 = openFileOutput("player2.jpg", MODE_PRIVATE);

				p2.compress(Bitmap.CompressFormat.JPEG, 90, outStream1);
				outStream1.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Creates a folder on external storage only when it is absent; mkdirs also creates any
			// missing parent folders.
			File directory = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Snake N Ladders");

			if (!directory.exists()) {
				directory.mkdirs();
			}

			Utility.isFirstLoad = true;
		} else {
			Utility.isFirstLoad = false;
		}
		// Closed on both branches, after the count has been used.
		statement.close();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs the hold and push-out-to-left animations as this screen is left.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	// for dialog to show to the player

	public void showDialog() {

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.snake_dialog);
		dialog.setTitle("SNAKE");

		// Cancelable, so a back press or outside tap may dismiss the dialog before the timer
		// fires.
		dialog.setCancelable(true);
		dialog.show();

		TextView player_name = (TextView) dialog.findViewById(R.id.player_name);
		player_name.setTypeface(type);
		TextView board_text1 = (TextView) dialog.findViewById(R.id.text);
		board_text1.setTypeface(type);
		TextView board_text2 = (TextView) dialog.findViewById(R.id.board_text);
		board_text2.setTypeface(type);
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

		// Removing the pending runnable on any dismissal keeps the delayed callback from running
		// after the dialog has already closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(r);

				Toast.makeText(getApplicationContext(), "Dialog dismissed..",
						Toast.LENGTH_LONG).show();
			}
		});

		// close the dialog automatically after 10 seconds
		handler.postDelayed(r, 10000);

	}

	@Override
	public void onBackPressed() {
		// Each value from 1 to 3 chooses a prompt: 1 always exits, 2 tries the Facebook share
		// prompt and 3 tries the feedback prompt, both falling back to the exit dialog.
		int i = Utility.randInt(1, 3);

		// Cut-off for the once-a-week rule: a prompt is eligible only if it last appeared at or
		// before this moment.
		Calendar last_week_date = Calendar.getInstance();
		last_week_date.add(Calendar.DATE, -7);

		if (i == 1) {

			Utility.showExitDialog(homescreen_activity, b);

		} else if (i == 2) {

			// A missing date defaults to now, which is later than the cut-off, so the prompt stays
			// hidden until a date is stored. The user must also not have opted out and not have
			// shared already.
			if (((dbpreference.getLong("last_fb_popup_date",
					System.currentTimeMillis()) <= last_week_date
					.getTimeInMillis())
					&& (dbpreference.getString("is_never_show_reminder_fb", "0")
							.equals("0")) && !isFbShared)) {

				Utility.showFbSharingDialog(homescreen_activity, b);
			} else {
				Utility.showExitDialog(homescreen_activity, b);
			}
		} else if (i == 3) {

			// Same weekly, opt-out and already-done rule as the Facebook branch, using the
			// feedback keys and isFeedbackDone.
			if (((dbpreference.getLong("last_fd_popup_date",
					System.currentTimeMillis()) <= last_week_date
					.getTimeInMillis())
					&& (dbpreference.getString("is_never_show_reminder_fd", "0")
							.equals("0")) && !isFeedbackDone)) {
				Utility.showFeedbackDialog(homescreen_activity, b);
			} else {
				Utility.showExitDialog(homescreen_activity, b);
			}
		}

	}

	// facebook methods

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the removal in onStop so the session callback is attached only while the
		// screen is visible.
		Session.getActiveSession().addCallback(statusCallback);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Session session = Session.getActiveSession();
		// Saving the session lets onCreate restore it through restoreSession after the activity is
		// recreated.
		Session.saveSession(session, outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the active session so a Facebook login started from this screen
		// can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	public void showUpdateDialog() {

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		final Dialog dialog = new Dialog(this);
		// A transparent window background lets the custom layout's own shape show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.update_dialog_layout);

		TextView heading = (TextView) dialog.findViewById(R.id.warning_heading);
		heading.setTypeface(type);
		heading.setText("Update Available");

		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText("New version of Game is available. Do you want to download it?");

		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
				}

				dialog.dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Not cancelable, so only the yes or no button closes the dialog; yes dismisses it even if
		// the store could not be opened.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Shows the ad only once it has finished loading; interstitial is set in onCreate, so an
	 * instance must have been created before this is called.
	 */
	public static void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onClick(View v) {

		String score = "";

		String message = "Share this fabulous and interesting Snake and Ladder Game from Google Play and enjoy great time !";

		String url = "https://play.google.com/store/apps/details?id=com.torreza.snakenladders";
		// score is empty, so the shared text is the promotional sentence followed directly by the
		// store link.
		message = message + score + url;

		switch (v.getId()) {
		case R.id.fb:

			Session session = Session.getActiveSession();
			// An already open session shares at once; otherwise the user is sent through the
			// Facebook login.
			if (session.isOpened()) {
				fbutils.shareApp();

			} else {
				fbutils.loginToFB(score);

			}

			break;
		case R.id.wa:

			Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
			whatsappIntent.setType("text/plain");
			// Restricting the intent to one package means a missing app raises
			// ActivityNotFoundException instead of opening a chooser; the catch turns that into a
			// toast.
			whatsappIntent.setPackage("com.whatsapp");
			whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
			try {
				startActivity(whatsappIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(),
						"Whatsapp has not been installed.", Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.google:

			Intent gPlusIntent = new Intent(Intent.ACTION_SEND);
			gPlusIntent.setType("text/plain");
			gPlusIntent.setPackage("com.google.android.apps.plus");
			gPlusIntent.putExtra(Intent.EXTRA_TEXT, message);
			try {
				startActivity(gPlusIntent);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(getApplicationContext(),
						"Google Plus has not been installed.", Toast.LENGTH_LONG)
						.show();
			}

			break;
		}

	}
}
