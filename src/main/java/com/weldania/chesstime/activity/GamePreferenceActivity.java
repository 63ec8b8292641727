/*
 * Builds the settings screen by putting a new PreferencesFragment into the activity's root content
 * container each time the activity is created.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;

/**
 * The settings screen. It shows PreferencesFragment as its whole content; it has no drawer, so
 * the screen that opened it stays underneath.
 */
public class GamePreferenceActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }
}
