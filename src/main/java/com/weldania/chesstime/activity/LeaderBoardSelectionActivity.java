/*
 * A menu that opens LeaderBoardActivity for either all players or premium players, passing the
 * AccountType name in the "PLAYERBOARD" extra. It can also open the store, showing a one-time
 * popup first. Premium accounts do not see the store button.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PopupManager;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

public class LeaderBoardSelectionActivity extends BaseActivity implements com.weldania.chesstime.activity.ActivityMarker {

    private int selectedIndex = 0;

    @Override
    public boolean showAboutMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logVerbose("TAG", "onCreate");
        setContentView(LayoutIds.leaderBoardSelection);

        if (AccountLevelSupport.instance.isPremium()) {
            setFieldHidden(Ids.storeButton);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void openStore(View view) {
        PopupManager.getInstance().showOnce(this, "store.from.leaderboard.screen");

        openStoreScreen();
    }

    public void allPlayers(View view) {
        Intent i = new Intent(this, LeaderBoardActivity.class);
        // LeaderBoardActivity passes this name to AccountType.valueOf, so it must be an exact
        // constant name.
        i.putExtra("PLAYERBOARD", AccountType.ALL.name());

        startActivity(i);
    }

    public void premiumPlayer(View view) {
        Intent i = new Intent(this, LeaderBoardActivity.class);
        i.putExtra("PLAYERBOARD", AccountType.PREMIUM.name());

        startActivity(i);
    }
}
