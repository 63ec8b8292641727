/*
 * Checks the per-game notes screen. A note is kept when the screen is left and shown again when it
 * reopens. Notes stored in the older serialized file are shown and moved out of that file. note
 * reads the text field of whichever notes screen it is given.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameNotesTest {

	private static TextView note(ActivityController<NoteActivity> notes) {
		return notes.get().findViewById(Ids.note_text);
	}

	@Test
	public void aNoteIsSavedOnLeavingAndReadBackWhenOpenedAgain() {
		GameRun run = new GameRun("Y", "N").play("E2-E4", "E7-E5");
		GameActivity game = run.open();
		ActivityController<NoteActivity> notes = run.screen(Ids.gameNotes, NoteActivity.class);
		assertEquals("", note(notes).getText().toString());

		note(notes).setText("Keep the centre");
		AppRun.click(notes.get(), "Add move");
		// "Add move" puts the last move on a new line, so after the append the text is "Keep the
		// centre", a newline, "e7-e5: " and "push d4", with the move in lower case.
		note(notes).append("push d4");
		run.back(notes);
		assertTrue(notes.get().isFinishing());

		notes = run.screen(Ids.gameNotes, NoteActivity.class);
		assertEquals("Keep the centre\ne7-e5: push d4", note(notes).getText().toString());
		// Clear empties the note and leaving stores the empty note, so the reopened screen shows
		// nothing.
		AppRun.click(notes.get(), "Clear");
		run.back(notes);
		assertEquals("", note(run.screen(Ids.gameNotes, NoteActivity.class)).getText().toString());
	}

	@Test
	public void notesOfTheOldFormatAreShownAndKept() throws Exception {
		GameRun run = new GameRun("Y", "N");
		// The old format is a single String written with ObjectOutputStream to "_notes_<game
		// id>.ser" in the app's file area.
		File old = RuntimeEnvironment.getApplication().getFileStreamPath("_notes_" + run.id + ".ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(old))) {
			out.writeObject("Opponent likes the King's Gambit");
		}
		GameActivity game = run.open();
		ActivityController<NoteActivity> notes = run.screen(Ids.gameNotes, NoteActivity.class);
		assertEquals("Opponent likes the King's Gambit", note(notes).getText().toString());
		// The old file is gone once the note is shown, yet the reopened screen still shows the
		// text, so the note now lives in the newer store.
		assertFalse(old.exists());
		run.back(notes);
		assertEquals("Opponent likes the King's Gambit", note(run.screen(Ids.gameNotes, NoteActivity.class)).getText().toString());
	}
}
