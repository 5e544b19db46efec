/*
 * Runs the snakes-and-ladders game screen. onCreate loads stored settings through
 * Utility.getSettingValue and sets up the player names and photos, the background music, the sound
 * toggle and a MyDiceRenderer placed into dice_layout. The sound toggle writes its choice back to
 * the "settings" table. Dice and board read the turn, coin and sound state through public static
 * fields. Other classes drive the dice through the static androidturn and moveDiceToPosition. The
 * board's tile order survives a configuration change through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance. onDestroy releases the sounds, timer, database and music.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;

/**
 * Game screen. Turn, coin and sound state live in static fields so the dice renderer and board can
 * reach them; onDestroy resets them for the next game, but not on a configuration change.
 */
public class GameBoardActivity extends Activity {

	/**
	 * Static so the static androidturn and moveDiceToPosition can reach it; each onCreate replaces
	 * it with a new renderer for the current board.
	 */
	static MyDiceRenderer diceView;
	static Random rng = new Random();
	private GameBoardView gameBoard;
	public static ImageView coin1, coin2, p1_turn_indicator,
			p2_turn_indicator;
	public static TextView rolled_count, turn;
	public static boolean coin1_isFirstMove = true,
			coin2_isFirstMove = true;
	public static int coin1_last_pos = 0, coin2_last_pos = 0;
	public static int player = 1;
	/**
	 * Flags hold "1" for on; any other value counts as off, and every check uses equals, so each
	 * must be set before use.
	 */
	public static String dice_color, isEnableBackgroundSound,
			isEnableDiceSound, isEnableTokenSound, isSinglePlayer;
	Button setting, volume;
	public static Activity game_activity;
	
	int steps;
	int counter = 0;
	ImageView player1, player2;
	TextView player1name, player2name;
	SoundPool dice_sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	Timer timer = new Timer();
	boolean rolling = false;
	Bundle extras;
	MediaPlayer background_music;
	int sound_id;
	/**
	 * Set true when leaving for settings or home, cleared again in onResume.
	 */
	boolean isGamePaused = false; 

	Handler handler;
	int coinsize;
	int frame_rate;
	
	HashMap<String, String> settingsValue;
	
	SQLiteDatabase db;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_game_board);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Stays open for the activity's life so the volume toggle can write settings; closed in
		// onDestroy.
		db = this.openOrCreateDatabase("snakeNladder", MODE_PRIVATE, null);
		game_activity = this;
		settingsValue = Utility.getSettingValue(game_activity);
		// parseInt throws if the stored gameBoardNumber is missing or not a number.
		Utility.gameBoardImageNo = Integer.parseInt(settingsValue
				.get("gameBoardNumber"));
		isEnableBackgroundSound = settingsValue.get("backgroundMusic");
		isEnableDiceSound = settingsValue.get("diceSound");
		isEnableTokenSound = settingsValue.get("tokenSound");
		isSinglePlayer = settingsValue.get("isSinglePlayer");
		dice_color = settingsValue.get("diceColor");

		gameBoard = (GameBoardView) findViewById(R.id.gameboard);

		coinsize = gameBoard.getWidth();
		
		extras = getIntent().getExtras();
		player1 = (ImageView) findViewById(R.id.player1);
		player2 = (ImageView) findViewById(R.id.player2);
		
		p1_turn_indicator = (ImageView) findViewById(R.id.fplayer_die);
		p2_turn_indicator = (ImageView) findViewById(R.id.splayer_die);
		player1name = (TextView) findViewById(R.id.player1name);
		player1name.setText(extras.getString("player1"));
		player2name = (TextView) findViewById(R.id.player2name);
		player2name.setText(extras.getString("player2"));
		setting = (Button) findViewById(R.id.setting);
		volume = (Button) findViewById(R.id.sound);
		coin1 = (ImageView) findViewById(R.id.coin1);
		coin2 = (ImageView) findViewById(R.id.coin2);
		// Created even when music is off, so the volume toggle can start it later without
		// recreating it.
		background_music = MediaPlayer.create(this, R.raw.mazy_jungle_short);
		if(isEnableBackgroundSound.equals("1"))
		{
		background_music.setLooping(true);
		background_music.setVolume(100, 100);
		background_music.start();
		}
		// The mute icon shows only when all three sound flags are off; any single one on shows the
		// normal icon.
		if (!isEnableBackgroundSound.equals("1")
				&& !isEnableDiceSound.equals("1")
				&& !isEnableTokenSound.equals("1"))
			volume.setBackgroundResource(R.drawable.volume_mute);
		else
			volume.setBackgroundResource(R.drawable.volume);

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		rolled_count = (TextView) findViewById(R.id.rolled_count);
		rolled_count.setText("ROLLED : 0");
		rolled_count.setTypeface(type);

		turn = (TextView) findViewById(R.id.turn);
		turn.setText("TURN : " + extras.getString("player1"));
		turn.setTypeface(type);

		// Non-null only when a previous instance returned its tile order during a configuration
		// change; on a first launch the board keeps its own order.
		LinkedList<Integer> tileOrder = (LinkedList<Integer>) getLastNonConfigurationInstance();
		if (tileOrder != null) {
			gameBoard.setTileOrder(tileOrder);
		}
		// Built after the tile order is restored, so the renderer starts with the board's final
		// layout.
		diceView = new MyDiceRenderer(this, gameBoard, dice_color,
				isEnableDiceSound, isSinglePlayer);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.dice_layout);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout.addView(diceView, 0, layoutParams);
		File filePath1 = getFileStreamPath("player1.jpg");
		Drawable background1 = new BitmapDrawable(getResources(),
				Utility.decodeFile(filePath1));
		player1.setBackgroundDrawable(background1);
		
		// In single-player mode the second player is shown as "Android" with a stock image;
		// otherwise the photo stored as player2.jpg is used.
		if (settingsValue.get("isSinglePlayer").equals("1")) {
			player2.setBackgroundResource(R.drawable.player_img);
			player2name.setText("Android");
		} else {
			File filePath2 = getFileStreamPath("player2.jpg");
			Drawable background2 = new BitmapDrawable(getResources(),
					Utility.decodeFile(filePath2));
			player2.setBackgroundDrawable(background2);
			player2name.setText(extras.getString("player2"));
		}
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// onResume clears this flag again and pushes the current static sound flags into
				// the dice and board.
				isGamePaused = true;
				Intent i = new Intent(GameBoardActivity.this,
						SettingsActivity.class);
				i.putExtra("From", "GameBoard");
				startActivity(i);
				
			}
		});

		volume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// If any of the three sounds is on, one tap turns all three off; only when all are
				// off does a tap turn all on. For example, music on with dice and token off gives
				// a full mute. The renderer and board hold their own copies, so both are updated
				// too.
				if (isEnableBackgroundSound.equals("1")
						|| isEnableDiceSound.equals("1")
						|| isEnableTokenSound.equals("1")) {
					volume.setBackgroundResource(R.drawable.volume_mute);
					isEnableBackgroundSound = "0";
					isEnableDiceSound = "0";
					isEnableTokenSound = "0";
					diceView.isEnableDiceSound = "0";
					gameBoard.isEnableTokenSound = "0";
					gameBoard.isEnableBkgSound = "0";
					background_music.pause();
					
					String bkg_sound_query = "update settings SET setting_value='0' where setting_type='backgroundMusic';";
					String token_sound_query = "update settings SET setting_value='0' where setting_type='tokenSound';";
					String dice_sound_query = "update settings SET setting_value='0' where setting_type='diceSound';";
					// Each flag is written to the settings table so the next
					// Utility.getSettingValue sees the change.
					db.execSQL(dice_sound_query);
					db.execSQL(bkg_sound_query);
					db.execSQL(token_sound_query);
				} else {
					volume.setBackgroundResource(R.drawable.volume);
					isEnableBackgroundSound = "1";
					isEnableDiceSound = "1";
					isEnableTokenSound = "1";
					diceView.isEnableDiceSound = "1";
					gameBoard.isEnableTokenSound = "1";
					gameBoard.isEnableBkgSound = "1";
					background_music.setLooping(true);
					background_music.setVolume(100, 100);
					background_music.start();
					String bkg_sound_query = "update settings SET setting_value='1' where setting_type='backgroundMusic';";
					String token_sound_query = "update settings SET setting_value='1' where setting_type='tokenSound';";
					String dice_sound_query = "update settings SET setting_value='1' where setting_type='diceSound';";
					db.execSQL(dice_sound_query);
					db.execSQL(bkg_sound_query);
					db.execSQL(token_sound_query);
				}
				
			}
		});
		
		handleAdView();
	}

	@Override
	protected void onPause() {
		
		Log.d("Pause", "Pause");
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		
		// Pauses the music only when enabled, matching the start conditions in onCreate and
		// onResume.
		if(isEnableBackgroundSound.equals("1"))
			background_music.pause();
		
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		Log.d("Resume", "Resume");
		isGamePaused = false;
		if(isEnableBackgroundSound.equals("1"))
		{
			background_music.setLooping(true);
			background_music.setVolume(100, 100);
			background_music.start();
		}
		// The renderer and board keep their own copies of the flags, so a change made elsewhere
		// during the pause only takes effect once it is copied here.
		if (isEnableDiceSound.equals("1"))
			diceView.isEnableDiceSound = "1";
		else
			diceView.isEnableDiceSound = "0";

		if (isEnableTokenSound.equals("1"))
			gameBoard.isEnableTokenSound = "1";
		else
			gameBoard.isEnableTokenSound = "0";

		if (!isEnableBackgroundSound.equals("1")
				&& !isEnableDiceSound.equals("1")
				&& !isEnableTokenSound.equals("1"))
			volume.setBackgroundResource(R.drawable.volume_mute);
		else
			volume.setBackgroundResource(R.drawable.volume);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		Log.d("Destroy", "Destroy");
		// These resources belong to this instance and are freed on every destroy, including
		// configuration changes.
		dice_sound.pause(sound_id);
		dice_sound.release();
		gameBoard.token_sound.release();
		timer.cancel();
		db.close();
		// Static state outlives this instance, so it is reset here when the game ends: positions
		// back to 0, player 1 to move, both coins on their first move. A configuration change,
		// such as a rotation, keeps the running game (Android 3.0 and higher can tell).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isChangingConfigurations()) {
			coin1_last_pos = 0;
			coin2_last_pos = 0;
			player = 1;
			coin1_isFirstMove = true;
			coin2_isFirstMove = true;
			MyDiceRenderer.isAndroidturn = false;
		}
		// Set outside the reset block so an automatic turn can start in the next instance even if
		// one was in progress.
		Utility.isProcessCompleted = true;
		
		// stop is called only when music was enabled, but release always runs because the player
		// is always created.
		if(isEnableBackgroundSound.equals("1"))
			background_music.stop();
		background_music.release();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return gameBoard.getTileOrder();
	}

	/**
	 * Utility.isProcessCompleted works as a latch: this clears it, so later calls do nothing until
	 * other code sets it true again. The roll is nextInt(4) + 1, giving 1 to 4; for example a draw
	 * of 3 passes k = 4 to resetValues.
	 */
	public static void androidturn() {
		
		if(Utility.isProcessCompleted){
			Utility.isProcessCompleted = false;
			int k = rng.nextInt(4) + 1;
			diceView.resetValues(k);
		}
	}

	/**
	 * Static entry point that forwards to the renderer of the most recently created screen.
	 */
	public static void moveDiceToPosition() {
		diceView.moveDiceToPosition();
	}

	@Override
	public void onBackPressed() {
		isGamePaused = true;
		Intent intent = new Intent(this,HomeActivity.class);
		intent.putExtra("GameResume", "GameResume");
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is paired with onStop so each visible period is reported.
		EasyTracker.getInstance(this).activityStart(this);	//Initialize GA
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);	//Stop GA
	}
	
	/**
	 * The banner stays hidden until onAdLoaded makes it visible, so a failed load leaves no empty
	 * space and only logs the reason from Utility.getErrorReason.
	 */
	public void handleAdView() {
		
		String TEST_DEVICE_ID = "INSERT_YOUR_TEST_DEVICE_ID_HERE";
		final AdView adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()

		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// Simulator
				.addTestDevice(TEST_DEVICE_ID).build();
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.d("AdMob Tag", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "onAdFailedToLoad: " + Utility.getErrorReason(errorCode);
				Log.d("AdMob Tag", message);
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("AdMob Tag", "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				Log.d("AdMob Tag", "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				Log.d("AdMob Tag", "onAdLoaded");

				adView.setVisibility(View.VISIBLE);
			}
		});

	}

	
}
