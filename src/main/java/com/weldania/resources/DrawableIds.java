/*
 * Collects R.drawable ids under names used in code. Most entries keep the underscored file name,
 * while a few are camel case and map to it, for example lossSubtitle to loss_subtitle.
 */
package com.weldania.resources;

/**
 * Drawable resources; the files are named in lower case with underscores.
 */
public final class DrawableIds
{
	/**
	 * drawTitle, lossTitle and winTitle each have a matching Subtitle entry under the same prefix.
	 */
	public static final int drawSubtitle = R.drawable.draw_subtitle;
	public static final int drawTitle = R.drawable.draw_title;
	/**
	 * Every ic_ icon has an _alt variant except ic_consent, which is the only one without.
	 */
	public static final int ic_about = R.drawable.ic_about;
	public static final int ic_about_alt = R.drawable.ic_about_alt;
	public static final int ic_account = R.drawable.ic_account;
	public static final int ic_account_alt = R.drawable.ic_account_alt;
	public static final int ic_consent = R.drawable.ic_consent;
	public static final int ic_favorites = R.drawable.ic_favorites;
	public static final int ic_favorites_alt = R.drawable.ic_favorites_alt;
	public static final int ic_friends = R.drawable.ic_friends;
	public static final int ic_friends_alt = R.drawable.ic_friends_alt;
	public static final int ic_games = R.drawable.ic_games;
	public static final int ic_games_alt = R.drawable.ic_games_alt;
	public static final int ic_help = R.drawable.ic_help;
	public static final int ic_help_alt = R.drawable.ic_help_alt;
	public static final int ic_invite = R.drawable.ic_invite;
	public static final int ic_invite_alt = R.drawable.ic_invite_alt;
	public static final int ic_leaders = R.drawable.ic_leaders;
	public static final int ic_leaders_alt = R.drawable.ic_leaders_alt;
	public static final int ic_nav_drawer = R.drawable.ic_nav_drawer;
	public static final int ic_nav_drawer_alt = R.drawable.ic_nav_drawer_alt;
	public static final int ic_nav_up = R.drawable.ic_nav_up;
	public static final int ic_nav_up_alt = R.drawable.ic_nav_up_alt;
	public static final int ic_preferences = R.drawable.ic_preferences;
	public static final int ic_preferences_alt = R.drawable.ic_preferences_alt;
	public static final int ic_store = R.drawable.ic_store;
	public static final int ic_store_alt = R.drawable.ic_store_alt;
	public static final int ic_toolbar = R.drawable.ic_toolbar;
	public static final int ic_toolbar_alt = R.drawable.ic_toolbar_alt;
	public static final int lossSubtitle = R.drawable.loss_subtitle;
	public static final int lossTitle = R.drawable.loss_title;
	public static final int myTurnIcon = R.drawable.my_turn_icon;
	public static final int nav_item_background = R.drawable.nav_item_background;
	/**
	 * This is the same R.drawable.notification_icon as IconResources.NOTIFICATION_ICON, so both
	 * names give one id.
	 */
	public static final int notificationIcon = R.drawable.notification_icon;
	public static final int winSubtitle = R.drawable.win_subtitle;
	public static final int winTitle = R.drawable.win_title;
}
