/*
 * Fills a friends list from ListEntry items, binding each Player's account level icon, name,
 * rating, rating label, ladder position and country flag into a friendListRow view. Only entries
 * whose model is a Player are bound; for any other entry the given view is returned as it came in.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

public class FriendListAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	public FriendListAdapter(Context context, List<ListEntry> players)	{
		// The superclass gets friendListRow and friendRowText as its default row and text view,
		// but getView inflates and fills its own rows.
		super(context, LayoutIds.friendListRow, Ids.friendRowText, players);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListEntry listEntry =  (ListEntry)getItem(position);
		if (listEntry.getGame() instanceof Player) {
			// A recycled view is reused only when its id equals the row layout id. Otherwise a new
			// row is inflated without attaching it to parent, as list adapters must do.
			if (convertView == null || convertView.getId() != LayoutIds.friendListRow)
				convertView = inflater.inflate(LayoutIds.friendListRow,
					parent, false);

			Player user =  (Player)listEntry.getGame();		
			ImageView accountLevel = (ImageView)convertView.findViewById(Ids.accountLevelImage);
			AppUtils.loadAccountIcon(user.getAccountLevel(), accountLevel);
			((TextView)convertView.findViewById(Ids.playerName)).setText(user.getName());
			((TextView)convertView.findViewById(Ids.playerRating)).setText("" + user.getRating());
			((TextView)convertView.findViewById(Ids.playerRatingName)).setText("" + user.getRatingDisplayName(getContext()));
			((TextView)convertView.findViewById(Ids.playerPosition)).setText("" + user.getPosition());
			
			ImageView flag = (ImageView)convertView.findViewById(Ids.flagImage);
			// The flag view may be missing from the layout; the image is keyed by the player's
			// country code.
			if (flag != null) {
				AppUtils.loadImage(getContext(), flag, user.getCountryCode());
			}
		}			
		
		return convertView;
	}
}
