/*
 * A RelativeLayout that cuts the board bitmap into GRID_SIZE by GRID_SIZE tile views on its first
 * layout, then walks a coin view one square at a time across tiles found by their numeric tag.
 * moveCoin checks for an overshoot, fills points with one screen position per step and posts
 * frameUpdate, which moves the coin every FRAME_RATE ms. After the last step, frameUpdate launches
 * the result screen, starts a ladder or snake dialog and slide, or passes the turn. ladder and
 * snakeBite set state and the target tile centre, and onAnimationEnd reads them to place the coin
 * and pass the turn. Turn data lives in static fields of GameBoardActivity and in
 * Utility.isProcessCompleted, and the tiles must exist before any move is made.
 */
package com.torreza.snakenladders.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.data.Coordinate;
import com.torreza.snakenladders.util.TileSlicer;
import com.torreza.snakenladders.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The game board view. It slices the board image into tiles and moves the
 * players' coins across those tiles.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameBoardView extends RelativeLayout implements Animation.AnimationListener{

	/**
	 * Starts at 10 and is replaced in the constructor by Utility.gameBoardGridSize; the board has
	 * GRID_SIZE*GRID_SIZE squares and the last one wins.
	 */
	public int GRID_SIZE = 10;
	/**
	 * Delay in ms between two coin steps; frameUpdate posts itself again with this delay.
	 */
	public static final int FRAME_RATE =500;
	/**
	 * Board number the coin stops on after its walk; frameUpdate checks it against the winning
	 * square and the ladder and snake tables.
	 */
	int last_number;
	private RectF gameboardRect;
	private LinkedList<Integer> tileOrder;
	private int tileSize;
	private ArrayList<TileView> tiles;
	Bitmap bm1;
	Utility util;
	private boolean boardCreated;
	/**
	 * 1-based key into points of the next step to show; moveCoin resets it to 1.
	 */
	int count=1;
	private Handler frame = new Handler();
	Context context;
	/**
	 * Tells onAnimationStart and onAnimationEnd which slide is running: 2 is a ladder, 3 is a
	 * snake, and 1, the initial value, is neither.
	 */
	int state=1;
	SoundPool token_sound;
	int step_sound,ladder,snake;
	View coin;
	/**
	 * Maps step number 1..n to the coin's top-left position for that step.
	 */
	HashMap<Integer,Point> points;
	int c=10;
	/**
	 * Centre of the last tile walked, in this view's coordinates; ladder and snakeBite use it as
	 * the start of their slide.
	 */
	int centerXOfImageOnScreen=0,centerXOnImage;
	int centerYOfImageOnScreen=0,centerYOnImage;
	/**
	 * Centre of the tile a slide ends on; onAnimationEnd places the coin there.
	 */
	int centerXOfImageOnScreen1,centerYOfImageOnScreen1;
	String player_name;
	boolean isReverse=false;
	/**
	 * True while a walk is under way; cleared after the last step so the end-of-walk block runs
	 * only once.
	 */
	boolean isRunning=true;
	public static int  number=1;
	String isEnableTokenSound,isEnableBkgSound;
	/**
	 * Set by the delayed win runnable; the end-of-walk runnable then returns, so the turn is not
	 * passed after a win.
	 */
	boolean isWin=false;
	int background;
	String gameBoardNo;
	String isSinglePlayer;
	
	//-------------------STEP SOUND-------------------//
	private Runnable frameUpdate=new Runnable() {
		
		@Override
		public synchronized void run() {
			// Drops any queued copy first, so only one chain of frameUpdate runs even though
			// moveCoin also posts it.
			frame.removeCallbacks(frameUpdate);
			if(isRunning){
			// points is keyed from 1, matching count, which starts at 1.
			int x=points.get(count).x;
			int y=points.get(count).y;
			
			// From API 11 the coin is moved with setX and setY; on older versions its margins are
			// set through new 15 by 15 layout params instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//  android ver 3.0, or higher. call method here 
				coin.setX(x);
				coin.setY(y);
			}else{
				
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(15, 15);
				layoutParams.leftMargin=x;
				layoutParams.topMargin=y;
				coin.setLayoutParams(layoutParams);
			}
			// The token sound setting is stored as a string, and "1" means on.
			if(isEnableTokenSound.equals("1")){
				token_sound.play(step_sound, 1, 1, 0, 0, 1);
			}
			// The next frame is queued before count is raised. With a roll of 3, runs at count 1,
			// 2 and 3 move the coin, and count then becomes 4; the end block below runs in that
			// same run, and the queued fourth run does nothing because isRunning is false.
			frame.postDelayed(frameUpdate, FRAME_RATE);
			count++;			
		}
			
			
			// True once, in the run that showed the last step.
			if(count > points.size() && isRunning){
				Handler handler=new Handler();
				
				// moveCoin refuses moves past the last square, so a win needs an exact landing,
				// for example 94 plus 6 on a 10 by 10 board.
				if(last_number == GRID_SIZE*GRID_SIZE)
				{
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isWin=true;
							Intent i = new Intent(getContext(), WinOrLooseActivity.class);
							
							// player still names the mover, because the turn has not been switched
							// yet. In single-player mode a player 2 win is reported as a loss for
							// player 1.
							if(GameBoardActivity.player == 2)
							{	
								if(GameBoardActivity.isSinglePlayer.equals("1"))
								{
									i.putExtra("result", "loose");
									i.putExtra("player_name", Utility.getSettingValue(getContext()).get("player1Name"));
									i.putExtra("player", "first");
									i.putExtra("isSinglePlayer", true);
									getContext().startActivity(i);
								}
								else
								{
									i.putExtra("result", "win");
									i.putExtra("player_name", Utility.getSettingValue(getContext()).get("player2Name"));
									i.putExtra("player", "second");
									i.putExtra("isSinglePlayer", false);
									getContext().startActivity(i);
								}
								
							}else{
								if(GameBoardActivity.isSinglePlayer.equals("1"))
								{
									i.putExtra("result", "win");
									i.putExtra("player_name", Utility.getSettingValue(getContext()).get("player1Name"));
									i.putExtra("player", "first");
									i.putExtra("isSinglePlayer", true);
									getContext().startActivity(i);
								}
								else
								{
									i.putExtra("result", "win");
									i.putExtra("player_name", Utility.getSettingValue(getContext()).get("player1Name"));
									i.putExtra("player", "first");
									i.putExtra("isSinglePlayer", false);
									getContext().startActivity(i);
								}
								
							}
							((Activity) getContext()).finish();

						}
					}, 500);


				}
				// Stops this block from running again when the extra queued frame fires.
				isRunning=false;
			
				
				// Runs 500 ms after the last step, after the win check above. A ladder or snake
				// square starts its dialog and slide, which pass the turn when they end; any other
				// square passes the turn here, unless the move won the game.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(isWin)
							return;
						GameBoardActivity.moveDiceToPosition();
						
						// Ladders are checked before snakes; both paths pass the turn later, in
						// onAnimationEnd.
						if(util.checkIfLadder(last_number)){
							
							ladder(last_number);
							
						}else if(util.checkIfSnake(last_number))
						{
							snakeBite(last_number);
						}else{
							
							// Passes the turn and updates the indicators, the label and
							// player_name, which names the mover in the next toast or dialog.
							if(GameBoardActivity.player == 1)
							{
								GameBoardActivity.player = 2;
								GameBoardActivity.p1_turn_indicator.setVisibility(View.GONE);
								GameBoardActivity.p2_turn_indicator.setVisibility(View.VISIBLE);
								if(GameBoardActivity.isSinglePlayer.equals("1"))
								{
									GameBoardActivity.turn.setText("TURN : ANDROID");
									player_name="ANDROID";
								}
								else
								{
									GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player2Name"));
									player_name= Utility.getSettingValue(getContext()).get("player2Name");
								}
								
							}else{
								GameBoardActivity.p1_turn_indicator.setVisibility(View.VISIBLE);
								GameBoardActivity.p2_turn_indicator.setVisibility(View.GONE);
	
								GameBoardActivity.player = 1;
								GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player1Name"));
								player_name= Utility.getSettingValue(getContext()).get("player1Name");
							}	
													
							// Set before the Android turn is started, after the turn labels have
							// switched. The Android turn starts 1500 ms later, posted so that the
							// main thread goes on drawing and taking input meanwhile.
							Utility.isProcessCompleted=true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(MyDiceRenderer.isAndroidturn){
										GameBoardActivity.androidturn();
										
									}
								}
							}, 1500);
							
							
						}
						
						
					}
				}, 500);
				
					
			}
		}
	};
	
	/**
	 * Used when the layout is inflated. In the layout editor, sounds and settings are skipped so
	 * the view can still be drawn.
	 */
	public GameBoardView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		if (!isInEditMode()) {
			this.context = context;
			points=new HashMap<Integer, Point>();
			// A pool of at most one stream, so only one of these sounds plays at a time.
			token_sound = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
			
			// load returns ids that play uses later: step_sound for each step, ladder for a climb
			// and snake for a bite.
			step_sound=token_sound.load(getContext(), R.raw.step, 1);
			ladder=token_sound.load(getContext(), R.raw.steps,1);
			snake=token_sound.load(getContext(), R.raw.snake,1);
			
			// Throws NumberFormatException if the gameBoardNumber setting is not an integer
			// string.
			util=new Utility(Integer.parseInt(Utility.getSettingValue(getContext()).get("gameBoardNumber")));
			
			isEnableTokenSound = Utility.getSettingValue(context).get("tokenSound");
			isEnableBkgSound = Utility.getSettingValue(context).get("backgroundMusic");
			// Player 1 moves first, so the first toast and dialog name that player.
			player_name = Utility.getSettingValue(context).get("player1Name");
			// GRID_SIZE is read from Utility after this call, so this line must stay first.
			util.getImageConfiguration(Utility.gameBoardImageNo);
			
			GRID_SIZE = Utility.gameBoardGridSize;
		}
	}

	/**
	 * The board is built on the first layout, because the view's width and height are known only
	 * then.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (!boardCreated) {
			
			determineGameboardSizes();
			fillTiles();
			boardCreated = true;
			// The tile list is reversed, so getTileFromTag and getTileAtCoordinate scan from the
			// last-filled tile back to the first.
			Collections.reverse(tiles);
			// Tiles added during layout are measured and placed only by a further layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
	 
	/**
	 * Compute the tile size and the rectangle the board occupies, centered in
	 * this view with a margin that depends on whether the device is a tablet.
	 */
	private void determineGameboardSizes() {
		// Example on a phone in portrait, 1080 by 1920, with GRID_SIZE 10: tileSize = (1080-50)/10
		// = 103, size = 1030, top = 960-515-75 = 370 and left = 540-515 = 25.
		int width = getWidth();
		int height = getHeight();
		
		// Phones keep a 50 px margin and shift the board 75 px up. Tablets keep 100 px and shift
		// it 25 px up.
		if(!Utility.isTablet(getContext()))
		{
			if (width > height) {
				// We are in landscape mode
				this.tileSize = (height-50) / GRID_SIZE;
			} else {
				// We are in portrait mode
				this.tileSize = (width-50) / GRID_SIZE;
			}
			
			int size = tileSize * GRID_SIZE;
			int top = (height / 2) - ((size / 2))-75;
			int left = (width / 2) - (size / 2);
			gameboardRect = new RectF(left, top, left + size, top + size);
		}else{
		
		if (width > height) {
			// We are in landscape mode
			this.tileSize = (height-100) / GRID_SIZE;
		} else {
			// We are in portrait mode
			this.tileSize = (width-100) / GRID_SIZE;
		}
		
		int size = tileSize * GRID_SIZE;
		int top = (height / 2) - ((size / 2))-25;
		int left = (width / 2) - (size / 2);
		gameboardRect = new RectF(left, top, left + size, top + size);
		}
	}

	/**
	 * Clears every child view and rebuilds the GRID_SIZE*GRID_SIZE tiles in row-major order, so it
	 * needs gameboardRect and tileSize from determineGameboardSizes first.
	 */
	public void fillTiles()
	{
		removeAllViews();
		
		Drawable gameboard_image = getResources().getDrawable(Utility.gameBoardImageId);
		
		// The resource must be a bitmap drawable, or this cast throws ClassCastException.
		Bitmap original = ((BitmapDrawable) gameboard_image).getBitmap();
			
		TileSlicer tileSlicer = new TileSlicer(original, GRID_SIZE, getContext());
		
		tileOrder=new LinkedList<Integer>();
		
		// Slice order 0..n-1, so tiles come out in the order the slicer cuts them.
		for (int i = 0; i < GRID_SIZE*GRID_SIZE; i++) 
			tileOrder.add(i);
		
		tileSlicer.setSliceOrder(tileOrder);
		tiles = new ArrayList<TileView>();
		
		for (int rowI = 0; rowI < GRID_SIZE; rowI++) {
			for (int colI = 0; colI < GRID_SIZE; colI++) {
				TileView tile = tileSlicer.getTile();

				// Coordinates go row by row from the top left; getTileOrder and rectForCoordinate
				// rely on this.
				tile.coordinate = new Coordinate(rowI, colI);
				
				placeTile(tile);
				tiles.add(tile);
			}
		}
	}

	/**
	 * Given a TileView, determine where that tile should be on the board based
	 * on its coordinate and add it as a subview to the GameboardView.
	 * 
	 * @param tile
	 * 		A TileView that corresponds to a subimage of the original image.
	 * 		This function will position the tile on the board based on its
	 * 		row and column, the scale, center and size of the GameboardView.
	 */
	private void placeTile(TileView tile) {
		// Example: Coordinate(2,3), with tileSize 103 and a board at left 25, top 370, gets left
		// 25+309 = 334 and top 370+206 = 576.
		Rect correctRect = rectForCoordinate(tile.coordinate);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tileSize, tileSize);
		layoutParams.topMargin = correctRect.top;
		layoutParams.leftMargin = correctRect.left;
		addView(tile, layoutParams);
	}

	/**
	 * Entry point for one roll of the current player, GameBoardActivity.player. A roll past the
	 * last square is refused with a toast, and the turn passes 2000 ms later. Otherwise the walk
	 * is queued and the stored position is updated at once, before the coin moves.
	 */
	public void moveCoin(int number,View coin){
		this.coin=coin;
		
		// Bound to the main looper, so the posted runnables touch views on the UI thread whichever
		// thread calls moveCoin.
		Handler handler=new Handler(Looper.getMainLooper());
		final int newPosition;
		final int previous_number;
		if(GameBoardActivity.player == 1){
			
			// Example with 100 squares: at 97, a roll of 5 gives 102, so the toast says 3 moves
			// are required and the coin stays put.
			if(GameBoardActivity.coin1_last_pos + number > GRID_SIZE*GRID_SIZE)
			{
				final String required_moves=String.valueOf(GRID_SIZE*GRID_SIZE -  GameBoardActivity.coin1_last_pos);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getContext(), player_name + ": Please try again.Required moves :"+required_moves, Toast.LENGTH_LONG).show();
						GameBoardActivity.moveDiceToPosition();
					}
				});
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						GameBoardActivity.player = 2;
						GameBoardActivity.p1_turn_indicator.setVisibility(View.GONE);
						GameBoardActivity.p2_turn_indicator.setVisibility(View.VISIBLE);
						
						if(GameBoardActivity.isSinglePlayer.equals("1"))
						{
							GameBoardActivity.turn.setText("TURN : ANDROID");
							player_name= "ANDROID";
						}
						else
						{
							GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player2Name"));
							player_name= Utility.getSettingValue(getContext()).get("player2Name");
						}
						
						GameBoardActivity.moveDiceToPosition();
						Utility.isProcessCompleted=true;
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(MyDiceRenderer.isAndroidturn){
									GameBoardActivity.androidturn();
									
								}
							}
						}, 1000);
					}
				}, 2000);
				// Returns before points or the position change, so the coin does not move on this
				// roll.
				return;
			}
			
			newPosition=GameBoardActivity.coin1_last_pos + number;
			previous_number=GameBoardActivity.coin1_last_pos;
			
		}else{
			if(GameBoardActivity.coin2_last_pos + number > GRID_SIZE*GRID_SIZE)
			{
				// Same overshoot rule for player 2. Here isProcessCompleted is set in the inner
				// runnable, 1000 ms after the turn switch.
				final String required_moves=String.valueOf(GRID_SIZE*GRID_SIZE -  GameBoardActivity.coin2_last_pos);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getContext(), player_name + ": Please try again.Required moves :"+required_moves, Toast.LENGTH_LONG).show();
						GameBoardActivity.moveDiceToPosition();
					}
				});
				GameBoardActivity.moveDiceToPosition();
				
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						GameBoardActivity.p1_turn_indicator.setVisibility(View.VISIBLE);
						GameBoardActivity.p2_turn_indicator.setVisibility(View.GONE);

						GameBoardActivity.player = 1;
						GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player1Name"));
						player_name= Utility.getSettingValue(getContext()).get("player1Name");
						
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Utility.isProcessCompleted=true;
								
								if(MyDiceRenderer.isAndroidturn){
									GameBoardActivity.androidturn();
									
								}
							}
						}, 1000);
					}
				}, 2000);
				
				return;
			}
			newPosition=GameBoardActivity.coin2_last_pos + number;
			previous_number=GameBoardActivity.coin2_last_pos;
			
		}
		
		// Resets the walk state before any step is queued.
		last_number=0;
		points.clear();
		count=1;
		isRunning=true;
		
		for(int i=1;i<=number;i++)
		{
			// Each square from previous_number+1 to previous_number+number needs a tile tagged
			// with that number; getTileFromTag returns null otherwise.
			TileView temp=getTileFromTag(previous_number + i);
			
			centerXOnImage = temp.getWidth()/2;
			centerYOnImage = temp.getHeight()/2;
			
			 centerXOfImageOnScreen = temp.getLeft() + centerXOnImage;
			centerYOfImageOnScreen = temp.getTop() + centerYOnImage;
			// Each step point is the tile centre moved 10 px up and left; onAnimationEnd uses the
			// same offset. After the loop, centerXOfImageOnScreen and centerYOfImageOnScreen hold
			// the last tile's centre, which is the start of any ladder or snake slide.
			points.put(i,new Point(centerXOfImageOnScreen-10,centerYOfImageOnScreen-10));
			last_number=previous_number + i;
			
		}
		
		frame.removeCallbacks(frameUpdate);
		// The first step is shown 1500 ms after the roll, and later steps FRAME_RATE ms apart.
		frame.postDelayed(frameUpdate, 1500);
		
		if(GameBoardActivity.player ==1)
			GameBoardActivity.coin1_last_pos = newPosition;
		else
			GameBoardActivity.coin2_last_pos = newPosition;
		
		
	}

	/**
	 * Called by frameUpdate with the square of a snake head. It stores the tail as the new
	 * position, shows a dialog, and slides the coin to the tail when the dialog closes.
	 */
	public void snakeBite(int number){
			
		Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/Hotmb___.ttf");
		
		
		final Dialog dialog=new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.snake_dialog);
		
		dialog.setTitle("SNAKE");
		RelativeLayout main=(RelativeLayout) dialog.findViewById(R.id.main_layout);
		main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout linear=(LinearLayout) dialog.findViewById(R.id.board_layout);
		linear.setBackgroundResource(R.drawable.snake_bite);
		
		TextView player_name= (TextView) dialog.findViewById(R.id.player_name);
		player_name.setTypeface(type);

		TextView board_text1 = (TextView) dialog.findViewById(R.id.text);
		board_text1.setTypeface(type);
		
		TextView board_text2=(TextView) dialog.findViewById(R.id.board_text);
		board_text2.setTypeface(type);
		
		
		// Read by onAnimationEnd to place the coin and pass the turn.
		state=3;
		
		// Unboxing throws if number is not a key; frameUpdate calls this only after
		// util.checkIfSnake accepts the square.
		int new_number=util.SNAKES_POSITIONS.get(number);
		
		TileView temp=getTileFromTag(new_number);
		
		centerXOnImage = temp.getWidth()/2;
		centerYOnImage = temp.getHeight()/2;
		
		 centerXOfImageOnScreen1 = temp.getLeft() + centerXOnImage;
		centerYOfImageOnScreen1 = temp.getTop() + centerYOnImage;
		
		// The deltas are target centre minus start centre. Starting at (500,300) and ending at
		// (200,700) gives dx = -300 and dy = 400.
		final Animation snake_anim=new TranslateAnimation(0,-(centerXOfImageOnScreen - centerXOfImageOnScreen1),0, -(centerYOfImageOnScreen - centerYOfImageOnScreen1));
		snake_anim.setDuration(1000);
		snake_anim.setAnimationListener(this);
		
		// Stored before the dialog shows, so the position is already final while the slide plays.
		if(GameBoardActivity.player == 1){
			GameBoardActivity.coin1_last_pos = new_number;
		}else{
			GameBoardActivity.coin2_last_pos = new_number;
		}
		
		 
		dialog.setCancelable(true);
		dialog.show();
		if(isEnableTokenSound.equals("1")){
			token_sound.play(snake, 1, 1, 0, 0, 1);
		}
		
		
		// The local TextView hides the field, so this.player_name is needed; it still names the
		// mover because the turn has not switched.
		player_name.setText(this.player_name);
		board_text1.setText("BITTEN BY SNAKE");
		board_text2.setText("FALLING DOWN\n FROM " + number+ " TO " + new_number);
		
		final Handler handler=new Handler();
		
		final Runnable runnable = new Runnable() {
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
		// The dialog can close by a tap on the layout, by back (it is cancelable) or by the 5000
		// ms timer. Each close starts the slide and removes the timer, so it cannot fire later.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				handler.removeCallbacks(runnable);
				coin.startAnimation(snake_anim);
				
			}
		});
		handler.postDelayed(runnable, 5000);
		
	}
	/**
	 * A TranslateAnimation only shifts where the coin is drawn, and the shift is gone when it
	 * ends, so the coin is moved to the target for real here. After a ladder or snake, the turn is
	 * then passed as after a normal move.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(state == 2 || state == 3)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//  android ver 3.0, or higher. call method here 
				coin.setX(centerXOfImageOnScreen1 -10 );
				coin.setY(centerYOfImageOnScreen1 -10 );
			}else{
				
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(15, 15);
				layoutParams.leftMargin = centerXOfImageOnScreen1 -10 ;
				layoutParams.topMargin = centerYOfImageOnScreen1 -10;
				coin.setLayoutParams(layoutParams);
			}
				
			if(GameBoardActivity.player == 1)
				{
					GameBoardActivity.player = 2;
					GameBoardActivity.p1_turn_indicator.setVisibility(View.GONE);
					GameBoardActivity.p2_turn_indicator.setVisibility(View.VISIBLE);
					if(GameBoardActivity.isSinglePlayer.equals("1"))
					{
						GameBoardActivity.turn.setText("TURN : ANDROID");
						player_name= "ANDROID";
					}
					else
					{
						GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player2Name"));
						player_name= Utility.getSettingValue(getContext()).get("player2Name");
					}
	
				}else{
					GameBoardActivity.player = 1;
					GameBoardActivity.p1_turn_indicator.setVisibility(View.VISIBLE);
					GameBoardActivity.p2_turn_indicator.setVisibility(View.GONE);
					GameBoardActivity.turn.setText("TURN : " + Utility.getSettingValue(getContext()).get("player1Name"));
					player_name= Utility.getSettingValue(getContext()).get("player1Name");
	
				}
			// Cleared before the dice are reset; the Android turn starts 2000 ms later if
			// MyDiceRenderer.isAndroidturn is set.
			Utility.isProcessCompleted=true;
			GameBoardActivity.moveDiceToPosition();
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(MyDiceRenderer.isAndroidturn){
						GameBoardActivity.androidturn();
						
					}
				}}, 2000);
		}else if(state == 1)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				coin.setX(centerXOfImageOnScreen1 -10 );
				coin.setY(centerYOfImageOnScreen1 -10 );
			}else{
				
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(15, 15);
				layoutParams.leftMargin = centerXOfImageOnScreen1 +0 ;
				layoutParams.topMargin = centerYOfImageOnScreen1 + 0;
				coin.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// In state 1, the coin is placed on square 1 if this is its first move. Only player 1's
		// first-move flag is cleared here.
		if(state == 1)
		{
			TileView temp=getTileFromTag(1);
			// Uses the half-tile sizes stored by the last centre calculation.
			centerXOfImageOnScreen1 = temp.getLeft() + centerXOnImage;
			centerYOfImageOnScreen1 = temp.getTop() + centerYOnImage;
			
			
			if(GameBoardActivity.coin1_isFirstMove)
			 {
			 	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					//  android ver 3.0, or higher. call method here 
					coin.setX(centerXOfImageOnScreen1 -10 );
					coin.setY(centerYOfImageOnScreen1 -10 );
				}else{
					
					RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(15, 15);
					layoutParams.leftMargin = centerXOfImageOnScreen1 +0 ;
					layoutParams.topMargin = centerYOfImageOnScreen1 + 0;
					coin.setLayoutParams(layoutParams);
				}
				
					GameBoardActivity.coin1_isFirstMove = false;								
				
							
		}
		 
		else if(GameBoardActivity.coin2_isFirstMove){
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//  android ver 3.0, or higher. call method here 
				coin.setX(centerXOfImageOnScreen1 - 10);
				coin.setY(centerYOfImageOnScreen1 - 10);
			}else{
				
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(15, 15);
				layoutParams.leftMargin = centerXOfImageOnScreen1 +0 ;
				layoutParams.topMargin = centerYOfImageOnScreen1 + 0;
				coin.setLayoutParams(layoutParams);
			}
			
		 }
		}
	}
	
	/**
	 * Called by frameUpdate with the foot of a ladder. It stores the top as the new position,
	 * shows a dialog, and slides the coin up for 2000 ms when the dialog closes, in the same way
	 * as snakeBite.
	 */
	public void ladder(int number){
		
		Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/Hotmb___.ttf");
		
		
		final Dialog dialog=new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.ladder_dialog);
		state=2;
		RelativeLayout main=(RelativeLayout) dialog.findViewById(R.id.main_layout);
		main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView player_name= (TextView) dialog.findViewById(R.id.player_name);
		player_name.setTypeface(type);

		TextView board_text1 = (TextView) dialog.findViewById(R.id.text);
		board_text1.setTypeface(type);
		
		TextView board_text2=(TextView) dialog.findViewById(R.id.board_text);
		board_text2.setTypeface(type);
		
		// Used as the SoundPool loop count, which counts extra repeats; a ladder of 4 stairs gives
		// 3, so the step sound plays 4 times.
		final int stair_count=util.STAIR_COUNT.get(number) - 1;
		
		int new_number=util.LADDERS_POSITIONS.get(number);
		
		TileView temp=getTileFromTag(new_number);
		
		centerXOnImage = temp.getWidth()/2;
		centerYOnImage = temp.getHeight()/2;
		
		 centerXOfImageOnScreen1 = temp.getLeft() + centerXOnImage;
		centerYOfImageOnScreen1 = temp.getTop() + centerYOnImage;
		
		final Animation ladder_anim=new TranslateAnimation(0,-(centerXOfImageOnScreen - centerXOfImageOnScreen1),0, -(centerYOfImageOnScreen - centerYOfImageOnScreen1));
		ladder_anim.setDuration(2000);
		ladder_anim.setAnimationListener(this);
		
		if(GameBoardActivity.player == 1){
			GameBoardActivity.coin1_last_pos = new_number;
		}else{
			GameBoardActivity.coin2_last_pos = new_number;
		}
		
		 
		dialog.setCancelable(true);
		dialog.show();
		
		player_name.setText(this.player_name);
		board_text1.setText("GOT LADDER");
		board_text2.setText("ACCELARATED \n FROM " + number+ " TO " + new_number);
		
		final Handler handler=new Handler();
		
		final Runnable runnable = new Runnable() {
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
		};
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				handler.removeCallbacks(runnable);
				coin.startAnimation(ladder_anim);
				if(isEnableTokenSound.equals("1")){
					token_sound.play(ladder, 1, 1, 0, stair_count, 1);
				}
			}
		});
		handler.postDelayed(runnable, 5000);
	}
	
	/**
	 * Find the tile whose tag matches the given board number.
	 * 
	 * @param tag
	 * 		The board number to look for
	 * @return tile
	 * 		The matching TileView, or null if there is none
	 */
	public TileView getTileFromTag(int tag){
		
		TileView temp=null;
		for(int i=0;i<tiles.size();i++)
		{
			
			if((Integer.parseInt(tiles.get(i).getTag().toString())==tag))
			{
				temp=tiles.get(i);
				break;
			}
		}
		return temp;
	}
	/**
	 * Returns the first tile whose coordinate matches, or null when none does.
	 */
	private TileView getTileAtCoordinate(Coordinate coordinate) {
		for (TileView tile : tiles) {
			if (tile.coordinate.matches(coordinate))
				return tile;
		}

		return null;
	}

	/**
	 * Return the locations of the pieces of this board. 
	 * The location value denotes the original index of the piece at each location.
	 * 
	 * @return locations
	 * 		A list of locations. The items of this list will denote the index.
	 */
	public LinkedList<Integer> getTileOrder() {
		LinkedList<Integer> tileLocations = new LinkedList<Integer>();
		

		// Go from left to right, top to bottom
		for (int rowI = 0; rowI < GRID_SIZE; rowI++) {
			for (int colI = 0; colI < GRID_SIZE; colI++) {
				// Cells are looked up as Coordinate(rowI, colI), as fillTiles assigns them.
				TileView tile = getTileAtCoordinate(new Coordinate(rowI, colI));
				// Every cell must have a tile, or tile is null here; fillTiles fills every cell.
				tileLocations.add(tile.originalIndex);
			}
		}

		return tileLocations;
	}

	/**
	 * fillTiles replaces this field with a new 0..n-1 list, so a list stored here is overwritten
	 * on the next rebuild.
	 */
	public void setTileOrder(LinkedList<Integer> tileLocations) {
		this.tileOrder = tileLocations;
	}
	
/**
 * Given a coordinate in grid space, get the rect describing that coordinate's
 * dimesions on the board.
 * 
 * @param coordinate
 * 		Coordinate on the board
 * @return correctRect
 * 		A rectangle denoting the given coordinate's dimensions
 */
private Rect rectForCoordinate(Coordinate coordinate) {
	// The board edges are already whole numbers from determineGameboardSizes, so flooring keeps
	// them as they are.
	int top = (int) Math.floor(gameboardRect.top);
	int left = (int) Math.floor(gameboardRect.left);

	top += coordinate.row * tileSize;
	left += coordinate.column * tileSize;

	int right = left + tileSize;
	int bottom = top + tileSize;

	return new Rect(left, top, right, bottom);
}
	/**
	 * Writes to a static TextView of GameBoardActivity, so it has to be called on the UI thread.
	 */
	public void displayRolledCount(int count){
		GameBoardActivity.rolled_count.setText("ROLLED : "+String.valueOf(count));
	}
	
	
	
}
