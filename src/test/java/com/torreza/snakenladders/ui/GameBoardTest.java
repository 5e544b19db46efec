/*
 * Plays the game board under Robolectric. openGame walks from home through player selection into
 * GameBoardActivity and gives the dice renderer a do-nothing GL context, since no GL thread runs.
 * The tests then drive rolls, moves, ladders, snakes, the end of the board, rotation, sound and
 * back, advancing the main looper's clock with idle rather than waiting. Game state sits in static
 * fields of GameBoardActivity, which the tests read and set directly.
 */
package com.torreza.snakenladders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

	/** The device's GL context: the renderer's calls go nowhere. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);

	GameBoardActivity game;
	GameBoardView board;

	void startGame() throws Exception {
		game = openGame();
		board = (GameBoardView) game.findViewById(R.id.gameboard);
	}

	/** Opens a game the way the app does: home, New Game, then player selection's Start. */
	static GameBoardActivity openGame() throws Exception {
		StartGame.installOnDevice();
		Activity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.new_game).performClick();
		Activity selection = StartGame.launch(shadowOf(home).getNextStartedActivity());
		selection.findViewById(R.id.start).performClick();
		GameBoardActivity game = (GameBoardActivity) StartGame.launch(shadowOf(selection).getNextStartedActivity());
		// Runs what the game posted during startup before the surface callbacks are made.
		idle(100);
		// No GL thread exists here, so the surface callbacks are made by hand, with the proxy
		// context and a 320 by 80 viewport.
		GameBoardActivity.diceView.onSurfaceCreated(GL, null);
		GameBoardActivity.diceView.onSurfaceChanged(GL, 320, 80);
		return game;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws frames, as the GL thread does, until the condition holds. */
	static void drawUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 200 frames, each with 50 ms of looper time and 50 ms of real time so that
		// background work can also move on; after about ten seconds the assertion fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			GameBoardActivity.diceView.onDrawFrame(GL);
			idle(50);
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@After
	public void endGame() {
		if (game != null) {
			// Tears down the game each test opened; everyBoardSizeFindsEverySquare destroys its
			// own games and leaves game null.
			game.onDestroy();
		}
	}

	/** Rolls with a drag, as the player does, and answers the red face that came up (0 for none). */
	static int dragRoll() throws Exception {
		// The renderer's Dice is private, so it is read by reflection to see which face ended up
		// in front.
		Field cube = MyDiceRenderer.class.getDeclaredField("cube");
		cube.setAccessible(true);
		Dice dice = (Dice) cube.get(GameBoardActivity.diceView);
		GameBoardActivity.diceView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		drawUntil(() -> !GameBoardActivity.diceView.stop);
		for (int face = 0; face < 6; face++) {
			// bitmapArray index 0 is the front face. Its drawable is matched against the red
			// faces, so red_four at index 3 answers 4, and a white face answers 0.
			if (dice.redImageFileIDs[face] == dice.bitmapArray.get(0)) {
				return face + 1;
			}
		}
		return 0;
	}

	@Test
	public void aDragRollsTheDiceAndTheCoinWalksTheRolledNumber() throws Exception {
		startGame();
		int rolled = dragRoll();
		idle(0);
		assertEquals("ROLLED : " + rolled, GameBoardActivity.rolled_count.getText().toString());
		assertEquals(rolled, GameBoardActivity.coin1_last_pos);
		// The walk is given 1500 ms plus 500 ms a square, e.g. 3500 ms for a roll of 4.
		idle(1500 + rolled * 500);
		TileView square = board.getTileFromTag(rolled);
		assertEquals(square.getLeft() + square.getWidth() / 2 - 10, (int) GameBoardActivity.coin1.getX());

		// single player: the turn passes to the computer, which rolls by itself (after a ladder's
		// dialog and climb when the roll was a 3)
		idle(12000);
		assertEquals("TURN : ANDROID", GameBoardActivity.turn.getText().toString());
		// The computer's roll needs frames drawn, so it finishes only once drawUntil sees its coin
		// leave square 0.
		drawUntil(() -> GameBoardActivity.coin2_last_pos > 0);
	}

	@Test
	public void aWhiteDieChangedToRedRollsItsRedFaces() throws Exception {
		StartGame.installOnDevice();
		// The settings table in the snakeNladder database is written before the game opens, so the
		// game starts with a white die.
		Robolectric.setupActivity(HomeActivity.class).openOrCreateDatabase("snakeNladder", Context.MODE_PRIVATE, null)
				.execSQL("update settings set setting_value=? where setting_type='diceColor'",
						new Object[] { "white" });
		startGame();
		GameBoardActivity.diceView.changeDiceColor();
		int rolled = dragRoll();
		// changeDiceColor is expected to put red faces on the white die, and Dice.loadTexture has
		// textures for them; a white front face would answer 0.
		assertTrue(rolled > 0);
		assertEquals(rolled, GameBoardActivity.coin1_last_pos);
	}

	@Test
	public void theTurnPassesWithoutHoldingUpTheMainThread() throws Exception {
		startGame();
		long started = System.nanoTime();
		board.moveCoin(2, GameBoardActivity.coin1);
		idle(4000);
		assertEquals(2, GameBoardActivity.player);
		// idle advances only the looper's clock, so real elapsed time under one second shows that
		// the turn's delays were posted, not slept.
		assertTrue("the main thread slept", System.nanoTime() - started < 1_000_000_000L);
	}

	@Test
	public void aRotationKeepsTheRunningGame() throws Exception {
		startGame();
		GameBoardActivity.coin1_last_pos = 2;
		GameBoardActivity.player = 2;
		// the game's screen turns, and Android makes it anew
		ActivityController<GameBoardActivity> screen = Robolectric.buildActivity(GameBoardActivity.class, game.getIntent()).setup();
		screen.recreate();
		assertEquals(2, GameBoardActivity.coin1_last_pos);
		assertEquals(2, GameBoardActivity.player);
	}

	@Test
	public void aLadderTakesTheCoinUpAndPassesTheTurn() throws Exception {
		startGame();
		// From square 0, a move of 3 lands on 3, where this board's ladder climbs to 44.
		board.moveCoin(3, GameBoardActivity.coin1);
		idle(4000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("GOT LADDER", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertEquals(44, GameBoardActivity.coin1_last_pos);
		idle(10000);
		assertFalse(dialog.isShowing());
		assertEquals(2, GameBoardActivity.player);
	}

	@Test
	public void aSnakeTakesTheCoinDown() throws Exception {
		startGame();
		GameBoardActivity.coin1_last_pos = 18;
		// 18 plus 3 is 21, where a snake sends the coin back to 5.
		board.moveCoin(3, GameBoardActivity.coin1);
		idle(4000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("BITTEN BY SNAKE", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertEquals("Player 1", ((TextView) dialog.findViewById(R.id.player_name)).getText().toString());
		assertEquals(5, GameBoardActivity.coin1_last_pos);
	}

	@Test
	public void aRollPastTheLastSquareIsRefusedAndTheTurnPasses() throws Exception {
		startGame();
		GameBoardActivity.coin1_last_pos = 47;
		board.moveCoin(5, GameBoardActivity.coin1);
		idle(3000);
		// 47 + 5 = 52 passes the last square, 49 here, so the coin stays put and the toast asks
		// for 49 − 47 = 2.
		assertEquals("Player 1: Please try again.Required moves :2", ShadowToast.getTextOfLatestToast());
		assertEquals(47, GameBoardActivity.coin1_last_pos);
		assertEquals(2, GameBoardActivity.player);
		assertEquals(View.VISIBLE, GameBoardActivity.p2_turn_indicator.getVisibility());
	}

	@Test
	public void landingOnTheLastSquareWinsOrLosesAndNewGameStartsAgain() throws Exception {
		startGame();
		GameBoardActivity.coin1_last_pos = 46;
		// 46 + 3 reaches 49, the last square, so GameBoardActivity starts the result screen with
		// "win".
		board.moveCoin(3, GameBoardActivity.coin1);
		idle(4000);
		Intent result = shadowOf(game).getNextStartedActivity();
		assertEquals("win", result.getStringExtra("result"));
		Activity win = StartGame.launch(result);
		assertEquals("Player 1", ((TextView) win.findViewById(R.id.winner_player_name)).getText().toString());
		assertTrue(win.findViewById(R.id.winner_image).getBackground() instanceof BitmapDrawable);

		// the computer reaching the last square is player 1's loss
		GameBoardActivity.player = 2;
		GameBoardActivity.coin2_last_pos = 46;
		board.moveCoin(3, GameBoardActivity.coin2);
		idle(4000);
		Activity loss = StartGame.launch(shadowOf(game).getNextStartedActivity());
		assertEquals(View.VISIBLE, loss.findViewById(R.id.looser_board).getVisibility());
		assertEquals("Player 1", ((TextView) loss.findViewById(R.id.looser_player_name)).getText().toString());

		// New Game on the loss screen is expected to restart the board with the same player 1
		// name.
		loss.findViewById(R.id.new_game_).performClick();
		Intent newGame = shadowOf(loss).getNextStartedActivity();
		assertEquals(GameBoardActivity.class.getName(), newGame.getComponent().getClassName());
		assertEquals("Player 1", newGame.getStringExtra("player1"));
	}

	@Test
	public void everyBoardSizeFindsEverySquare() throws Exception {
		int[] sides = { 7, 8, 10 };
		for (int board = 0; board < 3; board++) {
			StartGame.installOnDevice();
			Robolectric.setupActivity(HomeActivity.class).openOrCreateDatabase("snakeNladder", Context.MODE_PRIVATE, null)
					.execSQL("update settings set setting_value=? where setting_type='gameBoardNumber'",
							new Object[] { board });
			// The board setting is written first, so each game opened in the loop uses board 0, 1
			// or 2 in turn.
			startGame();
			assertEquals(sides[board], this.board.GRID_SIZE);
			// TileSlicer tags tiles with square numbers that snake up from 1 at the bottom left;
			// on a 7 by 7 board the top-left cell gets 6 × 7 + 1 = 43, and all 49 must be found.
			for (int square = 1; square <= sides[board] * sides[board]; square++) {
				assertNotNull(this.board.getTileFromTag(square));
			}
			// Each board's game is destroyed before the next one opens; game is set to null
			// afterwards so that endGame does not destroy the last one twice.
			game.onDestroy();
		}
		game = null;
	}

	@Test
	public void theVolumeButtonTurnsAllSoundsOffAndOn() throws Exception {
		startGame();
		View volume = game.findViewById(R.id.sound);
		// One tap is expected to turn music, dice and token sounds to "0" in the settings and on
		// the board; a second tap turns them back to "1".
		volume.performClick();
		assertEquals("0", Utility.getSettingValue(game).get("backgroundMusic"));
		assertEquals("0", Utility.getSettingValue(game).get("diceSound"));
		assertEquals("0", Utility.getSettingValue(game).get("tokenSound"));
		assertEquals("0", board.isEnableTokenSound);
		volume.performClick();
		assertEquals("1", Utility.getSettingValue(game).get("backgroundMusic"));
		assertEquals("1", GameBoardActivity.diceView.isEnableDiceSound);
	}

	@Test
	public void backOpensHomeWhoseResumeReturnsToTheGame() throws Exception {
		startGame();
		// Back starts home with its resume layout showing; resume then finishes only home, leaving
		// the game running.
		game.onBackPressed();
		Activity home = StartGame.launch(shadowOf(game).getNextStartedActivity());
		assertEquals(View.VISIBLE, home.findViewById(R.id.resume_layout).getVisibility());
		home.findViewById(R.id.resume).performClick();
		assertTrue(home.isFinishing());
		assertFalse(game.isFinishing());
	}
}
