/*
 * Draws a textured die on a transparent GL surface over the game board and, when the player drags
 * across it, tumbles it around the screen for a random 1 to 4 seconds. Once that time has passed,
 * the frame loop stops the tumble. The next drawn frame then takes the face that is first in the
 * die's texture list as the roll, shows it and moves the current player's coin by that many
 * squares. onDrawFrame on the GL thread and frameUpdate on the Handler of the creating thread
 * share the isRunning, stop and translate fields. Each roll must begin with resetValues, which
 * restarts the timer and shuffles the faces.
 */
package com.torreza.snakenladders.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.util.Utility;

import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyDiceRenderer extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private Dice cube;
	/**
	 * Rotation angles in degrees; frameUpdate advances them on every tick while the die tumbles.
	 */
	private float xrot, yrot, zrot;
	/**
	 * Start of the current roll in milliseconds; the roll ends once the clock passes time +
	 * seconds * 1000.
	 */
	public long time;
	private float translateZ = -5.0f;
	private float translateY = -1.5f;
	private float translateX = 0.0f;
	Random random;
	Handler frame = new Handler();
	int seconds;
	int width, height;
	int diceIndex = 0;
	GameBoardView gameboard;
	/**
	 * isRunning means the die is tumbling, and stop means the result of this roll is still to be
	 * handled; after each roll both are false until resetValues sets them again.
	 */
	public boolean isRunning = true;
	public boolean stop = true;
	/**
	 * Keeps the frame loop from being scheduled until the first resetValues, so the die sits still
	 * before the first throw.
	 */
	public boolean isFirstLoad = true;
	String isEnableDiceSound, isSinglePlayer, dice_color;
	/**
	 * One flag of each pair is true at a time, and they swap at the edges of the travel range.
	 */
	public boolean isIncreaseX = false, isDecreaseX = true, isDecreaseY = true, isIncreaseY = false;
	/**
	 * A pool with one stream, so at most one of the two sounds plays at a time.
	 */
	SoundPool dice_sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	int shake_sound, roll_sound;
	/**
	 * Static, so it is shared by every renderer; while true, touches do not start a roll.
	 */
	public static boolean isAndroidturn = false;
	/**
	 * Face ids in order one to six, so a match at index i means the roll was i + 1.
	 */
	int[] diceImageIds;

	public MyDiceRenderer(Context context, GameBoardView gameboardview, String dice_color, String isEnableDiceSound, String isSinglePlayer)
	{
		super(context);
		// Eight bits each for red, green, blue and alpha, with a 16-bit depth buffer; the alpha
		// channel lets the transparent clear colour show the board behind the surface.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.setRenderer(this);
		this.requestFocus();
		cube = new Dice(context, dice_color);
		diceIndex = 0;
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		time = System.currentTimeMillis();
		random = new Random();
		// nextInt(4) gives 0 to 3, so the first roll lasts 1 to 4 seconds.
		seconds = random.nextInt(4) + 1;
		gameboard = gameboardview;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		shake_sound = dice_sound.load(context, R.raw.dice_shake_loud, 1);
		roll_sound = dice_sound.load(context, R.raw.dice_roll, 1);
		this.isEnableDiceSound = isEnableDiceSound;
		this.isSinglePlayer = isSinglePlayer;
		this.dice_color = dice_color;
		if (dice_color.equals("red"))
		{
			diceImageIds = cube.redImageFileIDs;
		}
		else
		{
			diceImageIds = cube.whiteImageFileIDs;
		}
	}

	GL10 glContext;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		cube.loadTexture(gl);
		gl.glViewport(0, 0, width, height);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		glContext = gl;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Translating first, then scaling and rotating, spins the die about its own centre at the
		// translated spot.
		gl.glTranslatef(translateX, translateY, translateZ);
		gl.glScalef(0.1f, 0.1f, 0.1f);
		gl.glRotatef(xrot, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(yrot, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(zrot, 0.0f, 0.0f, 1.0f);
		cube.draw(gl);
		// Runs once per roll: the frame after frameUpdate clears isRunning, with stop still true.
		// Setting stop to false below keeps the result from being handled twice.
		if (!isRunning && stop)
		{
			translateX -= 0.01f;
			translateY -= 0.01f;
			xrot = 0.3f;
			yrot = 0.2f;
			zrot = 0.4f;
			// Stays 0 when no face id matches, and the coin is then moved by 0.
			int rolledNumber = 0;
			// The face shown on top is the first texture; find its number
			for (int i = 0; i < 6; i++)
			{
				if (diceImageIds[i] == cube.bitmapArray.get(0))
				{
					Log.d("Dice Number", String.valueOf(i + 1));
					Utility.lastRolledNumber = i + 1;
					rolledNumber = i + 1;
					break;
				}
			}
			stop = false;
			View coin;
			if (GameBoardActivity.player == 1)
			{
				coin = GameBoardActivity.coin1;
			}
			else
			{
				coin = GameBoardActivity.coin2;
			}
			if (isEnableDiceSound.equals("1"))
			{
				dice_sound.play(roll_sound, 1.0f, 1.0f, 0, 0, 1f);
			}
			final int count = rolledNumber;
			// The result label is a view, so the text change is posted to the main looper instead
			// of being made on the GL thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					GameBoardActivity.rolled_count.setText("ROLLED : " + String.valueOf(count));
				}
			});
			gameboard.moveCoin(rolledNumber, coin);
		}
		else
		{
			if (!isFirstLoad)
			{
				// Removing the pending update first keeps only one frameUpdate queued, 10 ms after
				// each drawn frame; after a roll ends the loop keeps running, but frameUpdate no
				// longer moves the die.
				frame.removeCallbacks(frameUpdate);
				frame.postDelayed(frameUpdate, 10);
			}
		}

	}

	/**
	 * Each tick turns the die and moves it back and forth between about -0.9 and 0.9 on X in steps
	 * of 0.05, and between -1.5 and 1.5 on Y in steps of 0.06.
	 */
	private Runnable frameUpdate = new Runnable() {
		@Override
		public synchronized void run()
		{
			if (isRunning)
			{
				xrot += 1.3f;
				yrot += 1.2f;
				zrot += 3.4f;
				if (isIncreaseX)
				{
					translateX += 0.05;
					if (translateX >= 0.90f)
					{
						isIncreaseX = false;
						isDecreaseX = true;
						Log.d("Flag", "IsDecrese");
					}
				}
				else if (isDecreaseX)
				{
					translateX -= 0.05;
					if (translateX <= -0.90)
					{
						isDecreaseX = false;
						isIncreaseX = true;
						Log.d("Flag", "IsIecrese");
					}
				}
				if (isIncreaseY)
				{
					translateY += 0.06;
					if (translateY >= 1.50f)
					{
						isIncreaseY = false;
						isDecreaseY = true;
						Log.d("Flag", "IsDecrese");
					}
				}
				else if (isDecreaseY)
				{
					translateY -= 0.06;
					if (translateY <= -1.50f)
					{
						isDecreaseY = false;
						isIncreaseY = true;
						Log.d("Flag", "IsIecrese");
					}
				}
			}
			// With seconds 3 and a roll started at time T, the first tick after T + 3000 ms ends
			// the roll.
			if (System.currentTimeMillis() > time + seconds * 1000)
			{
				if (isRunning)
				{
					isRunning = false;
					// In single player, each roll end flips isAndroidturn. When the player's roll
					// ends, the die is moved back to its rest spot Utility.lastRolledNumber seconds
					// later, as read at posting (3 gives 3000 ms).
					if (isSinglePlayer.equals("1"))
					{
						if (isAndroidturn)
						{
							isAndroidturn = false;
						}
						else
						{
							isAndroidturn = true;

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run()
								{
									translateX = 0.0f;
									translateY = -1.5f;
								}
							}, Utility.lastRolledNumber * 1000);
						}
					}
				}
			}
		}
	};

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// A zero height would make the aspect ratio divide by zero, so it is clamped to 1.
		if (height == 0)
		{
			height = 1;
		}
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float aspectRatio = (float) width / (float) height;
		// A 45 degree view from 0.1 to 100 units deep keeps the die, drawn 5 units away, inside
		// the view.
		GLU.gluPerspective(gl, 45.0f, aspectRatio, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A roll starts only on a drag, when it is not Android's turn and the last roll has been
		// handled. Clearing isProcessCompleted makes later move events of the same drag do
		// nothing.
		if (!isAndroidturn)
		{
			if (Utility.isProcessCompleted)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					Utility.isProcessCompleted = false;
					seconds = random.nextInt(4) + 1;
					resetValues(seconds);
				}
			}
		}
		return true;
	}

	public void resetValues(int seconds)
	{
		isFirstLoad = false;
		translateZ = -5.0f;
		isRunning = true;
		stop = true;
		this.seconds = seconds;
		time = System.currentTimeMillis();
		// The shuffle decides which face ends first in the list, and that face is read as the
		// roll.
		Collections.shuffle(cube.bitmapArray);
		if (isEnableDiceSound.equals("1"))
		{
			// The loop count equals seconds, so the shake plays seconds + 1 times; with 3 seconds
			// it plays four times.
			dice_sound.play(shake_sound, 1.0f, 1.0f, 0, seconds, 1f);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		dice_sound.release();
	}

	/**
	 * The same rest spot that the die starts from.
	 */
	public void moveDiceToPosition()
	{
		translateX = 0f;
		translateY = -1.5f;
	}

	public void changeDiceColor()
	{
		// Inserts at the front, so the red faces take indices 0 to 5; the earlier faces behind
		// them are dropped and the roll is read from the red faces from now on.
		cube.bitmapArray.add(0, R.drawable.red_one);
		cube.bitmapArray.add(1, R.drawable.red_two);
		cube.bitmapArray.add(2, R.drawable.red_three);
		cube.bitmapArray.add(3, R.drawable.red_four);
		cube.bitmapArray.add(4, R.drawable.red_five);
		cube.bitmapArray.add(5, R.drawable.red_six);
		cube.bitmapArray.subList(6, cube.bitmapArray.size()).clear();
		diceImageIds = cube.redImageFileIDs;
	}
}
