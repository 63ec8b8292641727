/*
 * Draws an interactive 8x8 analysis board and turns touches into position edits that are reported
 * to a GameDataSource listener. onDraw reloads preferences and sizes the squares from the view's
 * drawing rect. It then paints the background, grid, coordinates, pieces, move hints and the
 * last-move and castling-rook overlays, placing every square through getSquareRect, which honours
 * the player's colour and the saved rotation flag. handleTouch works as a two-tap state machine:
 * the first tap on a piece sets selected and computes legalTargets, and the second tap builds a
 * new piece list and reports it through onPositionChanged or askForPiece. A press held on an empty
 * square schedules LongPressTask. The listener must be set before any touch or any call that
 * reaches clearSelection, because both call it.
 */
package com.weldania.chesstime.board;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldania.chesstime.activity.GameDataSource;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.moves.LegalMoves;
import com.weldania.resources.ColorRes;
import com.weldania.resources.values.DimenRes;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class contains the logic for the analysis chess board.  Gets called with
 * each screen refresh.
 *
 **/
public class AnalyzeChessBoardView extends View {

    public static String logTag = "AnalyzeChessBoardView";
    
    /**
     * Recomputed on each onDraw as one eighth of the shorter side; it stays 0 until the first
     * draw, so every square rect before then is degenerate.
     */
    private int squareSize = 0;  /* Size of the square on the screen */
    /**
     * Horizontal margin that centres the board when the view is wider than it is tall; it is added
     * to every x coordinate.
     */
    private int boardOffsetX = 0;
    
    /**
     * The pieces on the board..
     */
    private List<PieceOnSquare> pieces = null;
    
    /**
     * Set by setGame from the game's colour; getSquareRect flips the board when exactly one of
     * this and boardRotated is true.
     */
    private boolean blackAtBottom = false;            /* true if black belongs to this user. */
    /**
     * Read from the "analyze_boardRotate" preference in the constructors and written back by
     * toggleRotation.
     */
    private boolean boardRotated = false; /* state of rotation button. */
    /**
     * Recomputed in onDraw as 7% of the square size; drawPiece shrinks normal pieces by it on each
     * side and enlarges the selected piece by twice it.
     */
    private float pieceInset = 2.0F;
    

    /** The piece that is currently being selected for a move */
    private PieceOnSquare selected = null;
    /**
     * Squares the selected piece may reach, from LegalMoves; null when nothing is selected. With
     * move assist on, they drive the hints and reject second taps elsewhere.
     */
    private List<Square> legalTargets = null;

    /* Notified about selections and changes made on the board. */
    GameDataSource listener = null;

    
    /**
     * When lastFrom is non-null, drawPieces skips both squares, drawLastMove draws them on top,
     * and handleTouch ignores the touch; lastMove must then be non-null too.
     */
    private PieceOnSquare lastMove = null;
    private Square lastFrom = null;
    private Piece pendingPiece = null;
    
    /** The rook moved along with the king when castling.
     */
    private PieceOnSquare castleRookMove = null;
    /**
     * Set by handleTouch when a king moves from column 4 to column 6 or 2; non-null means
     * castleRookMove is set as well.
     */
    private Square castleRookFrom = null;

    private Piece placeholderPiece = null;
    
    /**
     * Theme name from the "boardColor" preference; onDraw uses it to pick solid paints, tile
     * bitmaps or a full-board image.
     */
    private String boardColor = "DEFAULT";
    
    /**
     * Gates the hints, the legality check on the second tap, en passant capture, castling of the
     * rook and promotion handling.
     */
    private boolean moveAssistEnabled;
    private boolean showCoordinates;
    private boolean showClassicMoves;
    /**
     * When false, handleTouch cancels any pending long press and passes every event straight to
     * View.
     */
    private boolean touchEnabled = true;
    
    /**
     * Construct the canvas.
     */
    public AnalyzeChessBoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        // The rotation flag is read here so that the first draw already uses the saved
        // orientation.
        loadRotationPref();
    }    

    /**
     * Construct the canvas with the default style.
     */
    public AnalyzeChessBoardView(final Context context, final AttributeSet attrs, 
                                 final int defaultStyle) {
    		super(context, attrs, defaultStyle);
        // Same as the two-argument constructor: the first draw needs the saved rotation flag.
        loadRotationPref();
    }

    /**
     * Linear scan that returns the first piece whose square equals the argument, or null; a null
     * pieces list throws, which onTouchEvent catches.
     */
    private PieceOnSquare findPieceOn(final Square square) {
    	for(final PieceOnSquare p : pieces) {
            if (p.getSquare().equals(square)) {
                return p;
            }
    	}
        return null;
    }
        
    /**
     * Bounds are inclusive, so a point on the edge shared by two squares goes to whichever
     * Square.getAll lists first; points in the side margins or outside the board give null.
     */
    private Square squareAt(float x, float y) {
        for(Square s : Square.getAll()) {
            
            Rect r = getSquareRect(s);
            if (r.left <= x && r.right >= x &&
                r.top <= y && r.bottom >= y) {
                return s;
            }           
        }
        return null;
    }

    /** 
     * Draw the rook castling move.
     */
    private void drawCastleRook(Canvas canvas) {
        // Nothing is drawn unless a castling move is shown; castleRookFrom and castleRookMove are
        // set together in handleTouch.
        if (getCastleRookFrom() == null) {
            return;
        }
        drawPiece(canvas, getCastleRookMove());        
    }    
    
    
    /**
     * The radius comes from the width alone, so the circle fits the rect only when the rect is
     * square, as it is for the move dots.
     */
    private final void drawDot(Canvas canvas, Rect r, Paint paint) {
        int radius = (r.right - r.left)/2;
        canvas.drawCircle(r.left+radius, r.top+radius, radius, paint);
    }
    
    /**
     * Draw a PieceOnSquare on the screen.
     */
    private void drawPiece(final Canvas canvas, final PieceOnSquare pos) {
        Square sq = pos.getSquare();
        Rect r = getSquareRect(sq);
        final Bitmap piece = pos.getPiece().getImage();
        float inset = pieceInset;

        /**
         * Scale picture and/or position depending on selection.
         */
        final Matrix matrix = new Matrix();
        
        // The selected piece is drawn larger by using a negative inset instead of a positive one.
        if (selected != null && selected.equals(pos)) { 
            inset = - (pieceInset * 2);  /* highlight */
        }

        // With squareSize 80 and pieceInset 5.6, a normal piece is scaled to 68.8 px and drawn 5.6
        // px in; the selected one uses inset -11.2, giving 102.4 px starting 11.2 px up and left,
        // so it overlaps its neighbours.
        float newSize = squareSize - 2 * inset;
        matrix.setScale(newSize / piece.getWidth(), 
                        newSize / piece.getHeight());
        matrix.postTranslate(r.left+inset, r.top+inset);
        canvas.drawBitmap(piece, matrix, null);
    }

    /**
     *
     * Draw a rectangle inside a square.  Used to show legal moves.
     */
    private void drawSquareOutline(Canvas canvas, Square square, Paint p, int inset) {
        Rect r;
        // getSquareRect returns a new Rect, so shrinking it in place affects nothing else.
        r = getSquareRect(square);
        r.top += inset;
        r.left += inset;
        r.right -= inset;
        r.bottom -= inset;
        
        // A Paint keeps its default fill style unless told otherwise, and the one from
        // drawMoveHints only gets a colour, so this fills the inset area.
        canvas.drawRect(r, p);
    }

    /**
     * Reads the same preference key as loadRotationPref, for callers that have a Context but no
     * view.
     */
    public static boolean isRotationEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).
            getBoolean("analyze_boardRotate", false);
    }

    private Rect getSquareRect(Square sq) {
        int x = 0, y = 0;

        // Black at the bottom and the rotate button cancel each other out: if both are set, the
        // board is drawn unflipped.
        boolean flipped = blackAtBottom;
        if (boardRotated) {
            flipped = !flipped;
        }
        
        // Flipping mirrors both axes. With squareSize 80, column 2 row 5 maps to x=160, y=400
        // unflipped and to x=400, y=160 flipped.
        if (flipped) {
            /* Flipped orientation. */
            x = squareSize * (7-sq.column);
            y = squareSize * (7-sq.row);
        } else {
            x = squareSize * (sq.column);
            y = squareSize * (sq.row);
        }        
        // The +1 keeps the outer grid line at pixel 0 clear of the square. The example above with
        // offset 0 gives (161,401,241,481).
        return new Rect(x+1+boardOffsetX,y+1,x+1+squareSize+boardOffsetX, y+1+squareSize);
    }


    /**
     * Returns the very same list object, not a copy.
     */
    private List toPieceList(final List pieces) {
        return pieces;
    }
    
    /**
     * Classic-style hints fill each legal target, inset by 2 px, in the hint outline colour.
     */
    private void drawMoveHints(Canvas canvas) {
        if (!moveAssistEnabled) {
            return;
        }
        if (legalTargets == null) {
            return;
        }
        Paint p = new Paint();       
        p.setColor(getContext().getResources().getColor(ColorRes.moveHintOutline));

        for(Square s : legalTargets) {
            drawSquareOutline(canvas, s, p,2);
        }        
    }
    
    
    /**
     * In classic mode this delegates to drawMoveHints; otherwise each target gets an outer dot
     * with an inner dot on top.
     */
    private final void drawMoveHighlights(Canvas canvas) {
        if (!moveAssistEnabled) {
            return;
        }
        if (showClassicMoves) {
            drawMoveHints(canvas);
            return;
        }        
        if (legalTargets == null) {
            return;
        }

        Paint p = new Paint();       
        p.setColor(getContext().getResources().getColor(ColorRes.moveDotInner));
        // The alpha is set after setColor because setColor replaces the alpha along with the
        // colour.
        p.setAlpha(200);
        Paint outerPaint = new Paint();       
        outerPaint.setColor(getContext().getResources().getColor(ColorRes.moveDotOuter));
        outerPaint.setAlpha(150);

        for(Square s : legalTargets) {
            Rect r = getSquareRect(s);            
            // With squareSize 80, inset 26 leaves a 28 px box, so the outer radius is 14; the
            // second inset of 2 leaves 24 px, so the inner radius is 12.
            int inset = (r.bottom - r.top) / 3;
            r.top += inset;
            r.left += inset;
            r.right -= inset;
            r.bottom -= inset;

            drawDot(canvas, r, outerPaint);                        

            inset = 2;
            r.top += inset;
            r.left += inset;
            r.right -= inset;
            r.bottom -= inset;
            
            drawDot(canvas, r, p);
        }        
    }

    private void drawLastMove(Canvas canvas) {
        // lastMove is read without its own null check, so it must be set whenever lastFrom is set.
        if (getLastFrom() == null) {
            return;
        }
        
        Paint p = new Paint();
        p.setColor(getContext().getResources().getColor(ColorRes.lastMoveLine));
        
        Rect r = getSquareRect(getLastFrom());
        Rect r2 = getSquareRect(getLastMove().getSquare());
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(3.0f);
        
        /**
         * the line goes from the center of the from/to squares.
         * if same square, you get a dot.
         */
        canvas.drawLine(r.left+squareSize/2, r.top+squareSize/2, 
                        r2.left+squareSize/2, r2.top+squareSize/2, p);
        // The moved piece is drawn after the line so that it sits on top of it.
        drawPiece(canvas, getLastMove());        
    }
    
    
    
    /**
     * Labels go only on row 7 and column 0. The shared corner shows the full Square string, other
     * row-7 squares show its first character, and other column-0 squares drop that first
     * character.
     */
    private void drawCoordinates(Canvas canvas) {
        if (!showCoordinates) {
            return;
        }
        final Paint p = new Paint();

        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setARGB(255, 0x33, 0x00, 0xCC);
        p.setTextSize(getResources().getDimension(DimenRes.chessclock_s_font));
        
        for(Square s: Square.getAll()) {
            if (s.row ==7 || s.column==0) {
                // Positions come from getSquareRect, so when the board is flipped the labels move
                // with their squares to the opposite edges.
                Rect r = getSquareRect(s);
                r.top += squareSize / 2;
                // The text starts 10% of a square in from the left, and its baseline sits 2 px
                // below the middle of the square.
                r.left += (squareSize * 0.10);
                String str = s.toString();
                if (s.row==7 && s.column !=0) {
                    str = str.substring(0,1);
                }
                if (s.row!=7 && s.column ==0) {
                    str = str.substring(1);
                }

                canvas.drawText(str, r.left, r.top+2, p);
            }
        }
    }
    
    
	/**
	 * Returns early when no position has been supplied yet. Squares belonging to the last move or
	 * the castling rook are skipped so that the overlays drawn after them are not doubled.
	 */
	private void drawPieces(final Canvas canvas) {
        if (pieces == null) {
            return;
        }

        for(final PieceOnSquare pos: pieces) {
        	// Pieces of the last move and the castling rook are drawn separately.
        	if (getLastFrom() != null && getLastFrom().equals(pos.getSquare())) {
                continue;
            }
            if (getLastFrom() != null && getLastMove().getSquare().equals(pos.getSquare())) {
                continue;
            }

            if (getCastleRookFrom() != null && getCastleRookFrom().equals(pos.getSquare())) {
                continue;
            }
            if (getCastleRookFrom() != null && getCastleRookMove().getSquare().equals(pos.getSquare())) {
                continue;
            }
            drawPiece(canvas, pos);
        }
    }    
    
    
    
    /**
     * Uses the same key that toggleRotation writes and isRotationEnabled reads.
     */
    private void loadRotationPref() {
        boardRotated = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getBoolean("analyze_boardRotate", false);
    }

    /** 
     * Place an extra piece on the board.
     */
    public List<PieceOnSquare> withPieceAdded(final Square square, final Piece piece) {
        final List<PieceOnSquare> ret = new ArrayList<PieceOnSquare>(pieces);
        ret.add(new PieceOnSquare(piece, square));
        clearSelection();
        selected = null;
        return ret;
    }
    
    /**
     * Clear any move assistance and selection state.
     */            
    public void clearSelection() {
        castleRookFrom = null;
        castleRookMove = null; /* Clear state */
        /* reset gui state. */
        selected = null;
        legalTargets = null;
        lastFrom = null;
        lastMove = null;      
        invalidate();
        listener.refresh();
    }
    
    /**
     * Draw the border lines of the Grid.  They are doubled unless
     * single grid lines are requested.
     */
    protected void drawGrid(final Canvas canvas, final Paint paint) {
        // The last pixel index of the board; with squareSize 80 this is 639, so doubled lines land
        // at 0 and 1 and at 639 and 638 on each axis.
        int boardSize = 8 * squareSize - 1;

        int lineCount = 2;
        // Drawing two lines per edge gives each border a thickness of 2 px; the single-line
        // setting drops the inner one.
        if (AppUtils.useSingleGridLine(getContext())) {
            lineCount = 1;
        }
        
        for(int line = 0; line < lineCount; line++) {
            /* Draw horizontal lines  */
            canvas.drawLine(boardOffsetX, line, boardOffsetX +1+boardSize, line, paint);
            canvas.drawLine(boardOffsetX, boardSize -line, boardOffsetX+boardSize + 1, boardSize - line, paint);

            /* Draw vertical lines  */
            canvas.drawLine(boardOffsetX+line, 0, boardOffsetX+line, boardSize + 1, paint);
            canvas.drawLine(boardOffsetX+boardSize-line, 0, boardOffsetX+boardSize-line, boardSize + 1, paint);
        }
    }
    
    /**
     * Draw a stretch-fit image on the entire playing board
     */
    protected final void drawImageByName(final Canvas c, String name, int boardSize) {
        // Stretches the asset to a boardSize square at the horizontal offset, ignoring the image's
        // aspect ratio.
        Bitmap bmp = BoardTheme.loadAsset(getContext(), name);
        Matrix m = new Matrix();
        float newSize = boardSize;
        m.setScale(newSize / bmp.getWidth(), newSize / bmp.getHeight());
        
        m.postTranslate(boardOffsetX, 0);
        c.drawBitmap(bmp, m, null);        
    }    
    
    /**
     * Draw a stretch-fit image on one square
     */
    protected final void drawSquareImage(final Canvas c, String name, boolean isDark, int x, int y, int squareSize) {
        // The tile is chosen by isDark alone and scaled to the field squareSize; only x and y from
        // the caller set its position.
        Bitmap bmp = BoardTheme.getBoardBitmap(isDark);
        Matrix m = new Matrix();
        float newSize = this.squareSize;
        m.setScale(newSize / bmp.getWidth(), newSize / bmp.getHeight());                

        m.postTranslate(x+boardOffsetX, y);
        c.drawBitmap(bmp, m, null);        
    }
    
    /* Set the listener notified of board changes. */
    public void setListener(GameDataSource listener) {
        // Must be called before the first touch, setGame or clearSelection, since those call the
        // listener.
        this.listener = listener;
    }

    /**
     * Update the internal game mdoel.
     */
    public void setGame(final Game game) {
        // Only the player's colour and the piece list are taken from the game.
        blackAtBottom = (game.getMyColor()== Side.BLACK);
        selected = null;
        pieces = game.getBoard();

        // The selection is reset only when no last-move overlay is shown, so an overlay in
        // progress survives a position update.
        if (getLastMove() == null) {
            clearSelection();
        }        
    }

    /*
     * Update the pieces from another source. 
     */
    public void setPieces(List pieces) {
        // Does not invalidate, so the caller must trigger a redraw.
        selected = null;
        this.pieces = pieces;
    }
    
    /**
     * Convert touch events into a from/to square move.
     * then apply them to the game via the listener.
     */ 
    volatile Square pressedSquare = null;
    final Handler handler = new Handler();
    /**
     * Shares this view with the task so that run can read pressedSquare and reach the listener.
     */
    Runnable longPressTask = new LongPressTask(this);

    /**
     * The long-press bookkeeping runs before the overlay check so that a lift or move still
     * cancels the task while touches are otherwise ignored.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!touchEnabled) {
            pressedSquare = null;
            handler.removeCallbacks(longPressTask);
            return super.onTouchEvent(event);            
        }
        // Cancel a pending long press when the finger leaves the square or lifts.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	Square sq = squareAt(event.getX(),  event.getY());
        	if (sq==null || !sq.equals(pressedSquare)) {
            	pressedSquare = null;
            	handler.removeCallbacks(longPressTask);        		
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
        	pressedSquare = null;
        	handler.removeCallbacks(longPressTask);
        }
        
        
        /* Can't really support touches while animating. */
        if (this.getLastFrom() != null) {
            return super.onTouchEvent(event);            
        }

        // Every event type, including moves and lifts, reaches the selection logic below.
        Square sq = squareAt(event.getX(), event.getY());

        if (sq == null) {
        	clearSelection();
            /* user clicked between squares, ignore. */
            listener.refresh();
            return super.onTouchEvent(event);
        }

        // First tap: select the piece on the touched square, if there is one.
        if (selected == null) {
            /* Select the piece  */
            selected = null;

            //sq is non null at this point, but warning remains.
            if (sq!=null) {
            	selected = findPieceOn(sq);
            }

            if (selected == null) {
            	// Touched an empty square: a long press asks for a piece to place.
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		pressedSquare = sq;
            		// The task fires 500 ms later unless a move off the square or a lift cancels
            		// it first.
            		handler.postDelayed(longPressTask, 500);
            		// Returning true for the down event makes Android deliver the following move
            		// and up events, which the cancel logic above needs.
            		return true;
            	}
            } else {
                // If LegalMoves throws, the stack trace is printed, the piece stays selected and
                // onPieceSelected is skipped.
                try {
                    LegalMoves lm = new LegalMoves(pieces);
                	List<Square> lst = lm.legalMovesFor(selected);

                	legalTargets = null;
                	if (lst != null) {
                		legalTargets = lst;
                	}

                	listener.onPieceSelected(selected);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            invalidate();
        } else  {
        	// Second tap on a different square: treat it as a move of the selected piece.
        	if (!sq.equals(selected.getSquare())) {
        		
                boolean legal = true;
                
                // Legality is enforced only with move assist on and targets known; otherwise any
                // square is accepted.
                if (moveAssistEnabled) {
                    if (legalTargets != null) {
                        legal =  legalTargets.contains(sq);
                    }
                }
                
                if (legal) {
                    legalTargets = null;
                    
                    PieceOnSquare pc = findPieceOn(sq);
                    if (pc == null && moveAssistEnabled && selected.getPiece().type == PieceType.PAWN) {
                    	// A diagonal pawn move onto an empty square captures the piece beside the
                    	// pawn. For example, a pawn on row 3, column 4 moving to row 2, column 5
                    	// looks at row 3, column 5.
                    	if (selected.getSquare().column != sq.column) {
                    		// en passant...maybe.
                            Square passedSquare = Square.at(selected.getSquare().row, sq.column);
                            pc = findPieceOn(passedSquare);
                    	}
                    }
                    List<PieceOnSquare> changedPieces;
                    PieceOnSquare movedPiece;
                    if (pc != null) {  // capturing...
                        // A capture builds a fresh copy without the mover and the captured piece.
                        changedPieces = new ArrayList<PieceOnSquare>(pieces);
                        changedPieces.remove(selected);
                        changedPieces.remove(pc);
                        movedPiece = new PieceOnSquare(selected.getPiece(), sq);
                    } else {
                        // A quiet move works on the list itself, so the removal and the later
                        // additions change the view's pieces directly.
                        changedPieces = toPieceList(pieces);
                        changedPieces.remove(selected);
                        movedPiece = new PieceOnSquare(selected.getPiece(), sq);
                        if (moveAssistEnabled) { // handle castling
                        	Square selectedSquare = selected.getSquare();
                            if (selected.getPiece().type == PieceType.KING) {
                            	castleRookFrom = null;
                            	// King from column 4 to column 6 moves the rook from H to F on the
                            	// same rank; column 4 to column 2 moves it from A to D.
                            	if (selectedSquare.column == 4 && sq.column == 6) {
                            		castleRookFrom = Square.findByName("H" + selectedSquare.getRank());
                            		castleRookMove = new PieceOnSquare(
                            				Piece.of(PieceType.ROOK, selected.getPiece().side),
                            				Square.findByName("F" + selectedSquare.getRank()));
                            	}
                            	if (selectedSquare.column == 4 && sq.column == 2) {
                            		castleRookFrom = Square.findByName("A" + selectedSquare.getRank());
                            		castleRookMove = new PieceOnSquare(
                            				Piece.of(PieceType.ROOK, selected.getPiece().side),
                            				Square.findByName("D" + selectedSquare.getRank()));
                            	}
                            	if (castleRookFrom != null) {
                            		// The rook's old entry is removed and its new one added, so
                            		// the reported list already holds the castled rook, and
                            		// castleRookFrom keeps both rook squares out of drawPieces.
                            		changedPieces.remove(new PieceOnSquare(castleRookMove.getPiece(), castleRookFrom));
                            		changedPieces.add(castleRookMove);
                            	}
                            }                            
                        }
                    }
                    boolean promotion = false;
                    // A pawn reaching row 0 or 7 is not added at its target; instead the listener
                    // gets the square and the pawn through askForPiece.
                    if (moveAssistEnabled && selected.getPiece().type == PieceType.PAWN && (sq.row == 0 || sq.row == 7)) {
                    	promotion = true;
                    	// Works on a fresh copy so that the promotion path does not edit the list
                    	// any further.
                    	changedPieces = new ArrayList<PieceOnSquare>(changedPieces);
                    	changedPieces.remove(sq);
                    }
        			if (promotion) {
        				// The listener gets the target square and the pawn and is expected to
        				// supply the new piece; onPositionChanged below still reports the list
        				// without the pawn.
        				listener.askForPiece(sq, movedPiece.getPiece());
        			} else {
        				changedPieces.add(movedPiece);
        			}
        			selected = null;
        			// The selection is cleared before reporting, so the listener sees refresh
        			// first and onPositionChanged second.
        			clearSelection();
        			if (pc != null) {
        				// The captured piece is reported as the second argument; quiet moves and
        				// promotions without capture pass null.
        				listener.onPositionChanged(changedPieces, pc.getPiece());
        			} else {
        				listener.onPositionChanged(changedPieces, null);
        			}
        			this.selected = null;
        			invalidate();
                }           	
        	} else { 
                // Tapping the selected piece again deselects it and refreshes the listener.
                selected = null;
                invalidate();
                legalTargets = null;
                listener.refresh();
            }
        }
        return super.onTouchEvent(event);        
    }
    
    /**
     * Load preferences, called once per screen refresh.
     */
    public void loadPreferences() {
        // Defaults when a key is absent: no coordinates, the DEFAULT board, move assist on and
        // classic hints on.
        showCoordinates = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getBoolean("analyzeShowCoordinates", false);

        boardColor = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getString("boardColor", "DEFAULT");

        moveAssistEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getBoolean("analyzeMoveAssist", true);
        
        showClassicMoves = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getBoolean("showClassicMoves", true);
    }



	/**
	 * Get the place the last move ended up.
	 */
	public PieceOnSquare getLastMove() {
		return lastMove;
	}

	public boolean hasLastMove() {
		// True while a last-move overlay is in place.
		return lastMove!=null;
	}

	public Square getLastFrom() {
		return lastFrom;
	}
	
	
    public Square getCastleRookFrom() {
		return castleRookFrom;
	}


	public PieceOnSquare getCastleRookMove() {
		return castleRookMove;
	}

	/**
	 * Rotate the board display, toggle our saved setting.
	 */
	public void toggleRotation() {
        // commit writes synchronously, so isRotationEnabled sees the new value at once.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        boardRotated = !boardRotated;
        editor.putBoolean("analyze_boardRotate", boardRotated);
        editor.commit();
        invalidate();
		
	}

	/**
	 * Remove the currently selected piece from the list.
	 */
	public List listWithoutSelected() {
		// Returns a copy without the selected piece; pieces itself is unchanged, and the selection
		// and overlays are cleared.
		final List ret = new ArrayList(pieces);
        ret.remove(selected);
        clearSelection();
        selected = null;
        return ret;
	}
	
    /*
     * Draw the game board.
     */
    @Override protected void onDraw(final Canvas canvas) {      
        // Preferences and the board colour are reloaded on every draw, so settings changes appear
        // on the next invalidate.
        loadPreferences();
        BoardTheme.loadBoardColor(getContext());
        // the content rectangle is nominally the actual drawing rect.

        Rect r = new Rect();
        getDrawingRect(r);        
        // The board is a square as large as the shorter side. A 720x1000 view gives squareSize 90
        // and offset 0; a 1000x720 view gives squareSize 90 and offset (1000-720)/2 = 140.
        int boardSize = r.right-r.left;
        int boardHeight = r.bottom-r.top;

        if (boardSize > boardHeight) {
            boardSize = boardHeight;
        }
        squareSize = boardSize / 8;

        boardOffsetX = Math.abs(squareSize * 8 - (r.right-r.left)) / 2;
        // With squareSize 90 this gives an inset of 6.3 px.
        pieceInset = (float)(squareSize * 0.07);
        
        Paint dark = new Paint();  /* Dark grid. */
        dark.setColor(getContext().getResources().getColor(ColorRes.squareDark));

        Paint light = new Paint();  /* Light grid. */
        light.setColor(getContext().getResources().getColor(ColorRes.squareLight));

        /* Board color set by the user. */
        if (boardColor.equals("GRAY")) {
            light.setColor(getContext().getResources().getColor(ColorRes.grayLight));
            dark.setColor(getContext().getResources().getColor(ColorRes.grayDark));
        } else if (boardColor.equals("BLUE")) {
            light.setColor(getContext().getResources().getColor(ColorRes.blueLight));
            dark.setColor(getContext().getResources().getColor(ColorRes.blueDark));
        } else if (boardColor.equals("ORANGE")) {
            light.setColor(getContext().getResources().getColor(ColorRes.orangeLight));
            dark.setColor(getContext().getResources().getColor(ColorRes.orangeDark));            
        } else if (boardColor.equals("GREEN")) {
            light.setColor(getContext().getResources().getColor(ColorRes.greenLight));
            dark.setColor(getContext().getResources().getColor(ColorRes.greenDark));                        
        }

        /* light dark */
        if (boardColor.startsWith("Ferm")) {
            if (boardColor.endsWith("Blue")) {
                light.setColor(getContext().getResources().getColor(ColorRes.fermBlueLight));
                dark.setColor(getContext().getResources().getColor(ColorRes.fermBlueDark));            
            }
            if (boardColor.endsWith("LBlue")) {
                light.setColor(getContext().getResources().getColor(ColorRes.fermLBlueLight));
                dark.setColor(getContext().getResources().getColor(ColorRes.fermLBlueDark));                            
            }

            if (boardColor.endsWith("Brown")) {
                light.setColor(getContext().getResources().getColor(ColorRes.fermBrownLight));
                dark.setColor(getContext().getResources().getColor(ColorRes.fermBrownDark));                    
            }
            if (boardColor.endsWith("Gray")) {
                light.setColor(getContext().getResources().getColor(ColorRes.fermGrayLight));
                dark.setColor(getContext().getResources().getColor(ColorRes.fermGrayDark));                                            
            }
        }

        /* Custom board color theme, let the user over-ride.  */
        boolean customMode = false; 
        // Custom colours override every named theme and, through customMode, also disable
        // full-board images and tiles.
        if (AppUtils.hasCustomBoardColors(getContext())) {
            light.setColor(AppUtils.getCustomLightColor(getContext()));
            dark.setColor(AppUtils.getCustomDarkColor(getContext()));
            customMode = true;
        }

        /* fill the background. */
        if (BoardTheme.isFullBoard(boardColor) && !customMode) {
            drawImageByName(canvas, boardColor, boardSize);               
        } else {
            for (int column = 0; column < 8; column++) {
                for (int row = 0; row < 8; row++) {
                    int x = column*squareSize;
                    int y = row*squareSize;

                    if (BoardTheme.isBoardTile(boardColor) && !AppUtils.hasCustomBoardColors(getContext())) {
                        // A square is dark when column plus row is odd. Flipping maps that sum to
                        // 14 minus itself, which has the same parity, so the fill needs no flip.
                        boolean isDark = ((column+row) & 1) == 1;
                        drawSquareImage(canvas, boardColor, isDark, x, y, squareSize);                    
                    } else {
                        Rect rect = new Rect(x+boardOffsetX,y,x+squareSize+boardOffsetX, y+squareSize);
                        Paint squarePaint = light;
                        if (((column+row) & 1) == 1) {
                            squarePaint = dark;
                        }
                        canvas.drawRect(rect, squarePaint);                    
                    }
                }
            }
        }

      
        Paint pGrid = new Paint();
        pGrid.setColor(getContext().getResources().getColor(ColorRes.gridLine));
            
        /* Draw the grid, the colored squares are drawn above,
         * Take any drawing constraints into account.
        */
        drawGrid(canvas, pGrid);
        
        /*** END setup ***/
      
        
        /* draw the move hightlight ovals first, then the pieces,
         * then  the moves.
         */
        if (showClassicMoves) {
            drawMoveHighlights(canvas);
        }

        drawCoordinates(canvas);
        drawPieces(canvas);

        if (!showClassicMoves) {
            drawMoveHighlights(canvas);
        }

        /* Draw any animations */
        drawLastMove(canvas);
        drawCastleRook(canvas);    
    }  
    


    


	@Override
	public boolean onTouchEvent(final MotionEvent event) {
        try {
            return handleTouch(event);
        } catch (Exception e) {
            // Any exception from the touch logic is logged and swallowed, and the event then goes
            // to View.
            Logger.logDebug(logTag, "onTouchEvent: " + e.getMessage());
        }
        return super.onTouchEvent(event);
	}
}
