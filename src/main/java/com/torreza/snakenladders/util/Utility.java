/*
 * Holds the shared helpers of a snakes-and-ladders game: per-board snake and ladder tables, board
 * image and grid selection, packing and checking of sliding-tile layouts, reading saved settings,
 * scaled bitmap loading, and the exit, rating and sharing dialogs. Board state lives in static
 * fields, so the static gameBoardImageNo must be set before a Utility is built, because the
 * constructor picks its tables from it. Tile layouts move between byte arrays, comma strings and
 * longs that hold four bits per tile. The three dialogs share one static preferences editor, which
 * each call replaces.
 */
package com.torreza.snakenladders.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.ui.GameBoardActivity;
import com.torreza.snakenladders.ui.HomeActivity;
import com.facebook.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.StringTokenizer;

public class Utility {

	/**
	 * Groups thousands with no decimals, e.g. 1234567 prints as "1,234,567"; the grouping sign
	 * follows the default locale.
	 */
	public static final DecimalFormat INT_FORMATTER = new DecimalFormat("###,###");
	/**
	 * Always shows three decimals, e.g. 0.5 prints as "0.500".
	 */
	public static final DecimalFormat DEC_FORMATTER = new DecimalFormat("###,##0.000");
	public static int gameBoardImageId ;
	public static int gameBoardImageNo;
	public static int lastRolledNumber = 0;
	/**
	 * Starts at 7 to match board 0; getImageConfiguration overwrites it.
	 */
	public static int gameBoardGridSize = 7;
	public static boolean isBoardChanged =false;
	public static boolean isProcessCompleted = true;
	public static boolean isFirstLoad = true;
	
	/**
	 * Maps a square to a lower square; on every board each key is greater than its value, e.g. 21
	 * to 5.
	 */
	public HashMap<Integer,Integer> SNAKES_POSITIONS = new HashMap<Integer,Integer>();
	/**
	 * Maps a square to a higher square, e.g. 3 to 44; each key is less than its value.
	 */
	public HashMap<Integer,Integer> LADDERS_POSITIONS = new HashMap<Integer, Integer>();
	/**
	 * Keyed by the same squares as LADDERS_POSITIONS on each board, holding a per-ladder count
	 * such as 12 for the ladder at 3.
	 */
	public HashMap<Integer,Integer> STAIR_COUNT = new HashMap<Integer, Integer>();
	/**
	 * Static, so each dialog call overwrites the preferences and editor that earlier dialogs'
	 * listeners use.
	 */
	static SharedPreferences dbpreference;
	static SharedPreferences.Editor preferenceEditor;
	
	 /**
	  * Fills the tables from the static gameBoardImageNo, not from the argument; any number other
	  * than 0, 1 or 2 leaves all three maps empty.
	  */
	 public Utility(int configuration)
	{
		
		// Board 0 squares stay within 48, inside the 7 by 7 grid of 49 squares that
		// getImageConfiguration sets for image 0.
		if (Utility.gameBoardImageNo == 0)
		{
			
			SNAKES_POSITIONS.put(21, 5);
			SNAKES_POSITIONS.put(43, 30); 
			SNAKES_POSITIONS.put(45, 20);
			SNAKES_POSITIONS.put(48, 33);
			
			LADDERS_POSITIONS.put(3, 44);
			LADDERS_POSITIONS.put(11, 33);
			LADDERS_POSITIONS.put(28, 48);
			LADDERS_POSITIONS.put(22, 37);
			
			STAIR_COUNT.put(3, 12);
			STAIR_COUNT.put(11, 7);
			STAIR_COUNT.put(28, 4);
			STAIR_COUNT.put(22, 4);
		}
		else if (Utility.gameBoardImageNo == 1)
		{
			SNAKES_POSITIONS.put(35, 16);
			SNAKES_POSITIONS.put(61, 9);
			SNAKES_POSITIONS.put(43, 24);
			SNAKES_POSITIONS.put(63, 32);
			
			LADDERS_POSITIONS.put(4, 20);
			LADDERS_POSITIONS.put(7, 23);
			LADDERS_POSITIONS.put(14, 32);
			LADDERS_POSITIONS.put(22, 62);
			LADDERS_POSITIONS.put(38, 57);
			
			STAIR_COUNT.put(4, 4);
			STAIR_COUNT.put(7, 4);
			STAIR_COUNT.put(14, 4);
			STAIR_COUNT.put(22, 9);
			STAIR_COUNT.put(38, 7);
		}
		else if (Utility.gameBoardImageNo == 2)
		{
			SNAKES_POSITIONS.put(22, 4);
			SNAKES_POSITIONS.put(70, 28); 
			SNAKES_POSITIONS.put(81, 63);
			SNAKES_POSITIONS.put(90, 38);
			SNAKES_POSITIONS.put(97, 14);
			
			LADDERS_POSITIONS.put(8, 29);
			LADDERS_POSITIONS.put(16, 98);
			LADDERS_POSITIONS.put(26, 73);
			LADDERS_POSITIONS.put(39, 62);
			LADDERS_POSITIONS.put(51, 89);
			LADDERS_POSITIONS.put(74, 87);
			
			STAIR_COUNT.put(8, 4);
			STAIR_COUNT.put(16, 12);
			STAIR_COUNT.put(26, 7);
			STAIR_COUNT.put(39, 4);
			STAIR_COUNT.put(51, 4);
			STAIR_COUNT.put(74, 2);
		}
		
	}
	
	/**
	 * Writes static fields only, so every Utility instance sees the change; an imageNo outside 0
	 * to 2 keeps the previous grid size and image.
	 */
	public void getImageConfiguration(int imageNo) {
		
		if (imageNo == 0)
		{
			Utility.gameBoardGridSize = 7;
			Utility.gameBoardImageId = R.drawable.image1;
		}
		else if (imageNo == 1)
		{
			Utility.gameBoardGridSize = 8;
			Utility.gameBoardImageId = R.drawable.image2;
		}
		else if (imageNo == 2)
		{
			Utility.gameBoardGridSize = 10;
			Utility.gameBoardImageId = R.drawable.image3;
		}
	}

	/**
	 * Tests only whether the square starts a ladder; the landing square comes from
	 * LADDERS_POSITIONS.get.
	 */
	public boolean checkIfLadder(int number)
	{
		return this.LADDERS_POSITIONS.containsKey(number);
	}
	
	public boolean checkIfSnake(int number)
	{
		return this.SNAKES_POSITIONS.containsKey(number);
	}
	
	
	

	/**
	 * Counts pairs of non-zero tiles in which a larger tile comes before a smaller one, and for an
	 * even width also adds the 1-based row of the 0 tile, then returns true when the total is
	 * even. Example: width 2, state [1,2,3,0] has no inversions, and the 0 at index 3 adds 3/2+1 =
	 * 2, so the result is true. With width 3, [1,2,3,4,5,6,8,7,0] has one inversion and gives
	 * false.
	 */
	public static boolean isValidPermutation(byte[] state) {
		int numOfTiles = state.length;
		// Truncates for lengths that are not squares, so length 10 gives width 3.
		int dim = (int) Math.sqrt(numOfTiles);
		int inversions = 0;
		for (int i = 0; i < numOfTiles; i++) {
			byte iTile = state[i];
			if (iTile != 0) {
				for (int j = i + 1; j < numOfTiles; j++) {
					byte jTile = state[j];
					if (jTile != 0 && jTile < iTile) {
						inversions++;
					}
				}
			}
			else {
				// adds the blank's 1-based row
				if ((dim & 1) == 0) { // only for even width
					inversions += i / dim + 1;
				}
			}
		}
		return ((inversions & 1) != 1);
	}
	
	/**
	 * Joins the values with commas and no spaces, e.g. [1,2,0] becomes "1,2,0"; an empty array
	 * gives "".
	 */
	public static String byteArrayToString(byte[] state) {
		int numOfTiles = state.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < numOfTiles; i++) {
			if (i != 0) {
				builder.append(",");
			}
			builder.append(state[i]);
		}
		return builder.toString();
	}
	
	/**
	 * Shifts each tile down by one and turns 0 into 8, whatever the array length; [1,0,2] becomes
	 * [0,8,1].
	 */
	public static LinkedList<Integer> saveBytesArraytoBytesArrayList(byte[] in)
	{
		int numOfTiles = in.length;
		
		LinkedList<Integer> temp = new LinkedList<Integer>();
	
		for (int i = 0; i < numOfTiles; i++)
		{
			
			if (in[i] == 0)
			{
				temp.add(8);
			}
			else 
			{
				temp.add(in[i] - 1);
			}
		}
		
		return temp;
	}
	
	/**
	 * Puts element i into the four bits starting at bit 4*i, e.g. [1,2,3] gives 0x321 = 801.
	 * Values must be 0 to 15, since a negative byte sign-extends and sets all higher bits; past 16
	 * elements Java masks the long shift to its low six bits, so slots wrap and overlap.
	 */
	public static long byteArrayToLong(byte[] byteArray) {
	    long arrayAsLong = 0;
	    for(int i = 0; i < byteArray.length; i++){
	        arrayAsLong |= ((long)byteArray[i]) << (i << 2);
	    }
	    return arrayAsLong;
	}
	
	/**
	 * Returns a human-readable string for the tile configuration given as a long.
	 *
	 * @param boardConfig the configuration
	 * @param numOfTiles the number of tiles
	 * @return string representation of configuration
	 */
	public static String longToString(long boardConfig, int numOfTiles) {
		byte tile;
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < numOfTiles; i++)
		{
			// Reads back the four-bit slot at index i, so 0x321 with three tiles prints "[1 2 3]".
			tile = (byte)((boardConfig >> (i << 2)) & 15L);
			if (i != 0) sb.append(" ");
			sb.append(tile);
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	
	/**
	 * Returns the positions configuration corresponding to the given tile
	 * configuration.
	 *
	 * @param boardConfig the tile configuration
	 * @param numOfTilesMinusOne the index of the last tile
	 * @return the positions configuration
	 */
	public static long getPositionsAsLong(long boardConfig, int numOfTilesMinusOne) {
		long positions = 0;
		int pos;
		int tile;
		for (pos = numOfTilesMinusOne; pos >= 0; pos--) {
			tile = (int)((boardConfig >> (pos << 2)) & 15L);
			positions |= ((long)pos << (tile << 2));
		}
		return positions;
	}
	
	/**
	 * Same packing as byteArrayToLong, with the same 0 to 15 range and 16-element limit.
	 */
	public static long arrayToLong(byte[] boardConfig)
	{
		long temp = 0L;
		for (int i = 0; i < boardConfig.length; i++)
		{
			temp |= ((long)boardConfig[i]) << (i << 2);
		}
		return temp;
	}
	
	/**
	 * Index 2 of 0x321 gives 3.
	 */
	public static int getElementAt(long boardConfig,int index)
	{
		return (int)((boardConfig >> (index << 2)) & 15L);
	}
	
	public static byte[] getArray(String arrayString, int numOfTiles)
			throws IllegalArgumentException {
		// Spaces and commas both separate, and runs of them yield no empty tokens, so "1, 2,,0"
		// gives three tokens.
		StringTokenizer st = new StringTokenizer(arrayString, " ,");
		int numOfTokens = st.countTokens();
		String[] numStrings = new String[numOfTokens];
		int i = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (s.length() > 0) {
				numStrings[i++] = s;
			}
		}
		if (i == 0) {
			throw new IllegalArgumentException("Input contains no tiles.");
		}
		// The count is checked before parsing, so a wrong number of tokens fails before any value
		// is read.
		if (i < numOfTiles) {
			throw new IllegalArgumentException("Input contains only " + i
					+ " of the " + numOfTiles + " tiles.");
		}
		if (i > numOfTiles) {
			throw new IllegalArgumentException("Input exceeds required "
					+ numOfTiles + " tiles.");
		}
		byte[] tiles = new byte[numOfTiles];
		int[] tilePositions = new int[numOfTiles];
		for (i = 0; i < tiles.length; i++) {
			tiles[i] = -1;
			tilePositions[i] = -1;
		}
		// A repeated tile is not rejected here; it leaves another tile unseen, which the loop
		// below reports, e.g. "0,1,1" for 3 tiles fails with tile 2 missing.
		for (i = 0; i < numStrings.length; i++) {
			try {
				byte tile = Byte.parseByte(numStrings[i]);
				if (tile < 0 || tile >= numOfTiles) {
					throw new IllegalArgumentException("Tile " + tile
							+ " at index " + i + " is out of range.");
				}
				tiles[i] = tile;
				tilePositions[tile] = i;
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Expected integer at index "
						+ (i + 1) + ", received '" + numStrings[i] + "'.");
			}
		}
		for (i = 0; i < numOfTiles; i++) {
			if (tilePositions[i] == -1) {
				throw new IllegalArgumentException("Tile " + i
						+ " is missing from input.");
			}
		}
		
		return tiles;
}


	/**
	 * Opens the private "snakeNladder" database, reads every row of settings into a map from
	 * setting_type to setting_value and closes both cursor and database. A repeated setting_type
	 * keeps the last row read; an empty table gives an empty map.
	 */
	public static HashMap<String, String> getSettingValue(Context context) {
		HashMap<String, String> setting_values = new HashMap<String, String>();
		SQLiteDatabase db = context.openOrCreateDatabase("snakeNladder", Context.MODE_PRIVATE, null);
		String qry = "select * from settings";
		Cursor	cursor = db.rawQuery(qry, null);
		if(cursor!=null){
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				do {
					String setting_type = cursor.getString(cursor
							.getColumnIndex("setting_type"));
					String setting_value = cursor.getString(cursor
							.getColumnIndex("setting_value"));
					setting_values.put(setting_type, setting_value);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();
		return setting_values;
	}
	
	/**
	 * Counts both large and xlarge screen sizes, because it compares the masked size bits with >=.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	public static Bitmap decodeFile(File f){
		 Bitmap  b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
	         // Doubles the sample size while both halves of the scaled size stay at least 70
	         // pixels; a 500 by 400 image stops at scale 4, giving about 125 by 100.
	         int scale = 1;
	         while (o.outWidth / scale / 2 >= 70 && o.outHeight / scale / 2 >= 70) {
	             scale *= 2;
	         }

	         //Decode with inSampleSize
	         BitmapFactory.Options o2 = new BitmapFactory.Options();
	         o2.inSampleSize = scale;
	         in = new FileInputStream(f);
	         Bitmap first = BitmapFactory.decodeStream(in, null, o2);
	         // A file that is not a picture decodes to null, and so does the decode below.
	         if (first != null)
	             first.recycle();
	         in.close();

	         in = new FileInputStream(f);
	         b = BitmapFactory.decodeStream(in, null, o2);
	         in.close();
		} catch (IOException e) {
			// missing or unreadable file: returns null
		}
         
         return b;
         
	}


	/* Ad error codes as readable text */
	public static String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case 0:
			errorReason = "Internal error";
			break;
		case 1:
			errorReason = "Invalid request";
			break;
		case 2:
			errorReason = "Network Error";
			break;
		case 3:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	/**
	 * A non-null bundle marks that the game board screen must also be closed on exit, through the
	 * static GameBoardActivity.game_activity.
	 */
	public static void showExitDialog(final Activity activity, final Bundle b) {
		final Typeface type = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Hotmb___.ttf");
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.exit_dialog_layout);
		TextView exit = (TextView) dialog.findViewById(R.id.warning_heading);
		exit.setTypeface(type);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				dialog.dismiss();
				HomeActivity.displayInterstitial();
				
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		// Not cancelable, so the back key cannot close it; one of the two buttons must be used.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Rate now, later and never each close this activity and, for a non-null bundle, the game
	 * board too, and record the choice in the "snake_&_ladders" preferences.
	 */
	public static void showFeedbackDialog(final Activity activity, final Bundle b) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.feedback_dialog_layout);
		Button now = (Button) dialog.findViewById(R.id.now);
		Button later = (Button) dialog.findViewById(R.id.later);
		Button never = (Button) dialog.findViewById(R.id.never);
		dbpreference = activity.getSharedPreferences("snake_&_ladders",
				Context.MODE_PRIVATE);
		preferenceEditor = dbpreference.edit();
		
		now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							
				Uri uri = Uri.parse("market://details?id="
						+ activity.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				// The flags are written only if the store page opens; when no app handles the
				// market link a toast shows the error, and the activities still close.
				try {

					activity.startActivity(goToMarket);
					preferenceEditor.putBoolean("isFeedbackDone", true);
					preferenceEditor.putString("is_never_show_reminder_fd", "1");
					preferenceEditor.commit(); // applies changes
				}

				catch (ActivityNotFoundException e) {
					Toast.makeText(activity.getApplicationContext(),
							e.toString(), Toast.LENGTH_SHORT).show();
				}

				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				
				
			}

		});
		
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the current time in milliseconds so a later check can space out
				// reminders.
				preferenceEditor.putLong("last_fd_popup_date", System.currentTimeMillis());
				preferenceEditor.commit(); // applies changes
				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				
			}
		});
		
		never.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				preferenceEditor.putString("is_never_show_reminder_fd","1");
				preferenceEditor.commit(); // applies changes
				
			}
		});
		// Cancelable, so backing out writes no preference.
		dialog.setCancelable(true);
		dialog.show();
		
	}


	/**
	 * Works like showFeedbackDialog but for sharing, storing its own time and never keys.
	 */
	public static void showFbSharingDialog(final Activity activity, final Bundle b) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.share_dialog_layout);
		Button share = (Button) dialog.findViewById(R.id.share);
		Button later = (Button) dialog.findViewById(R.id.later);
		Button never = (Button) dialog.findViewById(R.id.never);
		dbpreference = activity.getSharedPreferences("snake_&_ladders",
				Context.MODE_PRIVATE);
		preferenceEditor = dbpreference.edit();
		
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FaceBookUtils fbutils = new FaceBookUtils(activity);
				// Shares straight away only with an open session; otherwise it starts a login
				// first.
				Session session = Session.getActiveSession();
			    if (session != null && session.isOpened()) {
			    	fbutils.shareApp();
			    } else {
			        
			    	fbutils.loginToFB("");
			    }
				
				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
			}
		});
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				preferenceEditor.putLong("last_fb_popup_date", System.currentTimeMillis());
				preferenceEditor.commit(); // applies changes
				
			}
		});
		never.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (b != null)
				{
					GameBoardActivity.game_activity.finish();
				}
				activity.finish();
				preferenceEditor.putString("is_never_show_reminder_fb","1");
				preferenceEditor.commit(); // applies changes
				
			}
		});
		dialog.setCancelable(true);
		dialog.show();
		
	
	
}
	
	/**
	 * Returns a value from min to max, both included: for 1 and 6, nextInt(6) gives 0 to 5, plus
	 * 1. If max is below min the bound is not positive and nextInt throws
	 * IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {

	    Random rand = new Random();
    	
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}
	

}
