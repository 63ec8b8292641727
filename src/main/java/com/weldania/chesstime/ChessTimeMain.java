/*
 * Game list screen built on ASyncActivity. getResponse requests the URL that
 * AdRewardStore.getRewardUrl returns, and onResponse turns the invites and games in the reply into
 * ListEntry rows for a GameListAdapter. A tap opens a game in GameActivity or an invite dialog,
 * and a long press on a finished game offers removal. Every invite or removal action runs on an
 * ApiRequestThread whose callback, reloadList, loads the data again. onResume starts a fresh
 * RefreshThread that onPause stops, and the "GameList" tag in ScreenHistory decides whether
 * onResume reloads.
 */
package com.weldania.chesstime;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.DeleteInviteRequest;
import com.weldania.chesstime.action.InviteAcceptRequest;
import com.weldania.chesstime.action.InviteDeclineRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.activity.AcceptRewardActivity;
import com.weldania.chesstime.activity.ActivityMarker;
import com.weldania.chesstime.activity.GameActivity;
import com.weldania.chesstime.activity.WelcomeActivity;
import com.weldania.chesstime.adapter.GameListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.AppRater;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdRewardStore;
import com.weldania.chesstime.game.Challenge;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.game.Placeholder;
import com.weldania.chesstime.notification.NotificationCanceller;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the user's invites and games from /jgame/active. RefreshThread redraws it every
 * second; it reloads whenever ScreenHistory no longer holds "GameList".
 */
public class ChessTimeMain extends ASyncActivity implements ActivityMarker, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Read by RefreshThread; null until the first list has loaded.
	 */
	GameListAdapter listAdapter = null;

	/**
	 * Replaced on every onResume; onPause flags the previous one to stop.
	 */
	private RefreshThread refreshThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first start goes through the welcome pages, which open this screen again at the end.
		if (AppUtils.isFirstLaunch()) {
			// finish() is called inside onCreate, so Android goes straight to onDestroy. onStart
			// and onResume never run on this instance, and the return skips the layout they would
			// need.
			openActivity(WelcomeActivity.class);
			finish();
			return;
		}
		setContentView(LayoutIds.games);
		((ListView) findViewById(Ids.gameList)).setOnItemClickListener(this);
		((ListView) findViewById(Ids.gameList)).setOnItemLongClickListener(this);
		// The string names the public openReward method below; the two must be renamed together.
		setFieldOnClick(Ids.rewardBanner, "openReward");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// As on the dashboard: a logged-out user is sent to login, a logged-in one may be asked
		// for a rating.
		if (!AppUtils.isStartupHandled(this)) {
			if (!ChessClient.getInstance().isLoggedIn()) {
				AppUtils.showLogin(this);
			} else {
				AppRater.onAppLaunch(this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Notifications bring this screen back to the front; the list is reloaded in onResume.
		ScreenHistory.getInstance().remove("GameList");
	}

	@Override
	protected void onResume() {
		// Push messages that arrived while no screen was in front make the list stale.
		if (MessageRouter.takePendingCount() > 0) {
			// This must happen before super.onResume, because ASyncActivity.onResume loads only
			// when nothing has loaded yet or this tag is missing.
			ScreenHistory.getInstance().remove("GameList");
		}
		NotificationCanceller.cancelNotification(this);
		super.onResume();
		// A new thread is created each time because a Java Thread that has been started cannot be
		// started again.
		refreshThread = new RefreshThread(this);
		refreshThread.setActivity(this);
		refreshThread.start();
	}

	@Override
	protected void onPause() {
		// onResume always assigns refreshThread before any onPause, so it is not null here.
		refreshThread.setStopped(true);
		super.onPause();
	}

	@Override
	public ServerResponse getResponse() {
		// Runs on the DataLoadThread through ASyncActivity.fetchData. The same reply carries the
		// reward, invites and games that onResponse reads.
		return ChessClient.getInstance().get(AdRewardStore.getRewardUrl(this));
	}

	/**
	 * Invites come first, then the games; an empty list shows one placeholder row. Invites the
	 * user sent are flagged so their row shows the invited side.
	 */
	@Override
	public void onResponse(ServerResponse response) {
		// The reward map is stored first; updateRewardBanner reads it back through AdRewardStore
		// on its next tick.
		AdRewardStore.storeReward(this, response.getResultMap("reward"));

		List entries = new ArrayList();
		List invites = response.getResultList("invites");
		// The invites list may be missing from the reply, in which case only games are listed.
		if (invites != null) {
			for (Iterator iter = invites.iterator(); iter.hasNext();) {
				Challenge invite = new Challenge((Map) iter.next());
				// The flag marks an invite the user sent; answerInvite uses it to offer deletion
				// instead of accept or decline.
				invite.setFlagged(invite.getFromUserId() == ChessClient.getInstance().getUserId());
				entries.add(new ListEntry(invite));
			}
		}

		int waiting = 0;
		// Unlike invites, the games list is iterated without a null check, so a successful reply
		// must contain it.
		for (Iterator iter = response.getResultList("games").iterator(); iter.hasNext();) {
			Game game = new Game((Map) iter.next());
			// Counts open games where the user is to move. For example, three such games plus two
			// finished ones give waiting = 3.
			if (!game.isComplete() && game.isMyTurn()) {
				waiting++;
			}
			entries.add(new ListEntry(game));
		}
		// Read by the reminder alarm in MainApplication.
		MainApplication.gamesWaiting = waiting;

		if (entries.isEmpty()) {
			// The placeholder row keeps the list from being empty; onItemClick acts only on Game
			// or Challenge entries.
			entries.add(new ListEntry(new Placeholder()));
		}
		// A new adapter is built per load. Until the first reply, listAdapter stays null for
		// RefreshThread.
		listAdapter = new GameListAdapter(this, entries);
		((ListView) findViewById(Ids.gameList)).setAdapter(listAdapter);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes the adapter's entries in the order onResponse built them: invites
		// first, then games.
		ListEntry entry = (ListEntry) listAdapter.getItem(position);
		if (entry.getGame() instanceof Game) {
			Intent intent = new Intent(this, GameActivity.class);
			// The Game travels as a Serializable extra that GameActivity reads back under the same
			// "game" key.
			intent.putExtra("game", (Game) entry.getGame());
			startActivity(intent);
		} else if (entry.getGame() instanceof Challenge) {
			answerInvite((Challenge) entry.getGame());
		}
	}

	/**
	 * A finished game can be hidden from the list.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ListEntry entry = (ListEntry) listAdapter.getItem(position);
		// Returning true consumes the long press so no click follows. Open games and invites
		// return false and get normal handling.
		if (entry.getGame() instanceof Game && ((Game) entry.getGame()).isComplete()) {
			AppUtils.confirmRemoveGame(this, reloadList, ((Game) entry.getGame()).getGameId());
			return true;
		}
		return false;
	}

	/**
	 * Shared by every invite and removal action. Whatever the reply, loadData(false) cancels any
	 * pending load, shows the loading view and fetches the list again.
	 */
	private final RequestCallback reloadList = new RequestCallback() {
		@Override
		public void onResult(ServerResponse response, Request request) {
			loadData(false);
		}
	};

	/**
	 * The user's own invite can be deleted; an invite to the user is accepted or declined.
	 */
	private void answerInvite(final Challenge invite) {
		if (invite.isFlagged()) {
			showQuestionMessageYesNo(getString(StringIds.deleteInviteQuestion), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ApiRequestThread(ChessTimeMain.this, new DeleteInviteRequest(invite), reloadList).start();
				}
			}, null);
			return;
		}
		// Builds the dialog text from a first line holding the inviter's name and current rating,
		// the invite's description, and then the inviter's record. For example, a rating of 1500
		// makes the first line end in "(1500)". The record is formatted from wins, losses, draws,
		// peak rating and join date.
		String text = invite.getFromUserName() + " (" + invite.getFromUserCurrentRating() + ")\n" + invite.getDescription(this)
				+ "\n" + getString(StringIds.inviterRecord, invite.getFromUserWins(), invite.getFromUserLosses(),
					invite.getFromUserDraws(), invite.getFromUserPeakRating(), AppUtils.formatDate(invite.getFromUserCreateDate()));
		// There are three buttons. Cancel does nothing, while Accept and Decline each send their
		// request and reload through reloadList.
		showQuestionMessage(text, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, getString(StringIds.acceptInvite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ApiRequestThread(ChessTimeMain.this, new InviteAcceptRequest(invite), reloadList).start();
			}
		}, getString(StringIds.declineInvite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InviteDeclineRequest decline = new InviteDeclineRequest(invite);
				// Decline is the only request on this screen sent with the message option enabled.
				decline.setMessageEnabled(true);
				new ApiRequestThread(ChessTimeMain.this, decline, reloadList).start();
			}
		});
	}

	/**
	 * Called every second by RefreshThread: the banner shows while a reward waits to be accepted,
	 * with the time left to accept it.
	 */
	void updateRewardBanner() {
		boolean waiting = AdRewardStore.isRewardActive(this);
		setFieldVisibility(Ids.rewardBanner, !waiting);
		if (waiting) {
			// One week in milliseconds caps the text, as on the reward screen.
			String time = AppUtils.formatTimeDifference(new Date(), new Date(AdRewardStore.getRewardEndTime(this)), 7 * 24 * 3600 * 1000);
			setFieldText(Ids.rewardBanner, getString(StringIds.rewardExpiresIn, time));
		}
	}

	/**
	 * Public and taking a View so that it can serve as the banner's click handler named in
	 * onCreate.
	 */
	public void openReward(View view) {
		openActivity(AcceptRewardActivity.class);
	}

	@Override
	public String getPageTag() {
		// Must match the "GameList" literal that other screens remove from ScreenHistory to force
		// this list to reload.
		return "GameList";
	}
}
