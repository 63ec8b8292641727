/*
 * Generates bishop moves from four sliding offsets, each changing row and column by one, which
 * MoveGenerator.findMoves walks until the board edge or the first occupied square.
 */
package com.weldania.chesstime.moves;

import java.util.ArrayList;
import java.util.List;

public class BishopMoves extends MoveGenerator {

	public BishopMoves(LegalMoves rules, List pieces) {
		super(rules, pieces);
	}
	
	@Override
	protected List getOffsets() {
		Offset ne = new Offset(1, 1, true);
		Offset nw = new Offset(1, -1, true);
		Offset se = new Offset(-1, 1, true);
		Offset sw = new Offset(-1, -1, true);
		List offsets = new ArrayList();
		offsets.add(ne);
		offsets.add(nw);
		offsets.add(se);
		offsets.add(sw);
		return offsets;
	}
}
