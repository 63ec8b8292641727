/*
 * Edits the notes kept for one game in NotesStorage, keyed by the game id from the launching
 * intent. savedNote holds the text last known to be stored, so onPause writes only when the field
 * differs from it. Buttons append the latest move's notation or clear the notes. A layout listener
 * estimates whether the soft keyboard is open and shows the keyboard panel while it is.
 */
package com.weldania.chesstime.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.Move;
import com.weldania.chesstime.storage.NotesStorage;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private Game game = null;
    /**
     * onPause compares the field against this to skip writing unchanged notes.
     */
    private String savedNote = "";

    /**
     * The argument is ignored; the title is made visible on every call.
     */
    public void setKeyboardVisible(boolean visible) {
        // Always show
        setFieldVisibility(Ids.note_title, true);
    }

    @Override
    public String getActionBarTitle() {
        return getString(StringIds.notes_title) + ": " + game.getOpponentName();
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public boolean showLeadersMenu() {
        return false;
    }

    @Override
    public boolean showFriendsMenu() {
        return false;
    }

    public void notesTapped(View view) {

    }

    public void onAddMove(View view) {
        // Does nothing when no move has been played; otherwise appends a new line holding the
        // latest move's notation followed by ": ".
        if (game.getMoves().size() == 0) return;
        Move latest = (Move) game.getMoves().get(game.getMoves().size() - 1);
        String notetext = getFieldText(Ids.note_text);
        setFieldText(Ids.note_text, notetext + "\n" + latest.toNotation() + ": ");
    }

    /**
     * Clearing the field and savedNote together leaves them equal, so onPause writes nothing after
     * the stored notes are deleted.
     */
    public void onClear(View view) {
        setFieldText(Ids.note_text, "");
        savedNote = "";
        NotesStorage.delete(this, game.getGameId());
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game = (Game) getIntent().getExtras().getSerializable("game");

        setContentView(LayoutIds.note);

        LinearLayout adSpace = (LinearLayout)findViewById(Ids.note_ad_space);
        AdProvider.getInstance(this).attachBanner(this,adSpace);

        // The soft keyboard is kept hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setFieldText(Ids.note_title,
                getString(StringIds.notes_opponent) + ": " + game.getOpponentName());
        // The title is hidden here and then shown again by setKeyboardVisible(true) at the end of
        // onCreate.
        setFieldHidden(Ids.note_title);
        NotesStorage store = NotesStorage.getInstance(this, game.getGameId());
        setFieldText(Ids.note_text, store.getNotes());
        savedNote = store.getNotes();
        // Only savedNote gets the null guard, so the equals call in onPause works when no notes
        // are stored.
        if (savedNote == null) savedNote = "";
        final View activityRootView = findViewById(Ids.note_text);


        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // The keyboard counts as open when the root view is more than 100 pixels
                        // taller than the visible frame; a 1920-pixel root with a visible frame
                        // from 0 to 1100 gives 820, so the keyboard panel is shown.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - (r.bottom - r.top);
                        boolean kbhidden = true;

                        if (heightDiff > 100) {
                            kbhidden = false;
                        }

                        setFieldVisibility(Ids.note_keyboard_panel, !kbhidden);
                        setKeyboardVisible(kbhidden);

                    }
                });

        setKeyboardVisible(true);
    }

    public void onHelp(View view) {
        showSimpleAlert(getString(StringIds.notes_help));
    }

    @Override
    protected void onPause() {
        String noteText = getFieldText(Ids.note_text);
        // Unchanged text skips the write. A successful save also finishes the activity; a failed
        // save shows the error and leaves the screen open.
        if (!(savedNote.equals(noteText))) {
            NotesStorage store = NotesStorage.getInstance(this, game.getGameId());
            store.setNotes(noteText);
            try {
                store.save(this);
                finish();
            } catch (Exception e) {
                showSimpleAlert("Error saving note: " + e.getMessage());
            }
        }
        super.onPause();
    }

}
