/*
 * Shows and edits the game settings: background, dice and token sound switches, a volume button
 * that mirrors the background sound, a red or white dice colour, and a way into the board chooser.
 * onCreate loads the stored values through Utility.getSettingValue and sets the widgets before
 * attaching any change listeners. Sound changes are written at once to the settings table of the
 * private "snakeNladder" database and copied into GameBoardActivity's static flags. Board number
 * and dice colour are written only on the way out. Leaving depends on the "From" and "GameResume"
 * extras: if a game is open or resumable and the board or colour changed, a warning dialog decides
 * between saving and restarting or discarding.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class SettingsActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	LinearLayout game_board, dice_color, sound_setting;
	ImageView[] boards = new ImageView[6];
	SwitchButton bkg_sound, dice_sound, token_sound;
	Button back, volume;
	/**
	 * Each sound flag holds "1" (enabled) or "0" as stored in the settings table; its SwitchButton
	 * shows the inverse, so a checked switch means "0".
	 */
	String isBkgSound = "1";
	// 1 for enable Custom backgound music
	String isDiceSound = "1";
	// 1 for enable Custom Dice sound
	String isTokenSound = "1";
	// 1 for enable Custom Token sound
	String DICE_COLOR = "red";
	/**
	 * Value of the "From" extra, compared with "GameBoard" on every exit path, so this screen must
	 * be started with that extra.
	 */
	String from;
	SQLiteDatabase db;
	TextView bkg_sound_text, dice_sound_text, token_sound_text;
	RadioGroup dice_color_radio;
	RadioButton red_radio, white_radio;
	String dicecolor;
	/**
	 * Board number held in Utility when this screen opened, restored if the warning dialog is
	 * cancelled.
	 */
	int previous_board_number;
	HashMap<String, String> settingValue;
	/**
	 * True while the selected radio differs from previous_dice_color; together with
	 * Utility.isBoardChanged it decides whether leaving shows the warning.
	 */
	boolean isDiceColorChanged = false;
	String previous_dice_color, player1, player2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Opened here and closed in onDestroy; every execSQL in this class runs on this handle.
		db = openOrCreateDatabase("snakeNladder",
				MODE_PRIVATE, null);
		// Cleared on entry so the flag reflects only board changes made during this visit; this
		// class reads it but never sets it.
		Utility.isBoardChanged = false;
		// Captured before gameBoardImageNo is overwritten with the stored board number below, so
		// cancelling restores the in-memory value from entry.
		previous_board_number = Utility.gameBoardImageNo;
		
		from = getIntent().getStringExtra("From");
		// parseInt below throws NumberFormatException if the stored gameBoardNumber is not a plain
		// integer.
		settingValue = Utility.getSettingValue(SettingsActivity.this);
		isBkgSound = settingValue.get("backgroundMusic");
		isDiceSound = settingValue.get("diceSound");
		isTokenSound = settingValue.get("tokenSound");
		Utility.gameBoardImageNo = Integer
				.parseInt(settingValue.get("gameBoardNumber"));
		DICE_COLOR = settingValue.get("diceColor");
		previous_dice_color = settingValue.get("diceColor");
		// start from the stored colour so an unchanged setting is saved back as is
		dicecolor = DICE_COLOR;
		player1 = settingValue.get("player1Name");
		player2 = settingValue.get("player2Name");
		dice_color = (LinearLayout) findViewById(R.id.dice_color);
		sound_setting = (LinearLayout) findViewById(R.id.sound_setting_child_layout);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		bkg_sound_text = (TextView) findViewById(R.id.bkgsound_text);
		bkg_sound_text.setTypeface(type);

		token_sound_text = (TextView) findViewById(R.id.token_sound_text);
		token_sound_text.setTypeface(type);

		dice_sound_text = (TextView) findViewById(R.id.dice_sound_text);
		dice_sound_text.setTypeface(type);
		game_board = (LinearLayout) findViewById(R.id.change_game_board);
		game_board.setOnClickListener(this);
		bkg_sound = (SwitchButton) findViewById(R.id.bkg_sound);
		dice_sound = (SwitchButton) findViewById(R.id.dice_sound);
		token_sound = (SwitchButton) findViewById(R.id.token_sound);
		back = (Button) findViewById(R.id.back);
		volume = (Button) findViewById(R.id.volume);
		dice_color_radio = (RadioGroup) findViewById(R.id.dice_color_radio);
		red_radio = (RadioButton) findViewById(R.id.red);
		white_radio = (RadioButton) findViewById(R.id.white);
		back.setOnClickListener(this);
		volume.setOnClickListener(this);
		// Stored "1" gives an unchecked switch and the normal volume icon; any other value, e.g.
		// "0", gives a checked switch and the mute icon.
		if (isBkgSound.equals("1")) {

			bkg_sound.setChecked(false);
			volume.setBackgroundResource(R.drawable.volume);
		} else {

			bkg_sound.setChecked(true);
			volume.setBackgroundResource(R.drawable.volume_mute);
		}

		if (isDiceSound.equals("1")) {
			dice_sound.setChecked(false);
		} else {

			dice_sound.setChecked(true);
		}

		if (isTokenSound.equals("1")) {
			token_sound.setChecked(false);
		} else {

			token_sound.setChecked(true);
		}
		// Any stored colour other than "red" selects the white radio.
		if (DICE_COLOR.equals("red")) {
			red_radio.setChecked(true);

		} else {
			white_radio.setChecked(true);
		}
		// Listeners are attached only now, so setting the initial state above does not reach
		// onCheckedChanged or its database writes.
		bkg_sound.setOnCheckedChangeListener(this);
		dice_sound.setOnCheckedChangeListener(this);
		token_sound.setOnCheckedChangeListener(this);
		red_radio.setOnCheckedChangeListener(this);
		white_radio.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.change_game_board:
			Intent i = new Intent(getApplicationContext(),
					BoardChooserActivity.class);
			startActivity(i);
			break;
		// Toggles "1" to "0" (mute icon, checked switch) and back, then writes the new value to
		// backgroundMusic immediately.
		case R.id.volume:
			if (isBkgSound.equals("1")) {
				volume.setBackgroundResource(R.drawable.volume_mute);
				isBkgSound = "0";
				bkg_sound.setChecked(true);
			} else {
				volume.setBackgroundResource(R.drawable.volume);
				isBkgSound = "1";
				bkg_sound.setChecked(false);

			}
			String enable_bkg_sound = "update settings SET setting_value='"
					+ isBkgSound + "' where setting_type='backgroundMusic';";
			db.execSQL(enable_bkg_sound);
			break;
		case R.id.back:
			// Opened from the game board: current sound flags are pushed to the running game, and
			// a board or colour change goes through the warning instead of a plain finish.
			if (from.equals("GameBoard")) {
				GameBoardActivity.isEnableBackgroundSound = isBkgSound;
				GameBoardActivity.isEnableDiceSound = isDiceSound;
				GameBoardActivity.isEnableTokenSound = isTokenSound;
				if (Utility.isBoardChanged || isDiceColorChanged) {
					showWarningDialog();
				} else {
				finish();
				}
			} else {
				Intent home = new Intent(SettingsActivity.this,
						HomeActivity.class);
				// Opened from home with a game to resume: unchanged settings return home carrying
				// GameResume, changes go through the warning.
				if (getIntent().getStringExtra("GameResume") != null) {

					if (Utility.isBoardChanged || isDiceColorChanged) {
						showWarningDialog();
					}

					else {
						home.putExtra("GameResume", "GameResume");
						startActivity(home);
						finish();
					}
				} else {
					// No game to resume, so the board number and dice colour are saved directly
					// without a warning.
					String gameboard_number = "update settings SET setting_value='"
							+ String.valueOf(Utility.gameBoardImageNo)
							+ "' where setting_type='gameBoardNumber';";
					db.execSQL(gameboard_number);

					String dice_color = "update settings SET setting_value='"
							+ dicecolor
							+ "' where setting_type='diceColor';";
					db.execSQL(dice_color);
					startActivity(home);
					finish();
				}

			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {

		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy; no database work may follow in this activity.
		db.close();
	}

	/**
	 * Radio callbacks also fire for the button being unchecked, so each dice case acts only when
	 * its own button is checked. Sound cases map a checked switch to "0", write it at once and
	 * copy it to GameBoardActivity.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.red:
			if (buttonView.isChecked()) {
				// Example: stored colour "white", user taps red, so the flag becomes true; tapping
				// white again resets it to false.
				if (!previous_dice_color.equals("red")) {
					isDiceColorChanged = true;
				} else {
					isDiceColorChanged = false;
				}
				dicecolor = "red";
			}

			break;

		case R.id.white:
			if (buttonView.isChecked()) {
				if (!previous_dice_color.equals("white")) {
					isDiceColorChanged = true;
				} else {
					isDiceColorChanged = false;
				}
				dicecolor = "white";
			}

			break;

		case R.id.bkg_sound:
			if (buttonView.isChecked()) {
				isBkgSound = "0";
				volume.setBackgroundResource(R.drawable.volume_mute);
				GameBoardActivity.isEnableBackgroundSound = "0";
			} else {
				isBkgSound = "1";
				volume.setBackgroundResource(R.drawable.volume);
				GameBoardActivity.isEnableBackgroundSound = "1";
			}
			String enable_bkg_sound = "update settings SET setting_value='"
					+ isBkgSound + "' where setting_type='backgroundMusic';";
			db.execSQL(enable_bkg_sound);
			break;
		case R.id.dice_sound:
			if (buttonView.isChecked()) {
				isDiceSound = "0";
				GameBoardActivity.isEnableDiceSound = "0";

			} else {
				isDiceSound = "1";
				GameBoardActivity.isEnableDiceSound = "1";
			}
			String enable_dice_sound = "update settings SET setting_value='"
					+ isDiceSound + "' where setting_type='diceSound';";
			db.execSQL(enable_dice_sound);
			break;
		case R.id.token_sound:
			if (buttonView.isChecked()) {
				isTokenSound = "0";
				GameBoardActivity.isEnableTokenSound = "0";
			} else {
				isTokenSound = "1";
				GameBoardActivity.isEnableTokenSound = "1";
			}
			String enable_token_sound = "update settings SET setting_value='"
					+ isTokenSound + "' where setting_type='tokenSound';";
			db.execSQL(enable_token_sound);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Same branching as the back button in onClick; the two must be kept in step.
		if (from.equals("GameBoard")) {
			GameBoardActivity.isEnableBackgroundSound = isBkgSound;
			GameBoardActivity.isEnableDiceSound = isDiceSound;
			GameBoardActivity.isEnableTokenSound = isTokenSound;
			if (Utility.isBoardChanged || isDiceColorChanged) {
				showWarningDialog();
			} else {
			finish();
			}
		} else {
			Intent home = new Intent(SettingsActivity.this,
					HomeActivity.class);
			if (getIntent().getStringExtra("GameResume") != null) { 
				if (Utility.isBoardChanged|| isDiceColorChanged) {
					showWarningDialog();
				}

				else {
					home.putExtra("GameResume", "GameResume");
					startActivity(home);
					finish();
				}
			} else {
				String gameboard_number = "update settings SET setting_value='"
						+ String.valueOf(Utility.gameBoardImageNo)
						+ "' where setting_type='gameBoardNumber';";
				db.execSQL(gameboard_number);

				String dice_color = "update settings SET setting_value='"
						+ dicecolor
						+ "' where setting_type='diceColor';";
				db.execSQL(dice_color);
				startActivity(home);
				finish();
			}

		}
	}

	

	/**
	 * Builds a dialog on a transparent window. Ok writes the board number and dice colour, then
	 * restarts. Later restores only the in-memory board number and writes nothing, so the stored
	 * colour stays as it was.
	 */
	public void showWarningDialog() {
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		final Dialog dialog = new Dialog(SettingsActivity.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.warning_dialog_layout);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		final Button cancel = (Button) dialog.findViewById(R.id.later);
		TextView heading = (TextView) dialog.findViewById(R.id.heading);
		heading.setTypeface(type);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String gameboard_number = "update settings SET setting_value='"
						+ String.valueOf(Utility.gameBoardImageNo)
						+ "' where setting_type='gameBoardNumber';";
				db.execSQL(gameboard_number);
				String dice_color = "update settings SET setting_value='"
						+ dicecolor
						+ "' where setting_type='diceColor';";
				db.execSQL(dice_color);

				// A fresh GameBoardActivity is started with the stored player names before the old
				// one is closed. GameBoardActivity.game_activity must be non-null on both branches.
				if(from.equals("GameBoard")){
					Intent gameboard = new Intent(SettingsActivity.this,GameBoardActivity.class);
					gameboard.putExtra("player1", player1);
					gameboard.putExtra("player2", player2);
					startActivity(gameboard);
					GameBoardActivity.game_activity.finish();
					finish();
				}else{
					Intent home = new Intent(SettingsActivity.this,HomeActivity.class);
					startActivity(home);
					GameBoardActivity.game_activity.finish();
					finish();
				}
				
				 
				// Reached after both finish calls; dismissing here keeps the dialog from outliving
				// its activity window.
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dicecolor needs no reset because it is saved only on ok or on a plain exit.
				Utility.gameBoardImageNo = previous_board_number;
				dialog.dismiss();
				if (from.equals("GameBoard")) {
					
					finish();
					
					} else {
					
						Intent home = new Intent(SettingsActivity.this,HomeActivity.class);
						home.putExtra("GameResume", "GameResume");
						startActivity(home);
						finish();
					}
			}
		});
		dialog.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker start and stop are paired with onStart and onStop for analytics screen
		// tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
