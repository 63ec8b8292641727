/*
 * Converts zero-based board coordinates to square names, with row 0 as rank 8 and column 0 as file
 * A.
 */
package com.weldania.chesstime.chess;

public class Notation
{
    private static String FILES = "ABCDEFGH";

    public static String fileName(int column)
    {
    	return FILES.substring(column,column+1);
    }
    /**
     * Row 6, column 4 gives "E2".
     */
    public static String squareName(int row,int column)
    {
    	return fileName(column)+(8-row);
    }

}
