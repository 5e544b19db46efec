package com.torreza.snakenladders.ui;

import android.content.Context;
import android.widget.ImageView;

import com.torreza.snakenladders.data.Coordinate;

/**
 * One tile of the board image. Its tag is the board square number it shows.
 */
public class TileView extends ImageView {

	public Coordinate coordinate;
	public int originalIndex;

	public TileView(Context context) {
		super(context);
	}
}
