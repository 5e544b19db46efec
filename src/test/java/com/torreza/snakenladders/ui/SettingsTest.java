/*
 * Robolectric tests for the settings screen, opened from home and from a running game. chooseBoard
 * goes through the board chooser that settings starts. settingsFromGame opens a game with
 * GameBoardTest.openGame and then settings from the game's button. From home, leaving saves the
 * choices with no dialog. From a game, a board change brings a warning: ok saves and starts a new
 * game, while later drops the changes. endGame runs after each test and destroys any game that was
 * opened.
 */
package com.torreza.snakenladders.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	GameBoardActivity game;

	@After
	public void endGame() {
		if (game != null) {
			// Only tests that opened a game set the field, so the other tests skip this.
			game.onDestroy();
		}
	}

	/** Picks a board in the chooser that settings opens. */
	static void chooseBoard(Activity settings, int boardViewId) throws Exception {
		settings.findViewById(R.id.change_game_board).performClick();
		Activity chooser = StartGame.launch(shadowOf(settings).getNextStartedActivity());
		chooser.findViewById(boardViewId).performClick();
		// Picking a board closes the chooser by itself.
		assertTrue(chooser.isFinishing());
	}

	Activity settingsFromGame() throws Exception {
		game = GameBoardTest.openGame();
		game.findViewById(R.id.setting).performClick();
		return StartGame.launch(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void changesMadeFromHomeReachTheNextGame() throws Exception {
		StartGame.installOnDevice();
		Activity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.settings).performClick();
		Activity settings = StartGame.launch(shadowOf(home).getNextStartedActivity());
		settings.findViewById(R.id.bkg_sound).performClick();
		// The sound toggle is written at once and also copied to GameBoardActivity's static field.
		assertEquals("0", Utility.getSettingValue(settings).get("backgroundMusic"));
		assertEquals("0", GameBoardActivity.isEnableBackgroundSound);
		settings.findViewById(R.id.white).performClick();
		chooseBoard(settings, R.id.board3);
		assertTrue(Utility.isBoardChanged);

		settings.findViewById(R.id.back).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// Chooser views count from 1 and the stored number from 0: board3 is stored as "2", and
		// board2 below as "1".
		assertEquals("2", Utility.getSettingValue(settings).get("gameBoardNumber"));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		game = GameBoardTest.openGame();
		// Board number 2 gives a 10-cell grid.
		assertEquals(10, ((GameBoardView) game.findViewById(R.id.gameboard)).GRID_SIZE);
		assertArrayEquals(new Dice(game, "white").whiteImageFileIDs, GameBoardActivity.diceView.diceImageIds);
		assertFalse(game.background_music.isPlaying());
	}

	@Test
	public void leavingForTheGameWithoutChangesJustCloses() throws Exception {
		Activity settings = settingsFromGame();
		// Only a sound is changed and no board, so leaving shows no warning.
		settings.findViewById(R.id.dice_sound).performClick();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		// The game reads settings again in onResume, which is how the dice sound "0" reaches it.
		game.onResume();
		assertEquals("0", GameBoardActivity.diceView.isEnableDiceSound);
	}

	@Test
	public void theWarningsOkSavesTheChangeAndStartsANewGame() throws Exception {
		Activity settings = settingsFromGame();
		chooseBoard(settings, R.id.board2);
		settings.findViewById(R.id.back).performClick();
		// Ok stores the board and starts a new GameBoardActivity with the player names as extras,
		// and the old game finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("1", Utility.getSettingValue(settings).get("gameBoardNumber"));
		Intent newGame = shadowOf(settings).getNextStartedActivity();
		assertEquals(GameBoardActivity.class.getName(), newGame.getComponent().getClassName());
		assertEquals("Player 1", newGame.getStringExtra("player1"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theWarningsCancelKeepsTheBoardInUse() throws Exception {
		Activity settings = settingsFromGame();
		settings.findViewById(R.id.white).performClick();
		chooseBoard(settings, R.id.board3);
		settings.onBackPressed();
		Dialog warning = ShadowDialog.getLatestDialog();
		// Later rolls back both the board and the dice colour, closes settings and leaves the game
		// running.
		warning.findViewById(R.id.later).performClick();
		assertEquals(0, Utility.gameBoardImageNo);
		assertEquals("0", Utility.getSettingValue(settings).get("gameBoardNumber"));
		assertEquals("red", Utility.getSettingValue(settings).get("diceColor"));
		assertTrue(settings.isFinishing());
		assertFalse(game.isFinishing());
	}
}
