/*
 * Gives the raw country_names resource id a camelCase name outside R.
 */
package com.weldania.base.resources;

import com.weldania.resources.R;

/**
 * Raw resources.
 */
public final class RawResources
{
	public static final int countryNames = R.raw.country_names;
}
