/*
 * Picks the first real screen at launch: the pro build opens a class loaded by name, and any other
 * build opens ChessTimeMain. The splash finishes right after starting it, so Back does not return
 * here.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.common.AppUtils;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = null;
        super.onCreate(savedInstanceState);
        if (AppUtils.isProVersion(this)) {
            try {
                intent = new Intent(this, Class.forName("com.renrotra.chesstime.pro.CheeseDoodle"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            intent = new Intent(this, ChessTimeMain.class);
        }
        startActivity(intent);
        finish();
    }
}
