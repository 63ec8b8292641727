/*
 * Shows captured pieces in two bands, black's in the top half of the view and white's in the
 * bottom half. setCapturedPieces stores a copy and invalidates. onDraw then splits the list by
 * Piece.sideOf and sorts each half with PieceValueComparator unless the showInCapturedOrder
 * preference is on. It then computes one cell size for both halves, fills the background and draws
 * each list in rows that wrap at the view width. Nothing, not even the background, is drawn until
 * setCapturedPieces has been called.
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

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceValueComparator;
import com.weldania.chesstime.chess.Side;
import com.weldania.resources.ColorRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This Class displays the captured pieces.
 *
 **/
public class ChessAnalyzeCapPieceView extends View {
    
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int cellSize = 0;
    private int pieceSize = 0;
    private List capturedPieces = null;
    private List whiteCaptured;
    private List blackCaptured;
    
    /**
     * Construct the canvas.
     */
    public ChessAnalyzeCapPieceView(final Context context, final AttributeSet attrs) {
	super(context, attrs);
    }    

    /**
     * Construct the canvas with the default style.
     */
    public ChessAnalyzeCapPieceView(final Context context, final AttributeSet attrs, 
                                    final int defaultStyle) {
	super(context, attrs, defaultStyle);
    }

    /**
     * Figure out how many icons will fit in the section reserved
     * for white or black, then fint the largest possible icon size...
     *
     */
    private void computeCellSize() {
        // Tries 1 to 3 rows per half, with at least 8 icons assumed. For width 480, height 200 and
        // 10 icons, 1 row gives min(48,100)=48, 2 rows min(96,50)=50 and 3 rows min(120,33)=33, so
        // cellSize is 50.
        double icons = Math.max(whiteCaptured.size(), blackCaptured.size());
        
        if (icons < 8) {
        	icons = 8;  // at least 8 icons per section.
        }
        
        int newCellSize = 0;
        int viewSegment = viewHeight / 2;
        
        for(int rows=1; rows < 4; rows++) {
            int numSpace = Math.min(viewWidth / (int)Math.ceil(icons / rows),
                                viewSegment / rows);
            if (numSpace > newCellSize) {
                newCellSize = numSpace;
            }
        }
        cellSize = newCellSize;
    }
    
    /* Draw the UI element. */
    private void drawCaptured(Canvas canvas) {
        int top = 2;
        // Black's pieces start 2 px from the top; white's start 2 px below the middle.
        drawPieceRow(canvas, 2, 2, blackCaptured);
        drawPieceRow(canvas, 2, top + viewHeight / 2, whiteCaptured);
    }

    /**
     * Draws left to right, one cell per piece, moving down one cell and back to the start column
     * when the next cell would pass viewWidth.
     */
    private void drawPieceRow(Canvas canvas, int left, int top, List capped) {
        final int startLeft = left;
        Iterator capIt = capped.iterator();
        while (capIt.hasNext()) {
            Rect r = new Rect(left,top,left+pieceSize, top+pieceSize);
            final Bitmap piece = ((Piece)capIt.next()).getImage();

            /**
             * Scale picture to the cell.
             */
            final Matrix matrix = new Matrix();
            // Each bitmap is scaled to pieceSize minus 4, leaving a 2 px margin inside its cell.
            float newSize = pieceSize-4f;
            matrix.setScale(newSize / piece.getWidth(), 
                            newSize / piece.getHeight());
            matrix.postTranslate(r.left+2f, r.top+2f);
            canvas.drawBitmap(piece, matrix, null);
            // Each step is pieceSize + 2, which equals cellSize. A row wraps when the next cell
            // would pass viewWidth.
            left += pieceSize+2;
            if (left+pieceSize > viewWidth) {
                top+=pieceSize+2;
                left = startLeft;
            }           
        }    
    }
    
    public void setCapturedPieces(List capturedPieces) {
	// Copying keeps later changes to the caller's list from affecting what is drawn.
	this.capturedPieces = new ArrayList(capturedPieces);
        invalidate();
    }

	@Override
	protected void onDraw(final Canvas canvas) {
        // the content rectangle is nominally the actual drawing rect.
        Rect r = new Rect();
        getDrawingRect(r);        
        viewWidth = r.right-r.left;
        viewHeight = r.bottom-r.top;
        
        if (capturedPieces == null) {
            return;
        }

        /* Populate the lists to be sorted. */
        whiteCaptured = new ArrayList();
        blackCaptured = new ArrayList();        
        Iterator capIt = capturedPieces.iterator();
        
        while (capIt.hasNext()) {
            Piece p = (Piece)capIt.next();
            // Any piece not reported as black goes into the white list.
            if (Piece.sideOf(p)==Side.BLACK) {
                blackCaptured.add(p);
            } else {
                whiteCaptured.add(p);
            }
        }
        
        boolean showInOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getBoolean("showInCapturedOrder", false);
        if (!showInOrder) {
            java.util.Collections.sort(whiteCaptured, new PieceValueComparator());
            java.util.Collections.sort(blackCaptured, new PieceValueComparator());
        }

        computeCellSize();
        // The 2 px taken off here is added back as the step in drawPieceRow, so each piece
        // occupies exactly one cell.
        pieceSize = cellSize-2;
        Paint bg = new Paint();
        bg.setColor(getContext().getResources().getColor(ColorRes.capturedBackground));
        canvas.drawRect(r, bg);
        drawCaptured(canvas);

    }
}
