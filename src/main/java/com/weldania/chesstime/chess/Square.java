/*
 * Models the 64 board squares as fixed shared instances, built once in a static block and reached
 * by coordinates, by name or as a list. Rows count down from the top, so row 0 is rank 8. Names
 * come from Notation in uppercase form such as "E2". Squares compare by row and column and print
 * as their name.
 */
package com.weldania.chesstime.chess;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint warning for toUpperCase and toLowerCase without an explicit locale.
 */
@SuppressLint("DefaultLocale")
public class Square implements Serializable
{
	private static List ALL_SQUARES = new ArrayList();
	/**
	 * Holds each square under both its uppercase and its lowercase name, so fromName accepts "E2"
	 * and "e2" but not other spellings.
	 */
	private static Map squaresByName = new HashMap();

	/**
	 * Only indexes 0 to 7 are filled; at() rejects anything outside that range before reading.
	 */
	private static Square[][] grid = new Square[9][9];
	
	/**
	 * Must stay above the named constants below, because static initializers run in source order
	 * and each constant is looked up in squaresByName; moved after them, this block would leave
	 * every constant null.
	 */
	static
	{
		for(int row=0;row<=7;row++)
		{
			for(int column=0;column<=7;column++)
			{
				Square sq = new Square(row,column);
				
				grid[row][column] = sq;
				
				ALL_SQUARES.add(sq);
				
				squaresByName.put(sq.getName().toUpperCase(), sq);
				squaresByName.put(sq.getName().toLowerCase(), sq);
			}
		}
	}
	
	public final int row;
	public final int column;
	private  String name;
		
	/** a6 */
	public static final Square A6 = fromName("a6");
	
	/** e2 */
	public static final Square E2 = fromName("e2");
	
	/** a2 */
	public static final Square A2 = fromName("a2");
	
	/** a1 */
	public static final Square A1 = fromName("a1");

	/** f1 */
	public static final Square F1 = fromName("f1");
	
	/** e8 */
	public static final Square E8 = fromName("e8");
	
	/** g8 */
	public static final Square G8 = fromName("g8");
	
	/** c8 */
	public static final Square C8 = fromName("c8");
	
	/** e1 */
	public static final Square E1 = fromName("e1");
	
	/** g1 */
	public static final Square G1 = fromName("g1");
	
	/** c1 */
	public static final Square C1 = fromName("c1");
	
	/** h8 */
	public static final Square H8 = fromName("h8");
	
	/** h1 */
	public static final Square H1 = fromName("h1");
	
	/** f8 */
	public static final Square F8 = fromName("f8");
	
	/** a8 */
	public static final Square A8 = fromName("a8");
	
	/** b8 */
	public static final Square B8 = fromName("b8");
	
	/** b1 */
	public static final Square B1 = fromName("b1");
	
	/** d1 */
	public static final Square D1 = fromName("d1");
	/** d8 */
	public static final Square D8 = fromName("d8");
		
	private Square(int row,int column) 
	{
		this.row = row;
		this.column = column;
		this.name = Notation.squareName(row, column);	
	}
	
	/**
	 * Returns null for coordinates off the board instead of throwing.
	 */
	public static Square at(int row,int column)
	{
		if (row > 7 || row < 0 || column > 7 || column < 0) return null;
		
		return grid[row][column];
	}
	
	public static Square fromName(String name) 
	{
		return (Square) squaresByName.get(name);
	}

	/**
	 * Compares against the stored uppercase name only, so "E2" is found but "e2" returns null,
	 * unlike fromName.
	 */
	public static Square findByName(String name)
	{
		
		for (Iterator i = ALL_SQUARES.iterator();i.hasNext();)
		{
			Square s = (Square)i.next();
			
			if (s.name.equals(name)) return s;
		}
		
		return null;
	}
	
	/**
	 * Returns a fresh copy, so callers may change the list without affecting the shared one.
	 */
	public static List<Square> getAll()
	{
		return new ArrayList<Square>(ALL_SQUARES);
	}
	
	public String getName() 
	{
	    return name;
	}
	/**
	 * Row 0 is rank 8 and row 7 is rank 1.
	 */
	public int getRank()
	{
		return 8 - row;
	}

	public int getColumn()
	{
		return column;
	}
	

	/**
	 * Compares coordinates rather than identity, so a separate instance with the same row and
	 * column still counts as equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		Square other = (Square) obj;
		
		if (this.column != other.column) return false;
		if (this.row != other.row) return false;
		
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		
		result = prime * result + column;
		result = prime * result + row;
		
		return result;
	}

	@Override
	public String toString()
	{
		return getName();
	}

}
