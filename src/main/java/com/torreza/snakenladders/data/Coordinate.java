package com.torreza.snakenladders.data;

/**
 * A cell of the board grid, row 0 at the top and column 0 at the left.
 */
public class Coordinate {

	public int row;
	public int column;

	public Coordinate(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public boolean matches(Coordinate coordinate) {
		return row == coordinate.row && column == coordinate.column;
	}
}
