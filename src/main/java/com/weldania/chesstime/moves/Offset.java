/*
 * Holds one step: a column change (first constructor argument), a row change (second), and whether
 * findMoves keeps repeating the step along a ray.
 */
package com.weldania.chesstime.moves;

public class Offset {

	int columnDelta = 0;
	int rowDelta = 0;
	boolean slides = false;

	public Offset(int df, int dr, boolean slide) {
		slides = slide;
		columnDelta = df;
		rowDelta = dr;
	}

	@Override
	public String toString() {
		return "(F" + columnDelta + ",R" + rowDelta + ")";
	}
}
