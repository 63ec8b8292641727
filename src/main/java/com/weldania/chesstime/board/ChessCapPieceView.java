/*
 * Draws the pieces captured so far in a game as scaled icons, with black's captured pieces in the
 * top half and white's in the bottom half. Each onDraw replays the game's moves up to maxCount and
 * splits the captures by side. It sorts them with PieceValueComparator unless the
 * showInCapturedOrder preference is true, then sizes the icons and paints the background and rows.
 * Nothing is drawn until setGame is called, and setMaxCount limits the replay to a prefix of moves
 * and requests a redraw.
 */
package com.weldania.chesstime.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceValueComparator;
import com.weldania.chesstime.chess.Side;
import com.weldania.resources.ColorRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChessCapPieceView extends View {

	private List<Piece>	 whiteCaptured;
	private List<Piece>	 blackCaptured;
	private int			 viewHeight	   = 0;
	private int			 viewWidth	   = 0;
	private int			 pieceSize	   = 0;
	private Game		 game		   = null;
	private int			 maxCount	   = Integer.MAX_VALUE;
	private ASyncActivity activity	   = null;
	private int iconSize = 0;
	
	public ChessCapPieceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChessCapPieceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Largest square size that fits each side's pieces in up to three rows
	private void computePieceSize() {
		// This is a double, so positions / row below is real division and Math.ceil rounds up; at
		// least eight slots are always planned.
		double positions = Math.max(whiteCaptured.size(), blackCaptured.size());
		if (positions < 8) {
			positions = 8;
		}
		int testPieceSize = 0;
		int sectionHeight = viewHeight / 2;
		int sectionWidth = viewWidth;
		// Example: a 320x200 view with five captures gives 8 slots and 100px per half; one row
		// fits 40, two rows min(80,50)=50, three rows min(106,33)=33, so 50 wins.
		for (int row = 1; row < 4; row++) {
			int colSize = sectionWidth / (int) (Math.ceil(positions / row));
			int rowSize = sectionHeight / row;
			int max = Math.min(colSize, rowSize);
			if (max > testPieceSize) {
				testPieceSize = max;
			}

		}
		pieceSize = testPieceSize;
	}

	
	private void drawPieces(Canvas canvas) {
		// Black's block starts 2px from the top, and white's starts at half the view height.
		int rowY = 2;
		drawPieceRow(canvas, 2, rowY, blackCaptured);
		rowY += viewHeight / 2;
		drawPieceRow(canvas, 2, rowY, whiteCaptured);
	}

	private void drawPieceRow(Canvas canvas, int initX, int initY,
			List<Piece> capturedPieces) {
		// Each step advances by iconSize + 2, which equals pieceSize.
		int xPos = initX;
		int yPos = initY;
		for (Piece curPiece : capturedPieces) {
			Rect pr = new Rect(xPos,yPos,xPos+iconSize,yPos+iconSize);
			Bitmap img = curPiece.getImage();
			Matrix matrix = new Matrix();
			// The bitmap is scaled to 4px less than the icon and shifted 2px in, leaving a margin
			// inside each cell.
			float scaledSize = iconSize - 4.0f;
			matrix.setScale(scaledSize / img.getWidth(), scaledSize / img.getHeight());
			matrix.postTranslate(pr.left + 2, pr.top + 2);
			canvas.drawBitmap(img, matrix, null);
			xPos += iconSize + 2;
			// Wraps to a new line once the next icon would pass the right edge.
			if (xPos+iconSize > viewWidth) {
				xPos = initX;
				yPos += iconSize + 2;
			}
		}
	}

	public void setMaxCount(int max) {
		maxCount = max;
		invalidate();
	}
	
	public void setActivity(ASyncActivity a) {
		activity = a;
	}
	
	public void setGame(Game g) {
		game = g;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a game nothing is painted, not even the background.
		if (game == null) {
			return;
		}
		Rect r = new Rect();
		getDrawingRect(r);
		int w = r.right - r.left;
		int h = r.bottom - r.top;
		viewHeight = h;
		viewWidth = w;
		// The lists are rebuilt on every draw, so they follow the game's current moves and
		// maxCount.
		whiteCaptured = new ArrayList<Piece>();
		blackCaptured = new ArrayList<Piece>();
		int moveCount = 0;
		for (Move m : (List<Move>) game.getMoves()) {
			moveCount++;
			// With the default Integer.MAX_VALUE every move counts, and a maxCount of 0 gathers no
			// captures.
			if (moveCount > maxCount) {
				break;
			}
			if (m.getCaptured() != null) {
				Side capSide = Piece.sideOf(m.getCaptured());
				if (capSide == Side.BLACK) {
					blackCaptured.add(m.getCaptured());
				} else {
					whiteCaptured.add(m.getCaptured());
				}				
			}
		}
		boolean showInOrder = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getBoolean("showInCapturedOrder", false);
		if (!showInOrder) {
			Collections.sort(whiteCaptured, new PieceValueComparator());
			Collections.sort(blackCaptured, new PieceValueComparator());
		}
		this.computePieceSize();		
		// This is two pixels smaller than the cell, matching the 2px gap drawPieceRow adds after
		// each icon.
		iconSize = pieceSize - 2;
		Paint p = new Paint();
		p.setColor(getContext().getResources().getColor(ColorRes.capturedPiecesBackground));
		canvas.drawRect(r, p);
		drawPieces(canvas);
	}

}
