/*
 * Fills the ignore list, binding each Player entry's name, rating and rating label into an
 * ignoreListRow. A recycled view is reused only when it is tagged IGNORE_LIST_ENTRY. For entries
 * whose model is not a Player, the given view is returned as it came in.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldania.chesstime.game.Player;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

public class IgnoreListAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	public IgnoreListAdapter(Context context, List players)	{
		// The superclass gets friendListRow and ignoreRowText as defaults, but getView inflates
		// ignoreListRow itself.
		super(context, LayoutIds.friendListRow, Ids.ignoreRowText, players);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		String tag = "";
		if (convertView != null)
			tag = "" + convertView.getTag();

		ListEntry listEntry =  (ListEntry)getItem(position);
		if (listEntry.getGame() instanceof Player) {
			if (!tag.equals("IGNORE_LIST_ENTRY")) {
				convertView = inflater.inflate(LayoutIds.ignoreListRow,
					parent, false);
				// The tag marks the view as an ignore row so later calls can reuse it.
				convertView.setTag("IGNORE_LIST_ENTRY");
			}

			Player user =  (Player)listEntry.getGame();		
			((TextView)convertView.findViewById(Ids.playerName)).setText(user.getName());
			((TextView)convertView.findViewById(Ids.playerRating)).setText("" + user.getRating());
			((TextView)convertView.findViewById(Ids.playerRatingName)).setText("" + user.getRatingDisplayName(getContext()));
		}			
		
		return convertView;
	}
}
