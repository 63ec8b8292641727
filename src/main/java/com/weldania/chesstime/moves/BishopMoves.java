package com.weldania.chesstime.moves;

import java.util.ArrayList;
import java.util.List;

public class BishopMoves extends MoveGenerator {

	public BishopMoves(LegalMoves moves, List squares) {
		super(moves, squares);
	}
	
	/**
	 * Four diagonal directions, each sliding until it is blocked or leaves the board.
	 */
	@Override
	protected List getOffsets() {
		Offset n = new Offset(1, 1, true);
		Offset w = new Offset(1, -1, true);
		Offset e = new Offset(-1, 1, true);
		Offset s = new Offset(-1, -1, true);
		List offsets = new ArrayList();
		offsets.add(n);
		offsets.add(w);
		offsets.add(e);
		offsets.add(s);
		return offsets;
	}
}
