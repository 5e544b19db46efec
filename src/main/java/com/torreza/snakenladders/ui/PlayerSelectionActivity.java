/*
 * Lets players choose single or two-player mode, enter their names and set a photo for each player
 * from the camera or the gallery. Tapping a photo records which slot is being changed in
 * PLAYER_NO. onActivityResult reads that slot back to decide which image view and which private
 * file, player1.jpg or player2.jpg, get the new picture. onCreate loads those same files again on
 * the next visit. Start checks the names, writes the names and mode into the settings table of the
 * local SQLite database and opens the game board. It then closes this screen, the home screen and
 * any board that is already running.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PlayerSelectionActivity extends Activity implements View.OnClickListener
{

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Either "player1" or "player2"; it picks the image view and is also the base of the saved
	 * file name.
	 */
	String PLAYER_NO;
	AlertDialog dialog;
	/**
	 * For the camera, the file the camera is asked to write; for the gallery, the content URI of
	 * the picked image.
	 */
	private Uri mImageCaptureUri;
	EditText player1_box, player2_box;
	String player2, player1;
	Button start;
	RadioGroup player;
	/**
	 * "1" for single player and "0" for two players; it is loaded from the settings, changed by
	 * the radio buttons and written back when Start is pressed.
	 */
	String isSinglePlayer = "1";
	/**
	 * The second photo opens the picker only in two-player mode.
	 */
	boolean isPlayer2 = false;
	ImageView dp_coach_mark;
	ImageView player1_image, player2_image;
	RadioButton single_player, double_player;
	HashMap<String, String> setting_value;
	SharedPreferences gameData;
	SQLiteDatabase db;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_player_selection);
		// A camera app may outlive this screen, so the pending slot and file come back with it.
		if (savedInstanceState != null)
		{
			PLAYER_NO = savedInstanceState.getString("PLAYER_NO");
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Opened here and closed in onDestroy; Start writes the names and mode to it.
		db = openOrCreateDatabase("snakeNladder", MODE_PRIVATE, null);
		gameData = getApplicationContext().getSharedPreferences("game_data", MODE_PRIVATE);
		editor = gameData.edit();
		setting_value = Utility.getSettingValue(this);
		isSinglePlayer = setting_value.get("isSinglePlayer");
		start = (Button) findViewById(R.id.start);
		player1_box = (EditText) findViewById(R.id.player1_name);
		player2_box = (EditText) findViewById(R.id.player2_name);
		player = (RadioGroup) findViewById(R.id.player);
		single_player = (RadioButton) findViewById(R.id.single_player);
		double_player = (RadioButton) findViewById(R.id.double_player);
		player1_image = (ImageView) findViewById(R.id.first_player_image);
		player2_image = (ImageView) findViewById(R.id.second_player_image);
		dp_coach_mark = (ImageView) findViewById(R.id.dp_coach_mark);
		// The coach mark shows only on the first load; touching it hides it, and returning false
		// lets the touch carry on to the views below.
		if (!Utility.isFirstLoad)
		{
			dp_coach_mark.setVisibility(View.GONE);
		}
		dp_coach_mark.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				view.setVisibility(View.GONE);
				return false;
			}
		});
		// In single player the second name is fixed as "Android" and its box cannot be edited.
		if (setting_value.get("isSinglePlayer").equals("1"))
		{
			single_player.setChecked(true);
			single_player.setBackgroundResource(R.drawable.single_active);
			double_player.setBackgroundResource(R.drawable.double_text);
			player1_box.setText(setting_value.get("player1Name"));
			player2_box.setText("Android");
			isPlayer2 = false;
			player2_box.setEnabled(false);
		}
		else
		{
			player1_box.setText(setting_value.get("player1Name"));
			player2_box.setText(setting_value.get("player2Name"));
			double_player.setChecked(true);
			single_player.setBackgroundResource(R.drawable.single_text);
			double_player.setBackgroundResource(R.drawable.double_active);
			File image = getFileStreamPath("player2.jpg");
			Drawable dr = new BitmapDrawable(getResources(), Utility.decodeFile(image));
			player2_image.setBackgroundDrawable(dr);
			isPlayer2 = true;
			player2_box.setEnabled(true);
		}
		player.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id)
			{
				// The current text is read before the switch, so a typed first name is kept. Going
				// from single to two players keeps whatever the second box shows, which is
				// "Android" after single mode.
				player1 = player1_box.getText().toString();
				player2 = player2_box.getText().toString();
				if (id == R.id.single_player)
				{

					player1_box.setText(player1);
					player2_box.setText("Android");
					player2_image.setBackgroundResource(R.drawable.player_img);
					isPlayer2 = false;
					isSinglePlayer = "1";
					single_player.setBackgroundResource(R.drawable.single_active);
					double_player.setBackgroundResource(R.drawable.double_text);
					player2_box.setEnabled(false);

				}
				else
				{
					player1_box.setText(player1);
					player2_box.setText(player2);
					File image = getFileStreamPath("player2.jpg");
					Drawable dr = new BitmapDrawable(getResources(), Utility.decodeFile(image));
					player2_image.setBackgroundDrawable(dr);
					isPlayer2 = true;
					isSinglePlayer = "0";
					single_player.setBackgroundResource(R.drawable.single_text);
					double_player.setBackgroundResource(R.drawable.double_active);
					player2_box.setEnabled(true);
				}
			}

		});
		start.setOnClickListener(this);
		player1_image.setOnClickListener(this);
		player2_image.setOnClickListener(this);
		File image = getFileStreamPath("player1.jpg");
		Drawable dr = new BitmapDrawable(getResources(), Utility.decodeFile(image));
		player1_image.setBackgroundDrawable(dr);
		// One dialog serves both photo slots; onClick sets PLAYER_NO when it shows the dialog,
		// before the user picks a source.
		final String[] items = new String[] { "From Camera", "From SD Card" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Image");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its picture to a file named after the slot in the "Snake N
					// Ladders" folder on external storage, and onActivityResult reads that file
					// back by path.
					File file = new File(Environment.getExternalStorageDirectory() + "/Snake N Ladders", PLAYER_NO + ".jpg");
					mImageCaptureUri = Uri.fromFile(file);

					try
					{
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);

						startActivityForResult(intent, PICK_FROM_CAMERA);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					dialog.cancel();
				}
				else
				{
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					// The chooser lets any app that can return an image fill the PICK_FROM_FILE
					// request.
					startActivityForResult(Intent.createChooser(intent,
							"Complete action using"), PICK_FROM_FILE);
				}
			}
		});

		dialog = builder.create();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.start:
				// Sets "is_pause" in the game_data preferences before the fields are checked, so
				// it is written even when a name is missing.
				editor.putBoolean("is_pause", true).commit();
				// Doubling single quotes lets a name sit inside the SQL string literals below.
				// O'Neil becomes O''Neil there; the intent extras carry the names as typed.
				player1 = player1_box.getText().toString().replace("'", "''");
				player2 = player2_box.getText().toString().replace("'", "''");
				if (validateFields())
				{
					Utility.gameBoardImageNo = Integer.parseInt(setting_value.get("gameBoardNumber"));
					String player1_query = "update settings SET setting_value='" + player1 + "' where setting_type='player1Name';";
					String player2_query = "update settings SET setting_value='" + player2 + "' where setting_type='player2Name';";
					String player_no_query = "update settings SET setting_value='" + isSinglePlayer + "' where setting_type='isSinglePlayer';";
					db.execSQL(player1_query);
					db.execSQL(player2_query);
					db.execSQL(player_no_query);
					// The board gets the names as typed, not the escaped copies used in the SQL.
					Intent i = new Intent(getApplicationContext(), GameBoardActivity.class);
					i.putExtra("player1", player1_box.getText().toString());
					i.putExtra("player2", player2_box.getText().toString());
					startActivity(i);
					finish();
					// Closes this screen, the home screen and any running board, so only the new
					// board stays open. game_activity is null when no board is running.
					HomeActivity.homescreen_activity.finish();
					if (GameBoardActivity.game_activity != null)
					{
						GameBoardActivity.game_activity.finish();
					}
				}
				break;
			case R.id.first_player_image:
				dialog.show();
				PLAYER_NO = "player1";
				break;
			case R.id.second_player_image:
				// In single player the second photo stays as it is and no dialog opens.
				if (isPlayer2)
				{
					dialog.show();
					PLAYER_NO = "player2";
				}
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed pick leaves everything unchanged.
		if (resultCode != RESULT_OK)
			return;
		Bitmap bitmap = null;
		String path = "";
		if (requestCode == PICK_FROM_FILE)
		{

			// For a gallery pick the file path comes from the media store's DATA column, falling
			// back to the path part of the URI when the query gives none.
			mImageCaptureUri = data.getData();
			path = getRealPathFromURI(mImageCaptureUri);
			if (path == null)
			{

				path = mImageCaptureUri.getPath();

			}
			if (path != null)
			{
				File f = new File(path);
				bitmap = Utility.decodeFile(f);
			}
		}
		else
		{
			// A camera picture is read from the file it was asked to write and rotated by 90
			// degrees, which swaps its sides, so 640 by 480 becomes 480 by 640.
			path = mImageCaptureUri.getPath();
			File f = new File(path);
			Bitmap temp;
			temp = Utility.decodeFile(f);
			Matrix mat = new Matrix();
			mat.postRotate(90);
			if (temp != null)
				bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mat, true);
		}
		// A picture that can't be read leaves both photos as they are.
		if (bitmap == null)
			return;
		// The new photo replaces the view for the slot in PLAYER_NO and is saved to that slot's
		// private file, which onCreate loads later.
		if (PLAYER_NO.equals("player1"))
		{
			Drawable dr = new BitmapDrawable(getResources(), bitmap);
			player1_image.setBackgroundDrawable(dr);
			try
			{
				FileOutputStream fos = openFileOutput(PLAYER_NO + ".jpg", MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if (PLAYER_NO.equals("player2"))
		{

			Drawable dr = new BitmapDrawable(getResources(), bitmap);
			player2_image.setBackgroundDrawable(dr);
			try
			{
				FileOutputStream fos = openFileOutput(PLAYER_NO + ".jpg", MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the DATA column for the URI and returns null when the query gives no cursor;
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		String path = null;
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null)
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	/**
	 * Keeps the pending slot and capture file so that onActivityResult can still use them if the
	 * activity is recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("PLAYER_NO", PLAYER_NO);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected void onPause()
	{
		// Plays the slide-out animation whenever this screen is paused.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		db.close();
	}

	/**
	 * Names are trimmed before the check, so a name of only spaces counts as empty. Single player
	 * checks only the first name. Two players check the first name and then the second, with a
	 * toast for the first one that is missing.
	 */
	public boolean validateFields()
	{
		boolean valid = false;

		if (isSinglePlayer.equals("1"))
		{
			if (player1.trim().length() == 0)
			{
				player1_box.setHint("Player 1");
				Toast.makeText(getApplicationContext(), "Please give first player name.", Toast.LENGTH_LONG).show();
			}
			else
			{
				valid = true;
			}
		}

		else if (player1.trim().length() == 0)
		{
			player1_box.setHint("Player 1");
			Toast.makeText(getApplicationContext(), "Please give first player name.", Toast.LENGTH_LONG).show();
		}
		else if (player2.trim().length() == 0)
		{
			player2_box.setHint("Player 2");
			Toast.makeText(getApplicationContext(), "Please give second player name.", Toast.LENGTH_LONG).show();
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Reports this screen's start and stop to the analytics tracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
