/*
 * Fires after a long press on an empty square, asking the listener to supply a piece there.
 */
package com.weldania.chesstime.board;

class LongPressTask implements Runnable  {
	final AnalyzeChessBoardView view;
	
	LongPressTask(AnalyzeChessBoardView v) {
		view = v;
	}
	
	@Override
	public void run() {
    	if (view.pressedSquare!=null) {
    		
    		view.listener.askForPiece(view.pressedSquare, null);
    	}
	}
}
