/*
 * Mirrors R.color ids as constants in alphabetical order. Each value is a resource id, not a
 * colour. It must go through Resources or ContextCompat.getColor before it can be used to draw,
 * because passing the id straight to Paint would draw an arbitrary colour.
 */
package com.weldania.resources;

/**
 * Colour resources.
 */
public final class ColorRes
{
	public static final int arrowLine = R.color.arrowLine;
	/**
	 * Names ending in Dark and Light sit next to each other only because the list is alphabetical.
	 * Adding new entries in that order keeps each pair together and the list easy to scan.
	 */
	public static final int blueDark = R.color.blueDark;
	public static final int blueLight = R.color.blueLight;
	public static final int boardBorder = R.color.boardBorder;
	public static final int capturedBackground = R.color.capturedBackground;
	public static final int capturedPiecesBackground = R.color.capturedPiecesBackground;
	public static final int chartAxis = R.color.chartAxis;
	public static final int chartBandLine = R.color.chartBandLine;
	public static final int chartHistoryDot = R.color.chartHistoryDot;
	public static final int chartHistoryLine = R.color.chartHistoryLine;
	public static final int chartLine = R.color.chartLine;
	public static final int chartText = R.color.chartText;
	public static final int chartTick = R.color.chartTick;
	public static final int circleOutline = R.color.circleOutline;
	/**
	 * darkSquare and squareDark, like lightSquare and squareLight further down, are separate
	 * resources with separate ids. Changing one leaves the other as it is.
	 */
	public static final int darkSquare = R.color.darkSquare;
	public static final int dotActive = R.color.dotActive;
	public static final int dotInactive = R.color.dotInactive;
	/**
	 * Each ferm name has a Dark and a Light entry. fermLBlue and fermLightBlue are distinct
	 * resource names with their own ids.
	 */
	public static final int fermBlueDark = R.color.fermBlueDark;
	public static final int fermBlueLight = R.color.fermBlueLight;
	public static final int fermBrownDark = R.color.fermBrownDark;
	public static final int fermBrownLight = R.color.fermBrownLight;
	public static final int fermGrayDark = R.color.fermGrayDark;
	public static final int fermGrayLight = R.color.fermGrayLight;
	public static final int fermLBlueDark = R.color.fermLBlueDark;
	public static final int fermLBlueLight = R.color.fermLBlueLight;
	public static final int fermLightBlueDark = R.color.fermLightBlueDark;
	public static final int fermLightBlueLight = R.color.fermLightBlueLight;
	public static final int grayDark = R.color.grayDark;
	public static final int grayLight = R.color.grayLight;
	public static final int greenDark = R.color.greenDark;
	public static final int greenLight = R.color.greenLight;
	public static final int gridLine = R.color.gridLine;
	public static final int lastMoveHighlight = R.color.lastMoveHighlight;
	public static final int lastMoveLine = R.color.lastMoveLine;
	/**
	 * legalMoveDot and legalMoveOutline, like moveDotInner and moveDotOuter, are separate ids, so
	 * each part can be given its own colour.
	 */
	public static final int legalMoveDot = R.color.legalMoveDot;
	public static final int legalMoveOutline = R.color.legalMoveOutline;
	public static final int lightSquare = R.color.lightSquare;
	public static final int moveDotInner = R.color.moveDotInner;
	public static final int moveDotOuter = R.color.moveDotOuter;
	public static final int moveHintOutline = R.color.moveHintOutline;
	public static final int orangeDark = R.color.orangeDark;
	public static final int orangeLight = R.color.orangeLight;
	public static final int ringInner = R.color.ringInner;
	public static final int squareDark = R.color.squareDark;
	public static final int squareLight = R.color.squareLight;
}
