/*
 * Supplies the eight non-sliding L-shaped offsets, two squares on one axis and one on the other.
 * MoveGenerator.findMoves takes a single step along each and keeps squares that are empty or hold
 * an opposing piece.
 */
package com.weldania.chesstime.moves;

import java.util.ArrayList;
import java.util.List;

public class KnightMoves extends MoveGenerator {

	public KnightMoves(LegalMoves rules, List pieces) {
		super(rules, pieces);
	}
	
	@Override
	protected List getOffsets() {
		Offset n2e = new Offset(2, 1, false);
		Offset n2w = new Offset(2, -1, false);
		Offset s2e = new Offset(-2, 1, false);
		Offset s2w = new Offset(-2, -1, false);
		Offset e2n = new Offset(1, 2, false);
		Offset e2s = new Offset(1, -2, false);
		Offset w2n = new Offset(-1, 2, false);
		Offset w2s = new Offset(-1, -2, false);
		List offsets = new ArrayList();
		offsets.add(n2e);
		offsets.add(s2e);
		offsets.add(e2n);
		offsets.add(w2n);
		offsets.add(n2w);
		offsets.add(s2w);
		offsets.add(e2s);
		offsets.add(w2s);
		return offsets;
	}
}
