/*
 * Lets the player pick one of three boards by tapping its view. The tapped view's index in
 * BOARD_VIEW_IDS becomes the board number, it is compared with the stored setting, and the screen
 * closes.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;

/**
 * Shows the three boards. Picking one sets Utility.gameBoardImageNo and marks a change from the
 * stored board; SettingsActivity saves it when it is left.
 */
public class BoardChooserActivity extends Activity implements View.OnClickListener {

	/**
	 * The order matters: index 0, 1 or 2 is the board number written to Utility.gameBoardImageNo.
	 */
	private static final int[] BOARD_VIEW_IDS = { R.id.board1, R.id.board2, R.id.board3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_board_chooser);
		for (int id : BOARD_VIEW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BOARD_VIEW_IDS.length; i++) {
			if (BOARD_VIEW_IDS[i] == v.getId()) {
				Utility.gameBoardImageNo = i;
				// Example: with "0" stored, a tap on board3 gives i = 2, so isBoardChanged is
				// true; a tap on board1 leaves it false.
				int storedBoard = Integer.parseInt(Utility.getSettingValue(this).get("gameBoardNumber"));
				Utility.isBoardChanged = i != storedBoard;
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}
}
