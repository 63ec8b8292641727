/*
 * Exposes one dimension id; getDimension turns it into pixels for the current display.
 */
package com.weldania.resources.values;

import com.weldania.resources.R;

/**
 * Dimension resources.
 */
public final class DimenRes
{
	public static final int chessclock_s_font = R.dimen.chessclock_s_font;
}
