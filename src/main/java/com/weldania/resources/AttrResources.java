/*
 * Copies R.attr ids into constants. Each attribute is resolved against the current theme at
 * runtime, so one constant can yield different values under different themes.
 */
package com.weldania.resources;

/**
 * Theme attributes, set by the app theme.
 */
public final class AttrResources
{
	public static final int chartBackground = R.attr.chartBackground;
	public static final int check_text_color = R.attr.check_text_color;
	public static final int headerBackgroundColor = R.attr.headerBackgroundColor;
	public static final int headerTextColor = R.attr.headerTextColor;
	public static final int rowBackground = R.attr.rowBackground;
	public static final int toolbar_background_color = R.attr.toolbar_background_color;
	public static final int toolbar_title_color = R.attr.toolbar_title_color;
}
