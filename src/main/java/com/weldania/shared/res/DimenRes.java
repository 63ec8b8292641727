/*
 * Shares its simple name with the values DimenRes, so imports must pick the package.
 */
package com.weldania.shared.res;

import com.weldania.resources.R;

/**
 * Dimension resources.
 */
public final class DimenRes
{
	public static final int coordinateText = R.dimen.coordinateText;
}
