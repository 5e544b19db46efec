/*
 * Robolectric tests for the player selection screen, reached through home's new game button as in
 * a normal run. The helpers act as the user and the outside apps. choose taps a photo, picks
 * camera or gallery from the alert dialog, and returns the intent the screen started for a result.
 * answer writes a JPEG where that request expects it and replies with RESULT_OK. The tests check
 * the names stored in settings, player1.jpg and player2.jpg in the app's files directory, and the
 * game board that start opens.
 */
package com.torreza.snakenladders.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerSelectionTest {

	Activity home;
	PlayerSelectionActivity selection;

	@Before
	public void openPlayerSelection() throws Exception {
		StartGame.installOnDevice();
		home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.new_game).performClick();
		// Launching through StartGame from home's intent gives the screen the same intent and
		// extras it would get on a device.
		selection = (PlayerSelectionActivity) StartGame.launch(shadowOf(home).getNextStartedActivity());
	}

	void type(int boxId, String text) {
		((EditText) selection.findViewById(boxId)).setText(text);
	}

	/** Taps a player's photo and chooses the camera (0) or the gallery (1): the request made. */
	Intent choose(int imageId, int item) {
		selection.findViewById(imageId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The request intent is handed back so that answer can reply to exactly this request;
		// receiveResult matches the reply to it.
		return shadowOf(selection).getNextStartedActivityForResult().intent;
	}

	/** The camera or gallery writes a picture and answers the request. */
	void answer(Intent request, int width, int height) throws Exception {
		// Only the camera request carries EXTRA_OUTPUT, and the screen reads the picture from that
		// path. A gallery pick has no path, so the picture is written to the cache and its file
		// URI goes back as the result data.
		File picture = request.hasExtra(MediaStore.EXTRA_OUTPUT)
				? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(selection.getCacheDir(), "gallery.jpg");
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
		// The reply's data is the picture's file URI in both cases, so a camera reply also names
		// its file.
		shadowOf(selection).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	void pickPhoto(int imageId, int item, int width, int height) throws Exception {
		answer(choose(imageId, item), width, height);
	}

	@Test
	public void startStoresThePlayersAndOpensTheGame() throws Exception {
		// In single player mode the second player is named "Android" and cannot be edited;
		// double_player makes it editable.
		assertEquals("Android", ((EditText) selection.findViewById(R.id.player2_name)).getText().toString());
		assertFalse(selection.findViewById(R.id.player2_name).isEnabled());
		selection.findViewById(R.id.double_player).performClick();
		// The apostrophe must come back unchanged from settings and reach the board's labels.
		type(R.id.player1_name, "O'Neil");
		type(R.id.player2_name, "Ann");
		selection.findViewById(R.id.start).performClick();

		assertEquals("O'Neil", Utility.getSettingValue(selection).get("player1Name"));
		// "0" is how two-player mode is stored.
		assertEquals("0", Utility.getSettingValue(selection).get("isSinglePlayer"));
		assertTrue(selection.isFinishing());
		// Starting a game finishes home as well as this screen.
		assertTrue(home.isFinishing());
		GameBoardActivity game = (GameBoardActivity) StartGame.launch(shadowOf(selection).getNextStartedActivity());
		assertEquals("O'Neil", ((TextView) game.findViewById(R.id.player1name)).getText().toString());
		// turn is static on GameBoardActivity; the first turn belongs to player 1.
		assertEquals("TURN : O'Neil", GameBoardActivity.turn.getText().toString());
		assertEquals("Ann", ((TextView) game.findViewById(R.id.player2name)).getText().toString());
		game.onDestroy();
	}

	@Test
	public void startAsksForTheFirstMissingName() {
		selection.findViewById(R.id.double_player).performClick();
		type(R.id.player1_name, "Ann");
		// A name of only a space counts as missing. When both names are missing, the first is
		// asked for first.
		type(R.id.player2_name, " ");
		selection.findViewById(R.id.start).performClick();
		assertEquals("Please give second player name.", ShadowToast.getTextOfLatestToast());
		type(R.id.player1_name, "");
		selection.findViewById(R.id.start).performClick();
		assertEquals("Please give first player name.", ShadowToast.getTextOfLatestToast());

		// In single player mode only the first name is asked for. Nothing is started and the
		// screen stays open.
		selection.findViewById(R.id.single_player).performClick();
		selection.findViewById(R.id.start).performClick();
		assertEquals("Please give first player name.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(selection).getNextStartedActivity());
		assertFalse(selection.isFinishing());
	}

	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsShownAndStored() throws Exception {
		// A 60x40 camera picture is stored 40 wide and 60 high, a quarter turn. The 30x20 gallery
		// picture below keeps its width of 30, and the shown background is also 30 wide.
		pickPhoto(R.id.first_player_image, 0, 60, 40);
		Bitmap stored = BitmapFactory.decodeFile(selection.getFileStreamPath("player1.jpg").getPath());
		assertEquals(40, stored.getWidth());
		assertEquals(60, stored.getHeight());

		selection.findViewById(R.id.double_player).performClick();
		pickPhoto(R.id.second_player_image, 1, 30, 20);
		stored = BitmapFactory.decodeFile(selection.getFileStreamPath("player2.jpg").getPath());
		assertEquals(30, stored.getWidth());
		assertEquals(30, selection.findViewById(R.id.second_player_image).getBackground().getIntrinsicWidth());
	}

	/** Pictures decode as on a device, so one that can't be read gives no bitmap. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void aPictureThatCannotBeReadLeavesThePhotoAsItIs() throws Exception {
		// The current photo's bytes are kept so the failed picks below can be compared with them.
		byte[] photo = Files.readAllBytes(selection.getFileStreamPath("player1.jpg").toPath());
		File notAPicture = new File(selection.getCacheDir(), "notes.jpg");
		Files.write(notAPicture.toPath(), "not a picture".getBytes());
		// A content URI that no provider answers, and a file that holds text rather than an image,
		// are each delivered as a gallery result.
		Uri[] picks = { Uri.parse("content://com.example.documents/document/image%3A7"), Uri.fromFile(notAPicture) };
		for (Uri pick : picks) {
			shadowOf(selection).receiveResult(choose(R.id.first_player_image, 1), Activity.RESULT_OK, new Intent().setData(pick));
		}
		// the camera app answered without writing its picture
		shadowOf(selection).receiveResult(choose(R.id.first_player_image, 0), Activity.RESULT_OK, new Intent());
		// None of the three replies may change the stored photo, byte for byte.
		assertArrayEquals(photo, Files.readAllBytes(selection.getFileStreamPath("player1.jpg").toPath()));
	}

	@Test
	public void aCameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
		// A controller of its own is needed so the screen can be recreated; the screen opened in
		// setup is not used here.
		ActivityController<PlayerSelectionActivity> controller = Robolectric.buildActivity(PlayerSelectionActivity.class).setup();
		selection = controller.get();
		Intent request = choose(R.id.first_player_image, 0);
		// recreate destroys the screen and builds a new one from saved state, so the new instance
		// must still know the camera request made before.
		controller.recreate();
		selection = controller.get();
		// selection now points at the new instance, so the reply reaches it. The picture is
		// written to the path the old instance asked for.
		answer(request, 60, 40);
		// A height of 60 from a 60x40 picture shows that the same quarter turn is applied after
		// recreation.
		assertEquals(60, BitmapFactory.decodeFile(selection.getFileStreamPath("player1.jpg").getPath()).getHeight());
	}
}
