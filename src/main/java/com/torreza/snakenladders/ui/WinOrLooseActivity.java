/*
 * Shows the end-of-game screen. A "result" extra of "win" shows the winner board, the ladders and
 * the winner's photo and name; any other value shows the loser board and the snake. Photos are
 * decoded by Utility.decodeFile from player1.jpg or player2.jpg in the app's private files. The
 * new game button starts GameBoardActivity with both player names from stored settings and closes
 * this screen.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class WinOrLooseActivity extends Activity {
	RelativeLayout winner_board, looser_board, main_layout;
	TextView winner_name, looser_name;
	ImageView ladders, snake_layout, winner_image, looser_image;
	String result, player_number, player_name;
	Button new_game;
	/**
	 * The initial true is always replaced in onCreate by the extra, which defaults to false.
	 */
	boolean isSinglePlayer = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_win_or_loose);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		winner_board = (RelativeLayout) findViewById(R.id.winner_board);
		looser_board = (RelativeLayout) findViewById(R.id.looser_board);

		Typeface type = Typeface.createFromAsset(this.getAssets(),
				"fonts/Hotmb___.ttf");
		winner_name = (TextView) findViewById(R.id.winner_player_name);
		winner_name.setTypeface(type);
		looser_name = (TextView) findViewById(R.id.looser_player_name);
		looser_name.setTypeface(type);
		ladders = (ImageView) findViewById(R.id.ladder_layout);
		snake_layout = (ImageView) findViewById(R.id.snake_layout);
		looser_image = (ImageView) findViewById(R.id.looser_image);
		winner_image = (ImageView) findViewById(R.id.winner_image);
		new_game = (Button) findViewById(R.id.new_game_);
		// result must be present, since equals on it below would throw on null.
		result = getIntent().getStringExtra("result");
		player_number = getIntent().getStringExtra("player");
		player_name = getIntent().getStringExtra("player_name");
		isSinglePlayer = getIntent().getBooleanExtra("isSinglePlayer", false);

		if (result.equals("win")) {
			winner_board.setVisibility(View.VISIBLE);
			ladders.setVisibility(View.VISIBLE);
			winner_name.setText(player_name);
			// Single player always shows player1.jpg. In two-player wins the "player" extra picks
			// the photo: "first" gives player1.jpg, anything else player2.jpg, so that extra must
			// be non-null there.
			if (isSinglePlayer) {
				File filePath1 = getFileStreamPath("player1.jpg");
				Drawable d = new BitmapDrawable(this.getResources(),
						Utility.decodeFile(filePath1));
				// setBackgroundDrawable is deprecated, hence the suppression on onCreate.
				winner_image.setBackgroundDrawable(d);
			} else if (player_number.equals("first")) {
				File filePath1 = getFileStreamPath("player1.jpg");
				Drawable d = new BitmapDrawable(this.getResources(),
						Utility.decodeFile(filePath1));
				winner_image.setBackgroundDrawable(d);
			} else {
				File filePath2 = getFileStreamPath("player2.jpg");
				Drawable d = new BitmapDrawable(this.getResources(),
						Utility.decodeFile(filePath2));
				winner_image.setBackgroundDrawable(d);
			}
			looser_board.setVisibility(View.INVISIBLE);
			snake_layout.setVisibility(View.INVISIBLE);
		} else {
			// The loss branch always shows player1.jpg, whatever the "player" extra holds.
			looser_board.setVisibility(View.VISIBLE);
			snake_layout.setVisibility(View.VISIBLE);
			looser_name.setText(player_name);
			File filePath1 = getFileStreamPath("player1.jpg");
			Drawable d = new BitmapDrawable(this.getResources(),
					Utility.decodeFile(filePath1));
			looser_image.setBackgroundDrawable(d);

			winner_board.setVisibility(View.INVISIBLE);
			ladders.setVisibility(View.INVISIBLE);

		}
		new_game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						GameBoardActivity.class);
				// Names come from stored settings rather than this screen's intent extras.
				String player1 = Utility.getSettingValue(
						WinOrLooseActivity.this).get("player1Name");
				i.putExtra("player1", player1);
				String player2 = Utility.getSettingValue(
						WinOrLooseActivity.this).get("player2Name");
				i.putExtra("player2", player2);
				startActivity(i);
				// Finishing here keeps back from the new game from returning to this result
				// screen.
				WinOrLooseActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
