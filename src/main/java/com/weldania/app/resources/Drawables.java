/*
 * Re-exports drawable ids from R as camelCase constants, so callers refer to these names instead
 * of R. Each icon is paired with an alternate variant, and resultUnknown stands alone.
 */
package com.weldania.app.resources;

import com.weldania.resources.R;

/**
 * Drawable resources; the files are named in lower case with underscores.
 */
public final class Drawables
{
	public static final int myTurnIcon = R.drawable.my_turn_icon;
	public static final int myTurnIconAlternate = R.drawable.my_turn_icon_alternate;
	public static final int newMessageIcon = R.drawable.new_message_icon;
	public static final int newMessageIconAlternate = R.drawable.new_message_icon_alternate;
	public static final int offerIcon = R.drawable.offer_icon;
	public static final int offerIconAlternate = R.drawable.offer_icon_alternate;
	public static final int resultUnknown = R.drawable.result_unknown;
}
