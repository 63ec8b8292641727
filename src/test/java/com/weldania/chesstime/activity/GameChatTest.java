/*
 * Exercises the game chat screen and the local store of chat threads. thread and newMessages read
 * what the chat list and the games list show. send types a message and submits it, and onServer
 * counts the messages the server holds for the game, as seen with the opponent's token. The first
 * test follows one thread through sending, a live reply, reopening the screen and the unread badge
 * in the games list. The second writes to ChatStorage directly for game id 7 and reads it back.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.game.Comment;
import com.weldania.chesstime.storage.ChatStorage;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameChatTest {

	/** The thread as shown, newest first: own messages marked "> ". */
	private static String thread(ChatActivity chat) {
		ListView list = chat.findViewById(Ids.chatListView);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView own = row.findViewById(Ids.commentText);
			// Rows for the user's own messages carry a commentText view and the others carry
			// otherCommentText, so each row becomes "> text|" or "text|". An own reply above a
			// received greeting reads "> Thanks, you too|Good luck|".
			s += own != null ? "> " + own.getText() + "|" : ((TextView) row.findViewById(Ids.otherCommentText)).getText() + "|";
		}
		return s;
	}

	/** Whether the game's row in the games list shows the new-message badge. */
	private static boolean newMessages(ChessTimeMain main) {
		ListView list = main.findViewById(Ids.gameList);
		Drawable badge = ((ImageView) list.getAdapter().getView(0, null, list).findViewById(Ids.newMessageImage)).getDrawable();
		// The badge counts as shown only when the image view holds a bitmap drawable that has a
		// bitmap. An empty image view gives false.
		return badge != null && ((BitmapDrawable) badge).getBitmap() != null;
	}

	private static void send(ChatActivity chat, String message) {
		((TextView) chat.findViewById(Ids.chatMessageField)).setText(message);
		chat.findViewById(Ids.sendChatButton).performClick();
		// Lets the send's background work finish before the caller checks the server or the
		// screen.
		AppRun.settle();
	}

	private static int onServer(GameRun run) {
		return AppRun.post("/jgame/chat2/" + run.id, run.oppToken).getResultList().size();
	}

	@Test
	public void messagesAreSentAndTheThreadShowsBothPlayers() {
		GameRun run = new GameRun("Y", "N");
		AppRun.post("/jgame/chat/" + run.id, run.oppToken, "message", "Good luck");
		run.open();
		ActivityController<ChatActivity> screen = run.screen(Ids.gameChat, ChatActivity.class);
		ChatActivity chat = screen.get();
		assertEquals("Good luck|", thread(chat));

		// An empty message is not sent, so the server still holds only the opponent's one message.
		send(chat, "");
		assertEquals(1, onServer(run));
		send(chat, "Thanks, you too");
		assertEquals(2, onServer(run));
		assertEquals("", ((TextView) chat.findViewById(Ids.chatMessageField)).getText().toString());
		assertEquals("> Thanks, you too|Good luck|", thread(chat));

		// the opponent answers while the chat is open; the realtime notice reloads the thread
		AppRun.waitFor(() -> AppRun.server().isListening(run.me));
		AppRun.post("/jgame/chat/" + run.id, run.oppToken, "message", "Your move");
		AppRun.waitFor(() -> thread(chat).startsWith("Your move"));
		// Settling after the wait lets the reload finish before the whole thread is compared.
		AppRun.settle();
		assertEquals("Your move|> Thanks, you too|Good luck|", thread(chat));

		// opened again, the stored thread and what came meanwhile are shown
		run.back(screen);
		// This message is posted while the chat screen is closed, so it must come from loading the
		// thread when the screen opens again.
		AppRun.post("/jgame/chat/" + run.id, run.oppToken, "message", "Check");
		screen = run.screen(Ids.gameChat, ChatActivity.class);
		assertEquals("Check|Your move|> Thanks, you too|Good luck|", thread(screen.get()));

		// back in the games list the thread counts as read, until the opponent writes again
		run.back(screen);
		ChessTimeMain main = run.backToList();
		assertFalse(newMessages(main));
		AppRun.post("/jgame/chat/" + run.id, run.oppToken, "message", "Are you there?");
		AppRun.waitFor(() -> newMessages(main));
	}

	/** The texts of the thread stored for game 7, as the chat screen loads it. */
	private static List<String> stored(Context app) {
		List<String> texts = new ArrayList<String>();
		// getMessages yields plain objects, so each one is cast to Comment to read its text.
		for (Object c : ChatStorage.getInstance(app, 7).getMessages()) {
			texts.add(((Comment) c).getComment());
		}
		return texts;
	}

	@Test
	public void theStoredThreadLeavesOutUnconfirmedMessagesAndSurvivesASaveTooLongForItsFile() {
		Context app = RuntimeEnvironment.getApplication();
		Comment sending = new Comment("Sending");
		// Marking the message selected makes it the unconfirmed one that save is expected to leave
		// out.
		sending.setSelected(true);
		ChatStorage store = ChatStorage.getInstance(app, 7);
		store.setMessages(Arrays.asList(sending, new Comment("Your move"), new Comment("Good luck")));
		store.save(app);
		assertEquals(Arrays.asList("Your move", "Good luck"), stored(app));

		// a thread over the file's 65535 bytes is not saved, and the one saved before stays
		store.setMessages(Collections.nCopies(100, new Comment(String.join("", Collections.nCopies(700, "x")))));
		store.save(app);
		assertEquals(Arrays.asList("Your move", "Good luck"), stored(app));
	}
}
