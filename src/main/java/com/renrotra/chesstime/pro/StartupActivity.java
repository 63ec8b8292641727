package com.renrotra.chesstime.pro;

import com.weldania.chesstime.activity.DashBoardActivity;

/**
 * Adds nothing, giving this package an activity class with DashBoardActivity's behaviour.
 */
public class StartupActivity extends DashBoardActivity {

}
