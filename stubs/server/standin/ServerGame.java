// Part of the stand-in game server (stubs/server): one game with its real position, move list,
// offers, flags and chat, kept in memory. Legal moves come from the app's own rules
// (com.weldania.chesstime.moves); castling rights and en passant are taken here from the game's
// own move list, because the app's MoveGenerator.isEnPassant reads the analysis screen.
package standin;

import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Side;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.moves.BishopMoves;
import com.weldania.chesstime.moves.KingMoves;
import com.weldania.chesstime.moves.KnightMoves;
import com.weldania.chesstime.moves.LegalMoves;
import com.weldania.chesstime.moves.MoveGenerator;
import com.weldania.chesstime.moves.PawnMoves;
import com.weldania.chesstime.moves.QueenMoves;
import com.weldania.chesstime.moves.RookMoves;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServerGame {

	static final String START = board(Game.parsePieces("A8=BR,B8=BN,C8=BB,D8=BQ,E8=BK,F8=BB,G8=BN,H8=BR,"
			+ "A7=BP,B7=BP,C7=BP,D7=BP,E7=BP,F7=BP,G7=BP,H7=BP,A2=WP,B2=WP,C2=WP,D2=WP,E2=WP,F2=WP,G2=WP,H2=WP,"
			+ "A1=WR,B1=WN,C1=WB,D1=WQ,E1=WK,F1=WB,G1=WN,H1=WR"));
	/** Time after the last move, and after one's own last nudge, before the opponent can be nudged. */
	static final long NUDGE_WAIT = 12 * 60 * 60 * 1000L;

	/** One half-move, written as the client's Moves entries are. */
	static class Ply {
		Square from;
		Square to;
		Piece moved;
		Piece captured;
		Piece promoted;
		boolean check;

		@Override
		public String toString() {
			// from-to-promoted-check-captured-special-flagged-moved; a check is the "special" move
			return from.getName() + "-" + to.getName() + "-" + code(promoted) + "-" + check + "-" + code(captured)
					+ "-" + check + "-false-" + moved.code;
		}
	}

	public final long id;
	public User white;
	public User black;
	public int secPerMove;
	public final boolean rated;
	public final boolean analysis;
	public final long createDate = System.currentTimeMillis();
	public long lastMove = createDate;
	public String state = "ACTIVE";
	public String reason;
	public String result;
	public String forcedWinColor;
	public String drawReason;
	public final List<Ply> plies = new ArrayList<Ply>();
	/** Board text after each ply: entry i is the position after ply i+1. */
	public final List<String> boards = new ArrayList<String>();
	List pieces = Game.parsePieces(START);
	String legal = "";
	boolean inCheck;
	/** Id of the player offering a draw; 0 while there is none. */
	long offerFrom;
	/** Pending request "type:value" of requestFrom, or null. */
	String request;
	long requestFrom;
	/** History version (lAA): changes whenever the move list is rewritten. */
	int version = 1;
	boolean mutedByWhite;
	boolean mutedByBlack;
	boolean starredByWhite;
	boolean starredByBlack;
	final Set<Long> hiddenBy = new HashSet<Long>();
	final Map<Long, Long> nudged = new HashMap<Long, Long>();
	int whiteResultRating;
	int blackResultRating;
	int whiteResultRatingChange;
	int blackResultRatingChange;
	final List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();

	ServerGame(long id, User white, User black, int secPerMove, boolean rated, boolean analysis) {
		this.id = id;
		this.white = white;
		this.black = black;
		this.secPerMove = secPerMove;
		this.rated = rated;
		this.analysis = analysis;
		update();
	}

	boolean isComplete() {
		return "COMPLETE".equals(state);
	}

	Side toMove() {
		return plies.size() % 2 == 0 ? Side.WHITE : Side.BLACK;
	}

	User player(Side side) {
		return side == Side.WHITE ? white : black;
	}

	Side sideOf(User u) {
		return u == white ? Side.WHITE : Side.BLACK;
	}

	boolean isPlayer(User u) {
		return u == white || u == black;
	}

	User opponent(User u) {
		return u == white ? black : white;
	}

	long deadline() {
		return isComplete() || secPerMove <= 0 ? 0 : lastMove + secPerMove * 1000L;
	}

	/** The winning side, or null for a draw or a plain cancel. */
	Side winner() {
		if (forcedWinColor != null) {
			return forcedWinColor.equals("WHITE") ? Side.WHITE : Side.BLACK;
		}
		return "WHITEWIN".equals(result) ? Side.WHITE : "BLACKWIN".equals(result) ? Side.BLACK : null;
	}

	/** Plays "E2-E4", or "E7-E8 (Q)" with R, B or N for other promotions, for the side to move. */
	void play(String text) {
		String t = text == null ? "" : text.trim().toUpperCase(Locale.US);
		Square from = t.length() < 5 || t.charAt(2) != '-' ? null : Square.fromName(t.substring(0, 2));
		Square to = from == null ? null : Square.fromName(t.substring(3, 5));
		PieceOnSquare mover = to == null ? null : at(pieces, from);
		if (mover == null || mover.getPiece().side != toMove() || !targets(mover).contains(to)) {
			throw new ChessServer.Fail("The move " + text + " is not allowed");
		}
		int p = t.indexOf('(');
		char promo = p > 0 && p + 1 < t.length() ? t.charAt(p + 1) : 'Q';
		PieceType type = promo == 'R' ? PieceType.ROOK : promo == 'B' ? PieceType.BISHOP : promo == 'N' ? PieceType.KNIGHT : PieceType.QUEEN;
		Ply ply = new Ply();
		ply.from = from;
		ply.to = to;
		ply.moved = mover.getPiece();
		PieceOnSquare victim = at(pieces, capturedSquare(pieces, mover, to));
		ply.captured = victim == null ? null : victim.getPiece();
		pieces = apply(pieces, mover, to, type);
		PieceOnSquare landed = at(pieces, to);
		ply.promoted = landed.getPiece() == mover.getPiece() ? null : landed.getPiece();
		ply.check = inCheck(pieces, ply.moved.side == Side.WHITE ? Side.BLACK : Side.WHITE);
		plies.add(ply);
		boards.add(board(pieces));
	}

	/** Whether the last ply went from-to as the move text says (a resent move). */
	boolean isLast(String text) {
		String t = text == null ? "" : text.trim().toUpperCase(Locale.US);
		Ply last = plies.isEmpty() ? null : plies.get(plies.size() - 1);
		return last != null && t.startsWith(last.from.getName() + "-" + last.to.getName());
	}

	/** Recomputes check and the legal moves of the side to move; false when it has none. */
	boolean update() {
		inCheck = inCheck(pieces, toMove());
		StringBuilder sb = new StringBuilder();
		if (!isComplete()) {
			for (Object o : new ArrayList(pieces)) {
				PieceOnSquare p = (PieceOnSquare) o;
				if (p.getPiece().side == toMove()) {
					for (Square s : targets(p)) {
						sb.append(sb.length() > 0 ? "," : "").append(p.getSquare().getName()).append('-').append(s.getName());
					}
				}
			}
		}
		legal = sb.toString();
		return legal.length() > 0;
	}

	/** Legal targets of a piece of the side to move. */
	List<Square> targets(PieceOnSquare mover) {
		List<Square> to = new ArrayList<Square>(new LegalMoves(pieces).legalMovesFor(mover));
		Square from = mover.getSquare();
		Piece piece = mover.getPiece();
		if (piece.type == PieceType.PAWN) {
			// isEnPassant of the app looks at the analysis screen, so its diagonal steps onto empty
			// squares are dropped and en passant is taken from this game's last move
			for (Iterator<Square> i = to.iterator(); i.hasNext();) {
				Square s = i.next();
				if (s.column != from.column && at(pieces, s) == null) {
					i.remove();
				}
			}
			Ply last = plies.isEmpty() ? null : plies.get(plies.size() - 1);
			if (last != null && last.moved.type == PieceType.PAWN && Math.abs(last.from.row - last.to.row) == 2
					&& last.to.row == from.row && Math.abs(last.to.column - from.column) == 1) {
				Square s = Square.at((last.from.row + last.to.row) / 2, last.to.column);
				if (!inCheck(apply(pieces, mover, s, PieceType.QUEEN), piece.side)) {
					to.add(s);
				}
			}
		}
		if (piece.type == PieceType.KING) {
			// castling rights: neither the king nor that rook has moved or been taken
			for (Iterator<Square> i = to.iterator(); i.hasNext();) {
				Square s = i.next();
				if (Math.abs(s.column - from.column) == 2
						&& (touched(from) || touched(Square.at(from.row, s.column > from.column ? 7 : 0)))) {
					i.remove();
				}
			}
		}
		return to;
	}

	private boolean touched(Square s) {
		for (Ply p : plies) {
			if (p.from.equals(s) || p.to.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/** How often the current position, with the same side to move, has stood on the board. */
	int repetitions() {
		String now = board(pieces);
		int n = 0;
		for (int i = plies.size(); i >= 0; i -= 2) {
			if ((i == 0 ? START : boards.get(i - 1)).equals(now)) {
				n++;
			}
		}
		return n;
	}

	/** Takes back the last count plies. */
	void takeBack(int count) {
		for (int i = 0; i < count; i++) {
			plies.remove(plies.size() - 1);
			boards.remove(boards.size() - 1);
		}
		pieces = Game.parsePieces(boards.isEmpty() ? START : boards.get(boards.size() - 1));
		version++;
		update();
	}

	/** Back to the start position, as an active game. */
	void restart() {
		plies.clear();
		boards.clear();
		pieces = Game.parsePieces(START);
		state = "ACTIVE";
		reason = result = forcedWinColor = drawReason = null;
		version++;
		update();
	}

	void swap() {
		User w = white;
		white = black;
		black = w;
		version++;
	}

	Map<String, Object> comment(User from, String text, long now) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", (long) chat.size() + 1);
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", from.id);
		ChessServer.nest(c, "fromUser", user);
		c.put("createDate", now);
		c.put("comment", text);
		chat.add(c);
		return c;
	}

	String gameData() {
		StringBuilder sb = new StringBuilder("Board:").append(board(pieces)).append("\nMoveCount:").append(plies.size())
				.append("\nLegMove:").append(isComplete() ? "" : legal).append("\nMoves:");
		for (int i = 0; i < plies.size(); i++) {
			sb.append(i > 0 ? "," : "").append(plies.get(i));
		}
		return sb.toString();
	}

	/** The game map of game/Game.java, as the viewer sees it. */
	Map<String, Object> toMap(User viewer, long now) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("gameState", state);
		if (isComplete()) {
			m.put("reason", reason);
			m.put("gameResult", result);
			if (forcedWinColor != null) {
				m.put("forcedWinColor", forcedWinColor);
			}
			m.put("whiteResultRating", whiteResultRating);
			m.put("blackResultRating", blackResultRating);
			m.put("whiteResultRatingChange", whiteResultRatingChange);
			m.put("blackResultRatingChange", blackResultRatingChange);
		}
		if (drawReason != null) {
			m.put("drawReasonStr", drawReason);
		}
		m.put("turn", plies.size() % 2);
		ChessServer.nest(m, "white", white.player());
		ChessServer.nest(m, "black", black.player());
		m.put("secPerMove", secPerMove);
		m.put("nextMoveTimout", deadline());
		m.put("lastMove", lastMove);
		m.put("createDate", createDate);
		m.put("moveCount", plies.size());
		m.put("numMessages", chat.size());
		m.put("inCheck", inCheck);
		boolean active = !isComplete();
		Long nudge = nudged.get(viewer.id);
		m.put("canNudge", active && player(toMove()) != viewer && now - lastMove >= NUDGE_WAIT
				&& (nudge == null || now - nudge >= NUDGE_WAIT));
		m.put("canCancel", active && plies.size() < 2);
		m.put("reStartable", isComplete() && "CANCELLED".equals(reason) && forcedWinColor == null);
		m.put("threeFold", active && repetitions() >= 3);
		m.put("mutedByWhite", mutedByWhite);
		m.put("mutedByBlack", mutedByBlack);
		m.put("starredByWhite", starredByWhite);
		m.put("starredByBlack", starredByBlack);
		Map<String, Object> offer = new LinkedHashMap<String, Object>();
		offer.put("id", offerFrom);
		ChessServer.nest(m, "pendingOfferUser", offer);
		if (request != null) {
			m.put("qRS", request);
		}
		m.put("lAA", "" + version);
		m.put("gameAttributes", "R=" + (rated ? "Y" : "N") + ",A=" + (analysis ? "Y" : "N"));
		m.put("gameData", gameData());
		return m;
	}

	/** The game as PGN, with long algebraic moves; the chat follows as comments when asked for. */
	String pgn(boolean comments) {
		Side won = winner();
		String score = !isComplete() || (won == null && "CANCELLED".equals(reason)) ? "*"
				: won == Side.WHITE ? "1-0" : won == Side.BLACK ? "0-1" : "1/2-1/2";
		StringBuilder sb = new StringBuilder();
		sb.append("[Event \"Chess Time game ").append(id).append("\"]\n[Date \"")
				.append(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(createDate))).append("\"]\n[White \"")
				.append(white.name).append("\"]\n[Black \"").append(black.name).append("\"]\n[Result \"").append(score).append("\"]\n\n");
		for (int i = 0; i < plies.size(); i++) {
			Ply p = plies.get(i);
			if (i % 2 == 0) {
				sb.append(i / 2 + 1).append(". ");
			}
			if (p.moved.type == PieceType.KING && Math.abs(p.to.column - p.from.column) == 2) {
				sb.append(p.to.column > p.from.column ? "O-O" : "O-O-O");
			} else {
				sb.append(p.from.getName().toLowerCase(Locale.US)).append(p.captured != null ? "x" : "-")
						.append(p.to.getName().toLowerCase(Locale.US)).append(p.promoted != null ? "=" + p.promoted.code.charAt(1) : "");
			}
			sb.append(p.check ? "+ " : " ");
		}
		sb.append(score).append('\n');
		for (int i = 0; comments && i < chat.size(); i++) {
			User from = ((Number) chat.get(i).get("fromUser.id")).longValue() == white.id ? white : black;
			sb.append('{').append(from.name).append(": ").append(chat.get(i).get("comment")).append("}\n");
		}
		return sb.toString();
	}

	// ---- position helpers ----

	static String code(Piece p) {
		return p == null ? "" : p.code;
	}

	static PieceOnSquare at(List pieces, Square s) {
		for (Object o : pieces) {
			if (((PieceOnSquare) o).getSquare().equals(s)) {
				return (PieceOnSquare) o;
			}
		}
		return null;
	}

	/** The position as Board text, square by square from A8 to H1. */
	static String board(List pieces) {
		StringBuilder sb = new StringBuilder();
		for (Square s : Square.getAll()) {
			PieceOnSquare p = at(pieces, s);
			if (p != null) {
				sb.append(sb.length() > 0 ? "," : "").append(s.getName()).append('=').append(p.getPiece().code);
			}
		}
		return sb.toString();
	}

	/** The square of the piece a move takes: the target, or the passed pawn of an en passant. */
	private static Square capturedSquare(List pieces, PieceOnSquare mover, Square to) {
		if (at(pieces, to) == null && mover.getPiece().type == PieceType.PAWN && mover.getSquare().column != to.column) {
			return Square.at(mover.getSquare().row, to.column);
		}
		return to;
	}

	/** A new piece list with the move made: capture, castling rook and promotion included. */
	private static List apply(List pieces, PieceOnSquare mover, Square to, PieceType promotion) {
		List next = new ArrayList(pieces);
		next.remove(at(next, capturedSquare(pieces, mover, to)));
		next.remove(mover);
		Piece piece = mover.getPiece();
		Square from = mover.getSquare();
		if (piece.type == PieceType.PAWN && (to.row == 0 || to.row == 7)) {
			piece = Piece.of(promotion, piece.side);
		}
		if (piece.type == PieceType.KING && Math.abs(to.column - from.column) == 2) {
			PieceOnSquare rook = at(next, Square.at(from.row, to.column > from.column ? 7 : 0));
			next.remove(rook);
			next.add(new PieceOnSquare(rook.getPiece(), Square.at(from.row, (from.column + to.column) / 2)));
		}
		next.add(new PieceOnSquare(piece, to));
		return next;
	}

	static boolean inCheck(List pieces, Side side) {
		for (Object o : pieces) {
			PieceOnSquare p = (PieceOnSquare) o;
			if (p.getPiece() == Piece.of(PieceType.KING, side)) {
				return attacked(pieces, p.getSquare(), side == Side.WHITE ? Side.BLACK : Side.WHITE);
			}
		}
		return false;
	}

	/** Whether a piece of side "by" reaches the square, by the app's per-piece move generators. */
	static boolean attacked(List pieces, Square square, Side by) {
		LegalMoves rules = new LegalMoves(pieces);
		for (Object o : pieces) {
			PieceOnSquare p = (PieceOnSquare) o;
			if (p.getPiece().side != by) {
				continue;
			}
			MoveGenerator g;
			switch (p.getPiece().type) {
				case PAWN: g = new PawnMoves(rules, p, pieces); break;
				case KNIGHT: g = new KnightMoves(rules, pieces); break;
				case BISHOP: g = new BishopMoves(rules, pieces); break;
				case ROOK: g = new RookMoves(rules, pieces); break;
				case QUEEN: g = new QueenMoves(rules, pieces); break;
				default: g = new KingMoves(rules, p, pieces);
			}
			if (g.findMoves(p.getSquare(), p.getPiece()).contains(square)) {
				return true;
			}
		}
		return false;
	}
}
