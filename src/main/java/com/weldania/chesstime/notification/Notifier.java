/*
 * Shows a message to the user; BasicNotifier and PreferenceNotifier implement it.
 */
package com.weldania.chesstime.notification;

import android.content.Context;

public interface Notifier
{
	public void show(Context context, String msg);
}
