/*
 * Holds one chess game built from a server map: scalar fields are copied in the constructor, then
 * a newline-separated gameData block is parsed into the board, the legal moves, the played moves
 * and the move count. Most queries compare the white and black ids with the current user from
 * ChessClient to answer from that user's side, so any user who is not white is treated as black.
 * The result methods combine gameState, reason, gameResult and forcedWinColor into win, loss and
 * draw texts and image ids. Per-game storage objects are created lazily, cached in transient
 * fields and dropped by clearCache.
 */
package com.weldania.chesstime.game;

import android.content.Context;

import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.RatingBand;
import com.weldania.chesstime.storage.AnalyzeStorage;
import com.weldania.chesstime.storage.GameStorage;
import com.weldania.chesstime.storage.MoveStorage;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Game extends BaseModel {
	private String forcedWinColor;
	private String gameResult;
	private String gameState;
	private String reason;
	private String drawReasonStr;
	private String gameAttributes;

	private String blackName;
	private long blackId;	
	private int blackRating;
	private String blackRatingName;
	
	private int secPerMove;
	
	private String whiteName;
	private long whiteId;	
	private int whiteRating;
	private String whiteRatingName;

	private int blackResultRating;
	private int whiteResultRating;
	private int blackResultRatingChange;
	private int whiteResultRatingChange;

	private String blackCountryCode;
	private String whiteCountryCode;
	private Date lastMove;
	private Date createDate;
	private int turn;
	private int moveCount;
	private int numMessages;
	private boolean inCheck;
	private boolean canNudge;
	private long id;
	private boolean canCancel;
	private boolean mutedByBlack;
	private boolean mutedByWhite;
	private boolean starredByBlack;
	private boolean starredByWhite;
	private boolean reStartable;
	private boolean threeFold;
	private long nextMoveTimeout;
	private long pendingOfferUserId;

	/**
	 * board holds PieceOnSquare entries, while legMoves and moves hold Move entries. All three
	 * start empty and are filled only from gameData or setBoard.
	 */
	private List board = new ArrayList();
	private List legMoves = new ArrayList();
	
	private List moves = new ArrayList();

	private String resultDetail;
	private String ratingChanges;
	
	private int blackAccountLevel;
	private int whiteAccountLevel;
	
	private String lastAction;
	
	/**
	 * Caches filled on first use by the matching storage getters and reset to null by clearCache.
	 */
	private transient GameStorage gameStorage = null;
	private transient MoveStorage moveStorage = null;
	private transient AnalyzeStorage analyzeStorage = null;

	public Game(Map map) {
		forcedWinColor=AppUtils.getString(map,"forcedWinColor");
		gameResult=AppUtils.getString(map,"gameResult");
		gameState=AppUtils.getString(map,"gameState");
		reason=AppUtils.getString(map,"reason");
		drawReasonStr=AppUtils.getString(map,"drawReasonStr");
		reStartable=AppUtils.getBoolean(map,"reStartable");
		threeFold=AppUtils.getBoolean(map,"threeFold");
		// Wrapping the list in commas lets isRated and isAnalyzed match whole entries such as
		// ,R=N, and not a longer entry that merely contains R=N. If getString gives null,
		// concatenation yields ,null, which holds neither marker, so both methods report true.
		gameAttributes=","+AppUtils.getString(map,"gameAttributes")+",";
		// The key spelling nextMoveTimout is used as it stands. When nextMoveTimout2 is present
		// its value replaces the first one, and a missing key defaults to 0.
		setNextMoveTimeout(AppUtils.getLong(map,"nextMoveTimout",0));		
		if (map.containsKey("nextMoveTimout2")) setNextMoveTimeout(AppUtils.getLong(map,"nextMoveTimout2",0));

		//Players
		blackName=AppUtils.getString(map,"black.name");
		blackId=AppUtils.getLong(map,"black.id");
		blackRating=AppUtils.getInt(map,"black.rating");
		setBlackRatingName(AppUtils.getString(map,"black.ratingName"));
		
		secPerMove=AppUtils.getInt(map,"secPerMove");

		whiteName=AppUtils.getString(map,"white.name");
		whiteId=AppUtils.getLong(map,"white.id");	
		whiteRating=AppUtils.getInt(map,"white.rating");
		setWhiteRatingName(AppUtils.getString(map,"white.ratingName"));

		blackResultRating=AppUtils.getInt(map,"blackResultRating");
		whiteResultRating=AppUtils.getInt(map,"whiteResultRating");
		blackResultRatingChange=AppUtils.getInt(map,"blackResultRatingChange");
		whiteResultRatingChange=AppUtils.getInt(map,"whiteResultRatingChange");

		blackAccountLevel=AppUtils.getInt(map,"black.accountLevel");
		whiteAccountLevel=AppUtils.getInt(map,"white.accountLevel");

		blackCountryCode=AppUtils.getString(map,"black.countryCode");
		whiteCountryCode=AppUtils.getString(map,"white.countryCode");
		lastMove=AppUtils.getDate(map,"lastMove");
		createDate=AppUtils.getDate(map,"createDate");
		
		turn=AppUtils.getInt(map,"turn");
		moveCount=AppUtils.getInt(map,"moveCount");
		// Negative counts from the map are clamped to 0. A MoveCount line in gameData later
		// overwrites this value without clamping.
		if (moveCount<0) moveCount=0;
		numMessages=AppUtils.getInt(map,"numMessages");
		inCheck=AppUtils.getBoolean(map,"inCheck");
		canNudge=AppUtils.getBoolean(map,"canNudge");
		id=AppUtils.getLong(map,"id");
		canCancel=AppUtils.getBoolean(map,"canCancel");
		mutedByBlack=AppUtils.getBoolean(map,"mutedByBlack");
		mutedByWhite=AppUtils.getBoolean(map,"mutedByWhite");
		starredByBlack=AppUtils.getBoolean(map,"starredByBlack");
		starredByWhite=AppUtils.getBoolean(map,"starredByWhite");
		
		pendingOfferUserId=AppUtils.getLong(map,"pendingOfferUser.id");
		resultDetail=AppUtils.getString(map,"qRS");
		ratingChanges=AppUtils.getString(map,"avRC");
		
		lastAction=AppUtils.getString(map,"lAA");

		// Must run after the fields above: parseLegMoves calls isComplete, which reads gameState,
		// and the parsed lines can replace moveCount.
		String gameData=AppUtils.getString(map,"gameData");
		if (gameData!=null) parseGameData(gameData);
	}
	
	// The game data I receive from server is of the form:
	// Board:a1=K,b1=R.... 
	// LegMove:a1-b1,c1-b2,.....
	public static List parsePieces(String packed) {
		List pieces = new ArrayList();
		StringTokenizer st = new StringTokenizer(packed,",");
		while (st.hasMoreTokens()) {
			String onePiece = st.nextToken();
			int x = onePiece.indexOf("=");
			String squareName = onePiece.substring(0, x);
			String pieceName = onePiece.substring(x + 1);

			Piece p = Piece.fromCode(pieceName);
			Square s = Square.findByName(squareName);
			pieces.add(new PieceOnSquare(p, s));

		}		
		return pieces;
	}
	
	private void parseGameData(String gameData) {
		// StringTokenizer skips empty lines, and each line is handled on its own. Order matters
		// only when a key repeats, and then the later line wins because each handler replaces or
		// clears its target.
		StringTokenizer st = new StringTokenizer(gameData,"\n");
		while (st.hasMoreTokens()) {
			parseDataLine(st.nextToken());
		}
	}
	
	private void parseDataLine(String dataLine) {
		// Splits at the first colon, so a value may contain further colons. A line with no colon
		// throws from substring, and keys other than the four below are ignored.
		int x = dataLine.indexOf(":");
		String key = dataLine.substring(0,x);
		String value = dataLine.substring(x+1);
		if ("Board".equals(key)) {
			setBoardFromText(value);			
		} else if ("MoveCount".equals(key)) {
			setMoveCount(Integer.parseInt(value));
		} else if ("LegMove".equals(key)) {
			parseLegMoves(value);
		} else if ("Moves".equals(key)) {
			parseMoves(value);			
		}
	}
	
	private void parseMoves(String moveLine) {
		moves.clear();
		StringTokenizer st = new StringTokenizer(moveLine, ",");
		while (st.hasMoreTokens()) {
			String text = st.nextToken();
			Move m = parseMove(text);
			moves.add(m);
		}
	}
	
	/**
	 * Expects eight dash-separated fields in this order: from, to, promoted piece, check flag,
	 * captured piece, special flag, flagged flag and moved piece. Fewer fields make tmp.get throw
	 * IndexOutOfBoundsException.
	 */
	private Move parseMove(String text) {
		List<String> tmp = AppUtils.split(text,'-');
		Square from = Square.findByName(tmp.get(0));
		Square to = Square.findByName(tmp.get(1));
		Piece promotedPiece = Piece.fromCode(tmp.get(2));
		boolean check = AppUtils.parseBoolean(tmp.get(3));
		Piece captured = Piece.fromCode(tmp.get(4));
		boolean special = AppUtils.parseBoolean(tmp.get(5));
		boolean flagged = AppUtils.parseBoolean(tmp.get(6));
		Piece movedPiece = Piece.fromCode(tmp.get(7));
		Move move = new Move(from, to);
		move.setPromotedPiece(promotedPiece);
		move.setCheck(check);
		move.setCaptured(captured);
		move.setSpecial(special);
		move.setFlagged(flagged);
		move.setMovedPiece(movedPiece);
		return move;
	}
	
	private void setBoardFromText(String boardText) {
		board = parsePieces(boardText);
	}

	/**
	 * Clearing before the completeness check means a finished game always ends with no legal
	 * moves, whatever the LegMove line holds. Each token is split at its first dash, so e2-e4
	 * gives a Move from e2 to e4.
	 */
	private void parseLegMoves(String legMoveText) {
		legMoves.clear();
		if (isComplete()) return;
		StringTokenizer st = new StringTokenizer(legMoveText, ",");
		while (st.hasMoreTokens()) {
			String oneMove = st.nextToken();
			int x = oneMove.indexOf("-");
			String moveFromString = oneMove.substring(0, x);
			String moveToString = oneMove.substring(x + 1);

			Square from = Square.findByName(moveFromString);
			Square to = Square.findByName(moveToString);
			Move m = new Move(from, to);
			legMoves.add(m);

		}
	}

	/**
	 * Treats the stored value as milliseconds since the epoch; the default of 0 yields the epoch
	 * itself.
	 */
	public Date getNextMoveTimeoutDate() {
		return new Date(nextMoveTimeout);
	}

	public long getNextMoveTimeout() {
		return nextMoveTimeout;
	}

	public int getBlackResultRating() {return blackResultRating;
	}

	public int getWhiteResultRating() {
		return whiteResultRating;
	}

	public int getBlackResultRatingChange() {
		return blackResultRatingChange;
	}

	public int getWhiteResultRatingChange() {
		return whiteResultRatingChange;
	}
	
	public String getWhiteName() {
		return whiteName;
	}
	
	public String getBlackName() {
		return blackName;
	}
	
	public String getDrawReason() {
		return drawReasonStr;
	}
	
	public String getOpponentCountryCode() {
		// Any user who is not white, including one in neither seat, gets the white player's
		// country as the opponent's.
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return blackCountryCode;
	    } else {
	    	return whiteCountryCode;
	    }
	}	
	
	public int getOpponentAccountLevel() {
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return blackAccountLevel;
	    } else {
	    	return whiteAccountLevel;
	    }
	}	
	
	public Date getCreateDate() {
		return createDate;
	}
	
    /**
     * Returns true if this match is between rated players.
     */
    public boolean isRated() {
        // Only an explicit R=N entry makes a game unrated.
        return !gameAttributes.contains(",R=N,");

    }
    
    /**
     * Returns true if this game can be restarted.
     */
    public boolean isReStartable() {
        return reStartable;
    }

    /**
     * Returns true if this game's result is triggered by three fold repetition
     */
    public boolean isThreeFold() {
        return threeFold;
    }

    /** Returns true if there is a result detail in this game */
    public boolean hasResultDetail() {
        // Gives false for null or empty. Check it before calling getResultType or getResultValue,
        // which call split on resultDetail directly.
        return (resultDetail == null) ? false : (resultDetail.length() > 0);
    }

    /** Returns the result type part of the result detail */
    public String getResultType() {
    	// With a limit of 2, only the first colon separates: for X:Y:Z the type is X and the value
    	// is Y:Z. Without a colon, the tmp[1] read in getResultValue throws
    	// ArrayIndexOutOfBoundsException.
    	String tmp[] = resultDetail.split(":", 2);        
        return tmp[0];
    }

    /** Returns the result value part of the result detail */
    public String getResultValue() {
    	String tmp[] = resultDetail.split(":", 2);        
        return tmp[1];
    }

    /**
     * Returns an empty array rather than null when there are no changes. String.split drops
     * trailing empty entries, so a,b, gives two elements.
     */
    public String[] getRatingChanges() {
        if (ratingChanges==null) return new String[0];
        return ratingChanges.split(",");
    }
    
    public boolean hasSameCountry() {
		// The comparison ignores case, and if either code is null the players are not counted as
		// sharing a country.
		if ((blackCountryCode!=null)&&(whiteCountryCode!=null)) {
			return blackCountryCode.equalsIgnoreCase(whiteCountryCode);
		}
		return false;			
	}

    /**
     * Returns true if this match is analyzed.
     */
    public boolean isAnalyzed() {
        return !gameAttributes.contains(",A=N,");
    }
    
    /**
     * Returns true if an opposing player can be nudged by the current player.
     */
    public boolean isNudgeable() {
        return canNudge;
    }

	public String getOpponentRatingDisplayName(Context ctx) {
		String ratingName;
		// Finished games use the band for getOpponentRating, which prefers the post-game rating,
		// instead of the stored rating name. Ongoing games use the name sent for the opponent's
		// colour.
		if (isComplete()) {
			ratingName=RatingBand.getNameForRating(getOpponentRating());
		} else {
			long myUserId=ChessClient.getInstance().getUserId();
			if (whiteId==myUserId) {
				ratingName=blackRatingName;
			} else {
				ratingName=whiteRatingName;
			}
		}
		return Localizer.localizeRank(ratingName, ctx);
	}
	
	public void setBoard(List pieces) {
		board=pieces;
	}
	
	public void setCanNudge(boolean nudgeable) {
		canNudge=nudgeable;
	}

	/**
	 * Builds a new list on each call with the legal moves whose origin equals from. It is empty
	 * when none match or when the game was complete while parsing.
	 */
	public List getLegMovesFor(Square from) {
		List tmp = new ArrayList();
		Iterator it = legMoves.iterator();
		while (it.hasNext()) {
			Move m = (Move) it.next();
			if (m.getFrom().equals(from)) {
				tmp.add(m);
			}
		}
		return tmp;
	}

	public void setMoveCount(int count) {
		moveCount=count;
	}

	public void setWhiteId(long userId) {
		whiteId=userId;
	}

	/**
	 * Only a match with the white id gives WHITE; everyone else, including a user not in this
	 * game, gets BLACK.
	 */
	public Side getMyColor() {
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return Side.WHITE;
	    } else {
	    	return Side.BLACK;
	    }
	}

	/**
	 * Returns -1 for unfinished games and unknown reasons. The result starts as the win pair and
	 * switches to the loss pair when isMyWin is false, while CANCELLED without a forced winner and
	 * DRAW return the draw pair. Title and subtitle ids go together to AppUtils.getLocalizedResId,
	 * whose result is returned.
	 */
	public int getResultTitleRes(Context ctx) {
		int resTitle=DrawableIds.winTitle;
		int resSub=DrawableIds.winSubtitle;
		
		// Checked before reason is read, so reason is dereferenced only for completed games.
		if (!isComplete()) return -1;
		
		if (reason.equals("MATE")) {
			if (!isMyWin()) {
				resTitle=DrawableIds.lossTitle;
				resSub=DrawableIds.lossSubtitle;
			}
		} else if (reason.equals("RESIGN")) {
			if (!isMyWin()) {
				resTitle=DrawableIds.lossTitle;
				resSub=DrawableIds.lossSubtitle;
			} 
		} else if (reason.equals("CANCELLED")) {
			int drawRes=AppUtils.getLocalizedResId(ctx, DrawableIds.drawTitle,DrawableIds.drawSubtitle);
			if (forcedWinColor==null) {
				//Draw
				return drawRes;
			}
			if (!isMyWin()) {
				resTitle=DrawableIds.lossTitle;
				resSub=DrawableIds.lossSubtitle;
			}
		} else if (reason.equals("DRAW")) {
			return AppUtils.getLocalizedResId(ctx, DrawableIds.drawTitle,DrawableIds.drawSubtitle);
		} else {
			return -1;
		}
		
		return AppUtils.getLocalizedResId(ctx, resTitle,resSub);
	}
	
	public void setNextMoveTimeout(long ts) {
		nextMoveTimeout=ts;
	}

	public void setWhiteRatingName(String string) {
		whiteRatingName=string;
	}

	public String getOpponentName() {
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return blackName;
	    } else {
	    	return whiteName;
	    }
	}
	
	/**
	 * Created on the first call through GameStorage.getInstance and reused afterwards. After
	 * clearCache the next call asks getInstance again.
	 */
	public GameStorage getGameStorage(Context ctx) {
		if (gameStorage!=null) return gameStorage;
		gameStorage=GameStorage.getInstance(ctx, getGameId());
		return gameStorage;
	}

	public void setBlackRatingName(String string) {
		blackRatingName=string;
	}
	
	public long getOpponentId() {
		long userId=ChessClient.getInstance().getUserId();
		if (whiteId==userId) {
	    	return blackId;
	    } else {
	    	return whiteId;
	    }		
	}

	public MoveStorage getMoveStorage(Context ctx) {
		if (moveStorage!=null) return moveStorage;
		// lastAction is passed only when the storage is first created, and the instance stays
		// cached until clearCache.
		moveStorage=MoveStorage.getInstance(ctx, getGameId(), this.lastAction);
		return moveStorage;		
	}
	
	public int getOpponentRating() {
		long userId=ChessClient.getInstance().getUserId();
		// For a finished rated game the opponent's post-game rating is preferred, but only if it
		// is positive. With the user as white and a blackResultRating of 0, the method falls
		// through and returns blackRating.
		if (isComplete() && isRated()) {
			int rating;
			//Return new rating
			if (whiteId==userId) {
				rating=blackResultRating;
			} else {
				rating=whiteResultRating;				
			}
			if (rating>0) return rating;
		}
		
		//Return current rating
		if (whiteId==userId) {
			return blackRating;
		} else {
			return whiteRating;
		}		
	}

	public AnalyzeStorage getAnalyzeStorage(Context ctx) {
		if (analyzeStorage!=null) return analyzeStorage;
		analyzeStorage=AnalyzeStorage.getInstance(ctx, getGameId());
		return analyzeStorage;
	}

	public String getTurnLabel() {
		int labelId;
		if (isMyTurn()) {
			labelId=StringIds.yourTurnText;
		} else {
			labelId=StringIds.opponentTurnText;
		}
		// Reads the string through the app-wide context from AppUtils rather than a passed
		// Context.
		return AppUtils.getAppContext().getString(labelId);
	}

	public boolean isComplete() {
		// Only the exact value COMPLETE counts as finished.
		return gameState.equals("COMPLETE");
	}

	/**
	 * MATE returns at once. The other reasons run through separate checks, so the matching branch
	 * sets text, and an unmatched reason leaves a question mark and logs it. For CANCELLED with a
	 * forced winner, English devices switch to cancelledEnText before the suffix, and an exception
	 * from the language check is swallowed, keeping cancelledText. Example: cancelled with
	 * forcedWinColor WHITE and the user as white gives the cancelled text, a comma and the win
	 * suffix.
	 */
	public String getCompleteString() {
		String text="?";
		
		if (reason.equals("MATE")) {
			if (isMyWin()) {
				text=AppUtils.getAppContext().getString(StringIds.mateWinText);
			} else {
				text=AppUtils.getAppContext().getString(StringIds.mateLossText);
			}
			return text;
		}
		
		if (reason.equals("RESIGN")) {
			if (isMyWin()) {
				text=AppUtils.getAppContext().getString(StringIds.resignWinText);
			} else {
				text=AppUtils.getAppContext().getString(StringIds.resignLossText);
			}			
		}
		
		if (reason.equals("CANCELLED")) {
			text=AppUtils.getAppContext().getString(StringIds.cancelledText);
			if (forcedWinColor!=null) {
				try {
	    			if (AppUtils.isLanguage(AppUtils.getAppContext(), "en")) {
	    				text=AppUtils.getAppContext().getString(StringIds.cancelledEnText);
	    			}
				} catch (Exception ex) {}
				if (isMyWin()) {
					text=text+", "+AppUtils.getAppContext().getString(StringIds.cancelledWinSuffix);
				} else {
					text=text+", "+AppUtils.getAppContext().getString(StringIds.cancelledLossSuffix);
				}
			}
		}  
		
		if (reason.equals("DRAW")) {
			text=AppUtils.getAppContext().getString(StringIds.drawText);
		}
		
		if (text.equals("?")) AppUtils.log("Game", "getCompleteString()="+text);
		
		return text;
	}

	/**
	 * A forced winner overrides gameResult: WHITE means white won, and any other non-null value
	 * means black won. Without one, a cancelled game is never a win. Otherwise only WHITEWIN or
	 * BLACKWIN matching the user's seat counts, and draws or any other result give false.
	 */
	public boolean isMyWin() {
		long myId=ChessClient.getInstance().getUserId();
		
		if (forcedWinColor!=null) {
			if (forcedWinColor.equals("WHITE")) {
				if (whiteId!=myId) return false;
				return true;
			}
			if (blackId!=myId) return false;
			return true;
		}
		
		if (reason.equals("CANCELLED")) return false;
		
		if (gameResult.equals("WHITEWIN")) {
			if (whiteId!=myId) return false;
			return true;
		}
		
		if (gameResult.equals("BLACKWIN")) {
			if (blackId!=myId) return false;
			return true;
		}
		
		return false;
	}

	public Date getLastMove() {
		return lastMove;
	}

	public long getGameId() {
		return id;
	}

	/**
	 * Produces exactly the same turn text as getTurnLabel.
	 */
	public String getResultSubtitle() {
		int labelId;
		if (isMyTurn()) {
			labelId=StringIds.yourTurnText;
		} else {
			labelId=StringIds.opponentTurnText;
		}
		return AppUtils.getAppContext().getString(labelId);
	}

	public boolean isInCheck() {
		return inCheck;
	}

	public int getNumMessages() {
		return numMessages;
	}

	public long getPendingOfferUserId() {
		return pendingOfferUserId;
	}

	public int getMoveCount() {
		return moveCount;
	}

	/**
	 * Returns the live list, not a copy; setBoard and parsing replace the reference.
	 */
	public List getBoard() {
		return board;
	}

	public List getMoves() {
		return moves;
	}

	public Move getLatestMove() {
		if (moves==null) return null;
		if (moves.size()==0) return null;
		return (Move)moves.get(moves.size()-1);
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	/**
	 * Uses getMyColor, so a user who is not white gets the black rating.
	 */
	public int getMyRating() {
		if (getMyColor()==Side.BLACK) {
			return blackRating;
		}
		return whiteRating;	
	}

	/**
	 * Drops all three cached storage objects so the next getter call asks getInstance afresh.
	 */
	public void clearCache() {
		gameStorage=null;
		moveStorage=null;
		analyzeStorage=null;
	}

	/**
	 * True when either side has muted, whichever user is asking.
	 */
	public boolean isMuted() {
		return mutedByBlack||mutedByWhite;
	}

	public boolean isOpponentMuted() {
		// When the current user is white this reports the flag set by white, and otherwise the
		// flag set by black. isOpponentStarred reads the starred flags the same way.
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return mutedByWhite; 	
	    }
	    return mutedByBlack;
	}

	public boolean isOpponentStarred() {
		long userId=ChessClient.getInstance().getUserId();
	    if (whiteId==userId) {
	    	return starredByWhite; 	
	    }
	    return starredByBlack;
	}

	public int getSecPerMove() {
		return secPerMove;
	}

	/**
	 * A turn of 0 means white to move, and any other value means black. The result is true only
	 * when that colour's id equals the current user.
	 */
	public boolean isMyTurn() {
		long userId=ChessClient.getInstance().getUserId();
		if (turn==0) {
	    	return whiteId==userId;
	    } else {
	    	return blackId==userId;
	    }
	}

	/**
	 * A linear scan that returns the first entry on square s, or null for an empty square.
	 */
	public PieceOnSquare getBoardPiece(Square s) {
		Iterator it = board.iterator();
		while (it.hasNext()) {
			PieceOnSquare pos = (PieceOnSquare)it.next();
			Square sq = pos.getSquare();
			if (sq.equals(s)) {
				return pos;
			}
		}
		return null;
	}

	/**
	 * number is 1-based, so getMove(1) reads moves.get(0). A value of 0, or one above the list
	 * size, throws IndexOutOfBoundsException.
	 */
	public Move getMove(int number) {
		if (moves==null) return null;
		if (moves.size()==0) return null;
		return (Move)moves.get(number-1);
	}

    @Override
    public String toString() {
        return getTurnLabel() + "  LM: " + AppUtils.formatDate(lastMove);
    }

}
