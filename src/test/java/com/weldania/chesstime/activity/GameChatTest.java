package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.AppRun;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameChatTest {

	/** The thread as shown, newest first: own messages marked "> ". */
	private static String thread(ChatActivity chat) {
		ListView list = chat.findViewById(Ids.chatListView);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView own = row.findViewById(Ids.commentText);
			s += own != null ? "> " + own.getText() + "|" : ((TextView) row.findViewById(Ids.otherCommentText)).getText() + "|";
		}
		return s;
	}

	/** Whether the game's row in the games list shows the new-message badge. */
	private static boolean newMessages(ChessTimeMain main) {
		ListView list = main.findViewById(Ids.gameList);
		Drawable badge = ((ImageView) list.getAdapter().getView(0, null, list).findViewById(Ids.newMessageImage)).getDrawable();
		return badge != null && ((BitmapDrawable) badge).getBitmap() != null;
	}

	private static void send(ChatActivity chat, String message) {
		((TextView) chat.findViewById(Ids.chatMessageField)).setText(message);
		chat.findViewById(Ids.sendChatButton).performClick();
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
		AppRun.settle();
		assertEquals("Your move|> Thanks, you too|Good luck|", thread(chat));

		// opened again, the stored thread and what came meanwhile are shown
		run.back(screen);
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
}
