package com.torreza.snakenladders.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torreza.snakenladders.ui.TileView;

import java.util.List;

/**
 * Cuts the board image into gridSize x gridSize tiles, row-major from the top left, and hands
 * them out in slice order. Each tile is tagged with the square number of its cell: square 1 at
 * the bottom left, the rows running alternately left to right and right to left.
 */
public class TileSlicer {

	private final Bitmap original;
	private final int gridSize;
	private final Context context;
	private List<Integer> sliceOrder;
	private int next = 0;

	public TileSlicer(Bitmap original, int gridSize, Context context) {
		this.original = original;
		this.gridSize = gridSize;
		this.context = context;
	}

	public void setSliceOrder(List<Integer> sliceOrder) {
		this.sliceOrder = sliceOrder;
		next = 0;
	}

	public TileView getTile() {
		int index = sliceOrder.get(next++);
		int row = index / gridSize;
		int column = index % gridSize;
		int sliceWidth = original.getWidth() / gridSize;
		int sliceHeight = original.getHeight() / gridSize;

		TileView tile = new TileView(context);
		tile.setScaleType(ImageView.ScaleType.FIT_XY);
		tile.setImageBitmap(Bitmap.createBitmap(original, column * sliceWidth,
				row * sliceHeight, sliceWidth, sliceHeight));
		tile.originalIndex = index;

		int rowFromBottom = gridSize - 1 - row;
		int square = rowFromBottom % 2 == 0 ? column + 1 : gridSize - column;
		tile.setTag(rowFromBottom * gridSize + square);
		return tile;
	}
}
