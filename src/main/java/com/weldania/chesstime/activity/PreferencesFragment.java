/*
 * Fills a preference screen from the preferences XML resource and lets the fragment add items to
 * the options menu.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.weldania.app.res.Xml;

public class PreferencesFragment extends PreferenceFragment {
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(Xml.preferences);
		
		setHasOptionsMenu(true);
	}
	
}
