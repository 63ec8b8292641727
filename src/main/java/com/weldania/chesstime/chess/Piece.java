/*
 * Lists the twelve chess pieces, each with its side, type, two-letter code and a value used for
 * ordering, and holds one bitmap per piece for the current piece set. The piece set is a code
 * stored under "pieceset" in default shared preferences. nextPieceSet and previousPieceSet step
 * that code around a fixed list and save it. loadPieceSet compares the stored code with the set
 * last loaded and, when they differ, has every piece decode its own image from the assets, so
 * after a change loadPieceSet must run before getImage reflects it.
 */
package com.weldania.chesstime.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;

public enum Piece
{
	
	/**
	 * Black pawn.
	 */
	BLACK_PAWN(Side.BLACK, PieceType.PAWN, "BP", 1),

	/**
	 * White pawn.
	 */
	WHITE_PAWN(Side.WHITE, PieceType.PAWN, "WP", 1),

	/**
	 * Black knight.
	 */
	BLACK_KNIGHT(Side.BLACK, PieceType.KNIGHT, "BN", 10),

	/**
	 * White knight.
	 */
	WHITE_KNIGHT(Side.WHITE, PieceType.KNIGHT, "WN", 10),

	/**
	 * Black bishop.
	 */
	BLACK_BISHOP(Side.BLACK, PieceType.BISHOP, "BB", 20),

	/**
	 * White bishop.
	 */
	WHITE_BISHOP(Side.WHITE, PieceType.BISHOP, "WB", 20),

	/**
	 * Black rook.
	 */
	BLACK_ROOK(Side.BLACK, PieceType.ROOK, "BR", 30),

	/**
	 * White rook.
	 */
	WHITE_ROOK(Side.WHITE, PieceType.ROOK, "WR", 30),
	
	/**
	 * Black Queen.
	 */
	BLACK_QUEEN(Side.BLACK, PieceType.QUEEN, "BQ", 40),

	/**
	 * White Queen.
	 */
	WHITE_QUEEN(Side.WHITE, PieceType.QUEEN, "WQ", 40),
	
	
	/**
	 * Black king.
	 */
	BLACK_KING(Side.BLACK, PieceType.KING, "BK", 50),

	/**
	 * White king.
	 */
	WHITE_KING(Side.WHITE, PieceType.KING, "WK", 50);
	
	private String imagePath = "";
	private Bitmap image = null;
	
	public final Side side;
	public final PieceType type;
	public final String code;
	/**
	 * Ranks pieces for PieceValueComparator, from 1 for pawns up to 50 for kings.
	 */
	public int value;

	/**
	 * Number of piece kinds, not of enum constants; there are twice as many constants.
	 */
	public static final int TYPE_COUNT = PieceType.values().length;

	Piece(Side side, PieceType type, String code,int value)
	{
		this.side = side;
		this.type = type;
		this.code = code;
		this.value = value;
	}

	/**
	 * An empty square given as null yields a null side.
	 */
	public static Side sideOf(Piece p)
	{
		return p == null? null : p.side;
	}

	/**
	 * Relies on the constants being declared in PieceType order, with Black before White for each
	 * type to match Side's order. For example KNIGHT (ordinal 1) and WHITE (ordinal 1) give index
	 * 3, which is WHITE_KNIGHT; reordering either enum breaks this lookup.
	 */
	public static Piece of(PieceType type, Side s)
	{
		return Piece.values()[type.ordinal() * 2 + s.ordinal ()];
	}

	/**
	 * An empty code means no piece and gives null; a non-empty code that matches no constant
	 * throws, so "WK" gives WHITE_KING but "wk" fails.
	 */
	public static Piece fromCode(String code)
	{
		if (code.length() == 0) return null;
		
		for (Piece p : Piece.values())
		{
			if (code.equals(p.code)) return p;
		}
		
		throw new RuntimeException("Cant find piece with code: " + code);
	}
	
	
	/**
	 * Piece set code whose images were last loaded.
	 */
	private static String currentPieceSet = "";
	
	/**
	 * Order in which the next and previous piece set actions step through the available set codes.
	 */
	private static String[] pieceSetCodes = new String[]{"1","2","4","5","6","3","R","S","T","X"};
		
	/**
	 * Skips reloading when the stored code matches the one already loaded.
	 */
	public static void loadPieceSet(Context context)
	{
		String pieceSet = getPieceSet(context);
		
		if (currentPieceSet.equals(pieceSet)) return;
		
		currentPieceSet = pieceSet;
				
		Piece[] pieces = Piece.values();
		
		for(Piece piece : pieces) piece.loadImage(context);
	}

	
	private void setImage(Bitmap bitmap)
	{
		this.image = bitmap;
	}
	
	public static String getPieceSet(Context context)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	
	    return sharedPref.getString("pieceset","2");
	}
	
	/**
	 * An unknown current code leaves index at 0, so it yields "2"; the last code "X" wraps around
	 * to "1".
	 */
	private static String nextCode(String currentCode)
	{
		int index = 0;
		int count = pieceSetCodes.length;
		
		for (int i=0;i<count;i++)
		{
			if (pieceSetCodes[i].equals(currentCode))
			{
				index = i;
				break;
			}
		}
		
		index++;
		
		index = index % count;
		
		return pieceSetCodes[index];
		
	}
	
	/**
	 * Steps the stored code back one place and saves it; images are not reloaded here.
	 */
	public static String previousPieceSet(Context context)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    String pieceSetCode = sharedPref.getString("pieceset","2");
	    
	    pieceSetCode = previousCode(pieceSetCode);
	    
	    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor prefEditor = sharedPref.edit();
	    
	    prefEditor.putString("pieceset",pieceSetCode);
	    prefEditor.commit();
	    
		return pieceSetCode;
	}

	/**
	 * An unknown current code leaves index at 0, which drops below zero and becomes the last code
	 * "X"; likewise "1" goes to "X".
	 */
	private static String previousCode(String currentCode)
	{
		int index = 0;
		int count = pieceSetCodes.length;
		
		for (int i=0;i<count;i++)
		{
			if (pieceSetCodes[i].equals(currentCode))
			{
				index = i;
				break;
			}
		}
		
		index--;

		if (index < 0) index = count - 1;
		
		return pieceSetCodes[index];
		
	}
	
	/**
	 * Advances the stored code one place and saves it with commit; images are not reloaded here.
	 */
	public static String nextPieceSet(Context context)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    String pieceSetCode = sharedPref.getString("pieceset","2");
	    
	    pieceSetCode = nextCode(pieceSetCode);
	    
	    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor prefEditor = sharedPref.edit();
	    
	    prefEditor.putString("pieceset",pieceSetCode);
	    prefEditor.commit();
	    
		return pieceSetCode;
	}
	
	
	/**
	 * Maps the stored set code to an asset folder, using "7" for "1" and for any code not listed,
	 * then builds "<folder>/<folder><side><Type>.png". For set "4" a white knight uses
	 * "G/GWKnight.png". A failed read is logged and keeps the previous image.
	 */
	private void loadImage(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String pieceSet = sharedPref.getString("pieceset", "2");

		String directory = "7";

		if (pieceSet.equals("2")) directory = "9";
		if (pieceSet.equals("3")) directory = "A";
		if (pieceSet.equals("4")) directory = "G";
		if (pieceSet.equals("5")) directory = "I";
		if (pieceSet.equals("6")) directory = "W";
		if (pieceSet.equals("R")) directory = "R";
		if (pieceSet.equals("S")) directory = "S";
		if (pieceSet.equals("T")) directory = "T";
		if (pieceSet.equals("X")) directory = "X";
		
		String sidePrefix = this.side == Side.BLACK ? "B":"W";
				    
		try {

			String typePrefix = "";
			
			switch(this.type)
			{
				case PAWN:		typePrefix = "Pawn"; 	break;
				case ROOK:		typePrefix = "Rook"; 	break;
				case KNIGHT:	typePrefix = "Knight"; 	break;
				case BISHOP:	typePrefix = "Bishop"; 	break;
				case KING:		typePrefix = "King"; 	break;
				case QUEEN:		typePrefix = "Queen"; 	break;
			}
			
			String fileName = directory + sidePrefix + typePrefix;
			
		    String file = directory + "/" + fileName + ".png";
		    
		    if (file.equals(this.imagePath)) return;
		    		    
		    BufferedInputStream bfile = new BufferedInputStream(context.getAssets().open(file));
		    
		    this.setImage(BitmapFactory.decodeStream(bfile));
		    
		    bfile.close();
		    
		} catch (IOException  e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Null until loadPieceSet has loaded this piece's image.
	 */
	public Bitmap getImage()
	{
		return this.image;
	}

	
	
}
