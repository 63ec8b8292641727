/*
 * Base for screens that browse a game's move history. It takes the game from the launching intent
 * and asks the server for the board positions the device does not have yet. It appends them to the
 * game's MoveStorage and hands the full stored list to the subclass through refreshContent.
 * createRequest and onResponse share that storage as their common state, so each request starts
 * right after the last saved board. Subclasses supply the board view id used for emailing and the
 * current position passed to analysis. The options menu offers sharing for completed games, help,
 * analysis and emailing the board view.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.weldania.resources.Ids;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.storage.MoveStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class MoveHistoryAbstractActivity extends ASyncActivity {

    private Game gameRecord = null;
    /**
     * Starts as an empty immutable list until the first onResponse replaces it with the stored
     * boards; each entry is one board-position string, with index 0 being the position after the
     * first move.
     */
    private List moveList = Collections.emptyList();

    /**
     * The game being shown
     */
    public Game getGame() {
        return gameRecord;
    }

    /**
     * The board positions loaded so far
     */
    public List getMoveList() {
        return moveList;
    }

    protected abstract int getBoardViewId();
    abstract String getBoardPosition();
    public abstract void refreshContent();

    @Override
    public void onResponse(ServerResponse response) {
        // Boards from the server are appended after the moves already in MoveStorage and saved, so
        // storage grows in order across loads; for example 12 stored plus 3 returned gives 15. An
        // empty result skips the write but still republishes the stored list and refreshes the
        // view.
        List boards = response.getResultList("boards");

        Game theGame = getGame();

        MoveStorage history = theGame.getMoveStorage(this);

        if (boards.size() > 0) {

            String[] stringArray = history.getMoves();

            List existingList = new ArrayList(Arrays.asList(stringArray));

            for (String object : (List<String>)boards) {
                existingList.add(object);
            }

            String[] newArray = (String[]) existingList.toArray(new String[0]);

            history.setMoves(newArray);
            history.save(this);
        }


        // The displayed list is re-read from storage rather than taken from the response, so it
        // holds every stored board and not just the new ones.
        List allBoards = Arrays.asList(history.getMoves());
        setMoveList(allBoards);
        refreshContent();
    }

    public void setGame(Game g) {
        gameRecord = g;
    }

    public void setMoveList(List lst) {
        moveList = lst;
    }

    // boards are only fetched on the initial load, not on a refresh
    @Override
    public synchronized void loadData(boolean fromRefresh) {
        System.out.println("Load from RF:" + fromRefresh);
        // Returning here keeps the current list on refresh and leaves only the first load to reach
        // the server.
        if (fromRefresh) {
            return;
        }
        super.loadData(fromRefresh);
    }

    @Override
    public boolean wantsScreenWake() {
        return true;
    }

	@Override
	public boolean isCacheEnabled() {
		return false;
	}
	@Override
	public String getCacheKey() {
		return "CACHE_MOVELIST";
	}

    @Override
    public ServerResponse createRequest() {
        // Only missing boards are requested: with 12 stored moves the path ends in /13, and with
        // none stored it ends in /1.
        int currentLoadedMoves = (getGame().getMoveStorage(this).getMoves().length) ;
        int nextMoveToLoad = currentLoadedMoves + 1;
        ChessClient client = ChessClient.getInstance();
        return client.get("/jgame/boardHistory/" + getGame().getGameId() + "/" + nextMoveToLoad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The game must arrive as the serializable extra "game"; it is stored before
        // super.onCreate so getGame() already returns it during the superclass setup.
        Game g = (Game) getIntent().getExtras().getSerializable("game");

        setGame(g);
        super.onCreate(savedInstanceState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.move_history, menu);
        // Stays false if reading the completion state throws, which keeps the share item hidden.
        boolean completedGame = false;
        try {
            completedGame = getGame().isComplete();
        } catch (Exception e) {

        }
        MenuItem item = menu.findItem(Ids.menu_share);
        item.setVisible(completedGame);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menu_share) {
            shareGame();
            return true;
        }
        if (item.getItemId() == Ids.menu_help) {
            showSimpleAlert(getString(StringIds.move_history_help));
        }
        if (item.getItemId() == Ids.menu_analyze) {
            openAnalysis();
            return true;
        }
        if (item.getItemId() == Ids.menu_email) {
            return emailScreen(getBoardViewId());
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void shareGame() {
        AppUtils.shareGame(this, getGame());
    }

    public void openAnalysis() {
        // Analysis opens for a finished game, or for an unfinished one only if it has already been
        // analysed; otherwise a message is shown and nothing starts.
        if (!getGame().isComplete()) {
            if (!(getGame().isAnalyzed())) {
                AppUtils.showMessage(this, getString(StringIds.analysis_unavailable));
                return;
            }

        }

        try {
            // The analysis screen gets the game and the subclass's current board position; any
            // exception while building or starting the intent is caught and ignored.
            Intent intent = new Intent(this, AnalyzeGameActivity.class);
            intent.putExtra("game", getGame());
            intent.putExtra("board", getBoardPosition());
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
