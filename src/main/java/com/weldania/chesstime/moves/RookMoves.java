/*
 * Supplies four sliding offsets that each change only the column or only the row by one, so
 * MoveGenerator.findMoves walks straight lines until the edge or a blocker.
 */
package com.weldania.chesstime.moves;

import java.util.ArrayList;
import java.util.List;

public class RookMoves extends MoveGenerator {

	public RookMoves(LegalMoves rules, List pieces) {
		super(rules, pieces);
	}
	
	@Override
	protected List getOffsets() {
		Offset north = new Offset(1, 0, true);
		Offset west = new Offset(0, -1, true);
		Offset south = new Offset(-1, 0, true);
		Offset east = new Offset(0, 1, true);
		List offsets = new ArrayList();
		offsets.add(north);
		offsets.add(west);
		offsets.add(south);
		offsets.add(east);
		return offsets;
	}
}
