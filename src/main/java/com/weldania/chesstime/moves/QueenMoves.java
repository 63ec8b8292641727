/*
 * Combines the rook's four straight and the bishop's four diagonal sliding offsets, so
 * MoveGenerator.findMoves walks all eight lines from the start square until the board edge or the
 * first occupied square.
 */
package com.weldania.chesstime.moves;

import java.util.ArrayList;
import java.util.List;

public class QueenMoves extends MoveGenerator {

	public QueenMoves(LegalMoves rules, List pieces) {
		super(rules, pieces);
	}
	
	@Override
	protected List getOffsets() {
		Offset n = new Offset(1, 0, true);
		Offset w = new Offset(0, -1, true);
		Offset s = new Offset(-1, 0, true);
		Offset e = new Offset(0, 1, true);
		Offset ne = new Offset(1, 1, true);
		Offset nw = new Offset(1, -1, true);
		Offset se = new Offset(-1, 1, true);
		Offset sw = new Offset(-1, -1, true);
		List offsets = new ArrayList();
		offsets.add(n);
		offsets.add(w);
		offsets.add(s);
		offsets.add(e);
		offsets.add(ne);
		offsets.add(nw);
		offsets.add(se);
		offsets.add(sw);
		return offsets;
	}
}
