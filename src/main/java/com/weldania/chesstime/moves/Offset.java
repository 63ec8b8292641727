package com.weldania.chesstime.moves;

public class Offset {

	int dy = 0;
	int dx = 0;
	boolean slides = false;

	/**
	 * The first argument is the column change and the second the row change, so Offset(2, 0) moves
	 * two columns.
	 */
	public Offset(int df, int dr, boolean slide) {
		slides = slide;
		dy = df;
		dx = dr;
	}

	@Override
	public String toString() {
		return "(F" + dy + ",R" + dx + ")";
	}
}
