/*
 * Gives the preferences XML resource id from R a name in this package.
 */
package com.weldania.app.res;

import com.weldania.resources.R;

/**
 * XML resources.
 */
public final class Xml
{
	public static final int preferences = R.xml.preferences;
}
