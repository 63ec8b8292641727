/*
 * Exposes the shared module's notification drawable id as a named constant.
 */
package com.weldania.chesstime.res;

import com.weldania.resources.R;

/**
 * Icons handed to the system.
 */
public final class IconResources
{
	public static final int NOTIFICATION_ICON = R.drawable.notification_icon;
}
