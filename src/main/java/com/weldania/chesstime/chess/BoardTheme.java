/*
 * Keeps the chosen board style in default shared preferences under "boardColor" and caches the
 * dark and light square tile bitmaps for it in static fields. loadBoardColor reads the preference
 * and, for tile styles, decodes "BOARDS/<style>Dark.png" and "BOARDS/<style>Light.png" from the
 * assets. getBoardBitmap then hands those cached bitmaps to callers, so it returns null until a
 * tile style has been loaded. The styles form a fixed ring walked by nextBoardColor, which
 * listBoardColors uses to build the full list of choices starting at the saved one.
 */
package com.weldania.chesstime.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BoardTheme
{
	/**
	 * Name of the tile style whose bitmaps are cached; loadBoardColor compares against it to avoid
	 * decoding again, and loadBoardBitmap builds its asset paths from it.
	 */
	private static String currentBoardColor = "";
	
	private static Bitmap lightBoardBitmap;
	private static Bitmap darkBoardBitmap;
	
	/**
	 * Decodes any asset path into a bitmap; an unreadable asset is only logged and gives null, and
	 * the Android decoder itself returns null for data it cannot decode.
	 */
	public static Bitmap loadAsset(Context context,String file)
	{
		Bitmap retVal = null;

		try 
		{
		    BufferedInputStream bfile = new BufferedInputStream(context.getAssets().open(file));
		    retVal = BitmapFactory.decodeStream(bfile); 
		    bfile.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		return retVal;
	}
	
	private static Bitmap loadBoardBitmap(Context context,boolean dark) 
	{
		Bitmap retVal = null;

		try 
		{
			// For style "boardTile-blue" with dark true this gives
			// "BOARDS/boardTile-blueDark.png".
			String file = dark ? "BOARDS/" + currentBoardColor + "Dark.png" : "BOARDS/" + currentBoardColor + "Light.png";
		    
		    BufferedInputStream bfile = new BufferedInputStream(context.getAssets().open(file));
		    
		    retVal = BitmapFactory.decodeStream(bfile); 
		    bfile.close();
		}
		catch (IOException e) 
		{
		    e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns the bitmap cached by the last loadBoardColor that found a tile style, or null before
	 * any such load.
	 */
	public static Bitmap getBoardBitmap(boolean dark)
	{
		if (dark) 	return darkBoardBitmap;
		else 		return lightBoardBitmap;
	}
	
	public static void loadBoardColor(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				
		String boardColor = sharedPref.getString("boardColor","DEFAULT");
		
		// Non-tile styles such as "GRAY" or "full_board/wood.png" load nothing here and leave the
		// earlier tile bitmaps cached.
		if (!isBoardTile(boardColor)) return;
		
		if (currentBoardColor.equals(boardColor)) return;
		
		// Set before decoding because loadBoardBitmap builds its paths from this field.
		currentBoardColor = boardColor;
			
		// now load the bitmaps
					
		darkBoardBitmap = loadBoardBitmap(context,true);
		lightBoardBitmap = loadBoardBitmap(context,false);
		
	}
	public static boolean isBoardTile(String code)
	{
		return code.startsWith("boardTile");
	}
	/**
	 * Walks the ring from the saved style and stops at the first repeat, so the list starts with
	 * the current choice and then runs through every other style. A saved value outside the ring
	 * comes first and is followed by the whole ring starting from "DEFAULT".
	 */
	public static List listBoardColors(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String boardColor = sharedPref.getString("boardColor","DEFAULT");
		
		List list = new ArrayList();
		
		while(!list.contains(boardColor))
		{
			list.add(boardColor);
			boardColor = nextBoardColor(boardColor);
		}
		
		return list;
	}
	public static void saveBoardColor(Context context,String boardColor)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		
		prefEditor.putString("boardColor",boardColor);
		// commit writes synchronously, so a getBoardColor call right after sees the new value.
		prefEditor.commit();
	}
	/**
	 * Codes of this kind are themselves asset paths, for example "full_board/wood.png".
	 */
	public static boolean isFullBoard(String code)
	{
		return code.startsWith("full_board");
	}
	
	public static String getBoardColor(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		return sharedPref.getString("boardColor","DEFAULT");
	}
	
	/**
	 * Each test checks the incoming color, not retVal, so exactly one step is taken. For example
	 * "boardTile-red" gives "GRAY", "FermGray" wraps to "DEFAULT", and any unknown value also
	 * becomes "DEFAULT".
	 */
	private static String nextBoardColor(String color)
	{
		String retVal = "";
		
		if (color.equals("DEFAULT")) 	retVal = "boardTile-blue"; 
		if (color.equals("boardTile-blue")) retVal = "boardTile-BW";
		if (color.equals("boardTile-BW")) retVal = "boardTile-green";
		if (color.equals("boardTile-green")) retVal = "boardTile-red";
		if (color.equals("boardTile-red")) retVal = "GRAY";
		if (color.equals("GRAY")) retVal = "BLUE";
		if (color.equals("BLUE")) retVal = "full_board/wood.png";
		if (color.equals("full_board/wood.png")) retVal = "full_board/greenice.png";
		if (color.equals("full_board/greenice.png")) retVal = "full_board/tiled1.png";
		if (color.equals("full_board/tiled1.png")) retVal = "full_board/grey.png";
		if (color.equals("full_board/grey.png")) retVal = "full_board/grey2.png";
		if (color.equals("full_board/grey2.png")) retVal = "full_board/grey3.png";
		if (color.equals("full_board/grey3.png")) retVal = "ORANGE";
		if (color.equals("ORANGE")) retVal = "GREEN";
		if (color.equals("GREEN")) retVal = "FermLBlue";
		if (color.startsWith("Ferm"))
		{
			if (color.endsWith("LBlue")) retVal = "FermBlue";
			if (color.endsWith("mBlue")) retVal = "FermBrown";
			if (color.endsWith("Brown")) retVal = "FermGray";
			if (color.endsWith("Gray")) retVal = "DEFAULT";
		}
		
		if(retVal.length() == 0) retVal = "DEFAULT";
		return retVal;
	}
	
	
	
}
