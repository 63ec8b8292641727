/*
 * Lists the user's friends fetched from "/jfriend/friends", sorted by name or by rating, and
 * offers actions for each friend. onDataLoaded keeps the raw response, rebuilds friends from its
 * result list, sorts it and renumbers positions before refreshList binds it to a
 * FriendListAdapter. toggleSort reuses the kept response to re-sort without a new request. Tapping
 * a row stores selectedFriend, which every menu action reads. The sort choice lives in default
 * SharedPreferences under "sortFriendsByRating" and is read back in onResume.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.RemoveFriendRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.FriendListAdapter;
import com.weldania.chesstime.adapter.ListEntry;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendListActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestCallback,
		ActivityMarker
{
	private ListView friendList;
	private List friends = new ArrayList();
	private FriendListAdapter adapter = null;
	private Player selectedFriend = null;
	private boolean addingFriend = false;
	private boolean sortByRating = false;
	/**
	 * Last loaded response; it stays null until the first load, and while null toggleSort does
	 * nothing.
	 */
	private ServerResponse lastResponse = null;

	/**
	 * Called from onDataLoaded and onResume, so the button label follows the sortByRating value
	 * read from preferences.
	 */
	private void updateSortButtons()
	{
		String sortButtonTitle = getString(sortByRating ? StringIds.sortButtonByRating : StringIds.sortButtonByName);
		setFieldText(Ids.sortButton, sortButtonTitle);

		setFieldVisibility(Ids.addFriendButton, false);

	}

	private void showFriendMenu()
	{
		// Item order must match the switch cases below: index 0 invites, 1 opens the profile, 2
		// shows games against, 3 removes the friend.
		final String items[] = { getString(StringIds.inviteToGame), getString(StringIds.viewProfile),
				getString(StringIds.gamesAgainst), getString(StringIds.removeFriend) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Relies on selectedFriend being set, as onItemClick does just before calling this.
		builder.setTitle(getString(StringIds.friendMenuTitle) + selectedFriend.getName());
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						startInviteOptions();
						break;
					case 1:
						startOpponent();
						break;
					case 2:
						startGamesAgainst();
						break;
					case 3:
						removeFriend();
						break;
				}
			}
		});
		AlertDialog alert = builder.show();
		AppUtils.styleDialog(alert, this);
	}

	final void startOpponent()
	{
		Intent intent = new Intent(this, OpponentActivity.class);
		intent.putExtra("opponentId", selectedFriend.getId());
		startActivity(intent);
	}

	final void startGamesAgainst()
	{
		Intent intent = new Intent(this, GamesAgainstActivity.class);
		intent.putExtra("uid", selectedFriend.getId());
		intent.putExtra("uname", selectedFriend.getName());
		startActivity(intent);
	}

	final void removeFriend()
	{
		// The result comes back through onResult, which reloads the list on success.
		Request req = new RemoveFriendRequest(selectedFriend.getId());
		ApiRequestThread thread = new ApiRequestThread(this, req, this);
		thread.start();
	}

	final void startInviteOptions()
	{
		Intent intent = new Intent(this, InviteOptionsActivity.class);
		intent.putExtra("m", 2);
		intent.putExtra("rpn", selectedFriend.getName());
		intent.putExtra("rr", true);
		startActivity(intent);
	}

	public void refreshList()
	{
		List data = new ArrayList();
		for (Iterator i = friends.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			data.add(new ListEntry(player));
		}

		TextView emptyText = (TextView) findViewById(Ids.noFriendsText);

		emptyText.setVisibility((friends.size() > 0) ? View.GONE : View.VISIBLE);

		adapter = new FriendListAdapter(this, data);
		friendList.setAdapter(adapter);
	}

	@Override
	public void onDataLoaded(ServerResponse response)
	{
		// Kept so toggleSort can run this method again on the same data.
		lastResponse = response;
		updateSortButtons();

		friends.clear();

		List res = response.getResultList();

		int cnt = 0;
		for (Iterator iter = res.iterator(); iter.hasNext();)
		{
			Map userMap = (Map) iter.next();
			Player player = new Player(userMap);
			player.setPosition(++cnt);
			friends.add(player);
		}

		if (!sortByRating)
		{
			Collections.sort(friends, new Comparator()
			{
				int compareByName(Player p1, Player p2)
				{
					// Case-insensitive, so "bob", "Alice" and "carl" sort as Alice, bob, carl.
					String name1 = p1.getName().toLowerCase();
					String name2 = p2.getName().toLowerCase();
					return name1.compareTo(name2);
				}

				@Override
				public int compare(Object o, Object o1)
				{
					return compareByName((Player) o, (Player) o1);
				}
			});
		}
		else
		{
			Collections.sort(friends, new Comparator()
			{
				int compareByRating(Player p1, Player p2)
				{
					int rating1 = p1.getRating();
					int rating2 = p2.getRating();
					// Higher ratings come first: comparing a 1500 player with a 1700 player gives
					// 1700 - 1500 = 200, a positive value, so the 1500 player sorts after.
					return rating2 - rating1;
				}

				@Override
				public int compare(Object o, Object o1)
				{
					return compareByRating((Player) o, (Player) o1);
				}
			});
		}
		// Positions are renumbered from 1 after sorting, so they follow the displayed order rather
		// than the server order.
		int pos = 0;
		for (Iterator i = friends.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			player.setPosition(++pos);
		}

		Logger.logVerbose("FriendListActivity", "  Users: " + res);

		refreshList();
	}

	@Override
	public void onResult(ServerResponse response, Request request)
	{
		if (response.isSuccess())
		{
			if (request instanceof RemoveFriendRequest)
			{
				// Only a successful removal reloads; other results are ignored.
				reload(false);
			}
		}
	}

	public void addFriend(View target)
	{
		// The flag makes onResume reload the list when the user comes back from AddFriendActivity.
		addingFriend = true;
		openActivity(AddFriendActivity.class);
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(StringIds.friendsTitle);
	}

	@Override
	public boolean shouldAutoRefresh()
	{
		return false;
	}

	@Override
	public String getScreenName()
	{
		return "FriendList";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.friendList);

		setFieldOnClick(Ids.addFriend, "addFriend");
		setFieldOnClick(Ids.sortButton, "toggleSort");

		friendList = (ListView) findViewById(Ids.friendList);
		friendList.setOnItemClickListener(this);

		AdProvider.getInstance(this).attachBanner(this, (LinearLayout) findViewById(Ids.adLayout));

		ImageButton addFriendButton = (ImageButton) findViewById(Ids.addFriendButton);
		addFriendButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				addFriend(v);
			}
		});

		setFieldVisibility(Ids.addFriendButton, true);

		registerForContextMenu(friendList);

		TextView emptyText = (TextView) findViewById(Ids.noFriendsText);
		// Hidden until the first load, when refreshList decides whether the list is empty.
		emptyText.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The position indexes friends directly because refreshList builds rows in the same order.
		selectedFriend = (Player) friends.get(position);
		showFriendMenu();
	}

	@Override
	protected void onResume()
	{
		if (addingFriend)
		{
			// Reset before reloading, so later resumes without an add do not fetch again.
			addingFriend = false;
			reload(false);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Restores the saved sort mode each time the screen resumes; it defaults to sorting by
		// name.
		sortByRating = prefs.getBoolean("sortFriendsByRating", false);

		updateSortButtons();

		super.onResume();
	}


	@Override
	public ServerResponse createInitialRequest()
	{
		return ChessClient.getInstance().get("/jfriend/friends");
	}

	@Override
	public boolean shouldLoadOnStart()
	{
		return false;
	}

	@Override
	public String getPageTag()
	{
		return "";
	}

	public void toggleSort(View target)
	{
		// Nothing has loaded yet, so there is nothing to re-sort and the preference stays
		// unchanged.
		if (lastResponse == null)
		{
			return;
		}

		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefEditor.putBoolean("sortFriendsByRating", !sortByRating);
		prefEditor.apply();

		// apply() updates the in-memory preferences at once, so reading back returns the toggled
		// value even before the disk write ends.
		sortByRating = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sortFriendsByRating", false);

		try
		{
			// Re-sorts and redraws from the cached response without a network request.
			onDataLoaded(lastResponse);
		}
		catch (Exception e)
		{
		}
	}
}
