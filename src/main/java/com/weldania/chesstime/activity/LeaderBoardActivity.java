/*
 * Shows a leaderboard, either all players or premium players, as two pages: a global top list and
 * a local slice around the user. A scope spinner narrows it to country or region. loadLeaders
 * builds a request path from the board type and scope and fetches it through ChessClient.
 * onLeadersLoaded turns the response into two LeaderBoardPage objects, fills the scope labels
 * once, sets the rank status text, and calls rebuildEntries. rebuildEntries flattens the active
 * page into header and player rows for the list adapter. Choosing a scope triggers a reload.
 * Tapping another player on the local page offers an invite through InviteOptionsActivity in
 * rematch mode.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldania.chesstime.adapter.LeaderboardAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.adapter.MoveTimeSpinnerAdapter;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class LeaderBoardActivity extends ASyncActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private ListView listView;
    /**
     * Index 0 holds the global page and index 1 the local page. It stays null until the first
     * load, and goGlobal and goLocal check for that.
     */
    private List boardPages = null;
    int tabIndex = 0;

    private AccountType boardType = AccountType.ALL;
    private Player selectedPlayer = null;
    /**
     * Header and player rows in display order. The adapter shows this list, so onItemClick can
     * index it by list position.
     */
    List entries = new ArrayList();
    ListEntry ownEntry = null;
    int selfRowIndex = 0;

    private long totalUsers;
    private long userPosition;
    Spinner scopeSpinner;
    List scopeLabels = null;
    ArrayAdapter scopeAdapter = null;
    ScopeLevel scope = ScopeLevel.Global;
    String country = null;
    String region = null;
    boolean scopeLabelsLoaded = false;
    /**
     * Starts at 0 so that the spinner's first selection event, at position 0, does not trigger a
     * reload.
     */
    int lastSelectedIndex = 0;

    /**
     * Only "m" and "rpn" are passed. Bundle defaults make the rematch screen match a time of 0
     * seconds and start with the blitz and auto-accept boxes unchecked.
     */
    final void openRematchInvite() {
        Intent i = new Intent(this, InviteOptionsActivity.class);
        i.putExtra("m", 2);
        i.putExtra("rpn", selectedPlayer.getName());

        startActivity(i);
    }

    public void refreshTabButtons() {
        // The Handler constructor needs a Looper on the calling thread, and this method is also
        // called from loadLeaders, so a Looper is prepared when the thread has none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // The active tab's button is disabled and white, while the other is
                        // enabled and gray.
                        if (tabIndex == 0) {
                            setFieldEnabled(Ids.globalTabButton, false);
                            setFieldEnabled(Ids.localTabButton, true);
                            setFieldBackground(Ids.localTabButton, android.R.color.darker_gray);
                            setFieldBackground(Ids.globalTabButton, android.R.color.white);
                        } else {
                            setFieldEnabled(Ids.globalTabButton, true);
                            setFieldEnabled(Ids.localTabButton, false);
                            setFieldBackground(Ids.localTabButton, android.R.color.white);
                            setFieldBackground(Ids.globalTabButton, android.R.color.darker_gray);
                        }
                    }
                }, 0);

    }

    /**
     * A header row is added whenever a player's rating name differs from the previous player's, so
     * players must arrive grouped by rating. For example, A and B in one rating and C in another
     * give header, A, B, header, C; if C is the user, selfRowIndex is 4.
     */
    public void rebuildEntries() {
        refreshTabButtons();

        entries.clear();
        String lastRatingName = "";
        Player p;
        ListEntry e;
        ownEntry = null;
        // -1 means the user is not on this page, and the list keeps its default position.
        selfRowIndex = -1;
        for (Object obj : ((LeaderBoardPage) boardPages.get(tabIndex)).items) {
            p = (Player) obj;

            if (!p.getRatingName().equals(lastRatingName)) {
                lastRatingName = p.getRatingName();
                e = new ListEntry(p.getRatingDisplayName(this));

                entries.add(e);
            }
            e = new ListEntry(p);
            if (p.getId() == ChessClient.getInstance().getUserId()) {
                ownEntry = e;
                // the row's position in the list, header rows included
                selfRowIndex = entries.size();
            }

            entries.add(e);
        }

        LeaderboardAdapter adapter = new LeaderboardAdapter(this, entries);
        listView.setAdapter(adapter);

        if (selfRowIndex > -1) {
            // Leaves up to four rows above the user's row. For example, 10 scrolls to 6, and 3
            // keeps the list at its top.
            if (selfRowIndex > 4) {
                listView.setSelection(selfRowIndex - 4);
            } else {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onLeadersLoaded(ServerResponse response) {
        boardPages = new ArrayList();
        LeaderBoardPage page = new LeaderBoardPage();
        page.local = false;
        // Global ranks start at 1, while the local page takes its starting rank from "localStart",
        // which defaults to 1.
        page.baseIndex = 1;
        page.populate(response.getList("result"));

        boardPages.add(page);

        // Scope labels are built only once per screen. Country appears only when the server sends
        // one, and region only when both are present, so the spinner holds one to three items that
        // map by position to Global, Country and Region.
        if (!scopeLabelsLoaded) {
            country = (String) response.getValue("country");
            region = (String) response.getValue("region");

            scopeLabels = new ArrayList();
            scopeLabels.add(getString(StringIds.scopeGlobal));
            if (country != null) {
                scopeLabels.add(country + ": " + getString(StringIds.scopeCountry) + "     ");
                if (region != null) {
                    scopeLabels.add("Region: " + region);
                }
            }

            MoveTimeSpinnerAdapter adapter = new MoveTimeSpinnerAdapter(this, scopeLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            scopeSpinner.setAdapter(adapter);

            scopeLabelsLoaded = true;
        }


        page = new LeaderBoardPage();
        page.local = true;
        page.baseIndex = response.getInt("localStart", 1);
        page.populate(response.getList("local"));

        boardPages.add(page);

        boolean hasLocalRanks = page.items.size() > 0;
        totalUsers = response.getLong("totusers", -1);
        userPosition = response.getLong("userpos", -1);

        setFieldVisibility(Ids.noRankingNote, hasLocalRanks);

        boolean prov = response.getBoolean("prov", false);

        // The status text follows a priority: a premium board without a premium account comes
        // first, then a provisional rating, then exact counts below one million.
        if (boardType == AccountType.PREMIUM && !AccountLevelSupport.instance.isPremium()) {
            setFieldText(Ids.rankingStatusText, getString(StringIds.premiumRequired));
            setFieldVisibility(Ids.noRankingNote, true);
        } else if (prov) {
            setFieldText(Ids.rankingStatusText, getString(StringIds.provisionalRating));
        } else if (totalUsers < 1000000) {
            setFieldText(Ids.rankingStatusText, getString(StringIds.rankPosition, userPosition, totalUsers));
        } else {
            // Shows millions to one decimal place: 2,345,678 users gives Math.round(23.45678) =
            // 23, then 23 / 10.0 = 2.3.
            setFieldText(Ids.rankingStatusText, getString(StringIds.rankPositionMillions, userPosition, Math.round(totalUsers / 100000.0) / 10.0));
        }

        // Every load, including a scope change, returns the view to the global page.
        tabIndex = 0;
        rebuildEntries();
    }

    public void goGlobal(View view) {
        if (boardPages == null) {
            return;
        }
        tabIndex = 0;
        rebuildEntries();
    }

    public void goLocal(View view) {
        if (boardPages == null) {
            return;
        }
        tabIndex = 1;
        rebuildEntries();
    }

    @Override
    public String getActionBarTitle() {
        return getString(boardType == AccountType.PREMIUM ? StringIds.premiumLeadersTitle : StringIds.leadersTitle);
    }

    @Override
    public boolean showLeadersMenu() {
        return false;
    }

    @Override
    public String getCacheKey() {
        // Combines scope and board type, so each combination is cached separately.
        return "LeaderBoard:" + scope + "." + boardType.name();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String value = i.getExtras().getString("PLAYERBOARD");

        // The "PLAYERBOARD" extra must be the exact name of an AccountType constant; otherwise
        // valueOf throws.
        boardType = AccountType.valueOf(value);

        setContentView(LayoutIds.leaderBoard);
        listView = (ListView) findViewById(Ids.leaderList);
        listView.setOnItemClickListener(this);

        scopeSpinner = (Spinner) findViewById(Ids.scopeSpinner);

        // The spinner starts with an empty adapter, which onLeadersLoaded replaces after the first
        // response.
        scopeLabels = new ArrayList();
        MoveTimeSpinnerAdapter adapter = new MoveTimeSpinnerAdapter(this, scopeLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(adapter);

        scopeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only rows on the local page react to taps. Header rows and the user's own row open no
        // dialog.
        if (tabIndex == 1) {
            ListEntry e = (ListEntry) entries.get(position);
            if (e.isHeader()) {
                return;
            }
            selectedPlayer = (Player) e.getGame();

            if (ChessClient.getInstance().getUserId() != selectedPlayer.getId()) {
                v.showContextMenu();

                showTwoButtonQuestion(getString(StringIds.playerLabel) + ": " + selectedPlayer.getName(), getString(StringIds.inviteAction),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openRematchInvite();
                            }
                        },
                        getString(StringIds.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (lastSelectedIndex == pos) {
            return;
        }
        lastSelectedIndex = pos;

        // Spinner positions follow the label order built in onLeadersLoaded.
        switch (pos) {
            case 0:
                scope = ScopeLevel.Global;
                break;
            case 1:
                scope = ScopeLevel.Country;
                break;
            case 2:
                scope = ScopeLevel.Region;
                break;
        }

        // Fetches the leaderboard again for the new scope.
        reload(false);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public ServerResponse loadLeaders() {
        try {
            // Premium is the default path, and only the ALL board switches to the leaders2
            // endpoint.
            String cmd = "/juser/leadersPremium?scope=" + scope;
            if (boardType == AccountType.ALL) {
                cmd = "/juser/leaders2?scope=" + scope;
            }

            refreshTabButtons();

            return ChessClient.getInstance().get(cmd);
        } catch (Throwable t) {
            Logger.logError("Leader", "Error: " + t, t);
            return null;
        }
    }

    @Override
    public boolean showLoadingDialog() {
        return false;
    }

    @Override
    public String getLoadingMessage() {
        return "";
    }

    @Override
    public int getRefreshSeconds() {
        return 60;
    }
}
