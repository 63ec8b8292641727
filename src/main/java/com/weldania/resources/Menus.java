/*
 * Holds R.menu ids for a MenuInflater. main_menu and move_history keep underscores; the rest are
 * camel case.
 */
package com.weldania.resources;

/**
 * Menu resources; the files are named in lower case with underscores.
 */
public final class Menus
{
	public static final int accountMenu = R.menu.account_menu;
	public static final int analyzeGame = R.menu.analyze_game;
	public static final int game = R.menu.game;
	public static final int main_menu = R.menu.main_menu;
	public static final int move_history = R.menu.move_history;
	public static final int ratingGraph = R.menu.rating_graph;
}
