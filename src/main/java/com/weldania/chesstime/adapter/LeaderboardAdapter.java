/*
 * Draws each leaderboard row from a ListEntry item as either a header or a player row. A passed-in
 * view is reused only when its tag names the kind of row needed; otherwise the matching layout is
 * inflated and tagged. A player row shows the account-level image, the position, the name, the
 * rating and the country flag. It is highlighted when the player's id equals the signed-in user's
 * id from ChessClient.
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
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.game.Player;
import com.weldania.resources.R;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	public LeaderboardAdapter(Context context, List list) {

		super(context, R.layout.leader_item, R.id.leader_item_text, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String oldViewTag = "";

		if (convertView != null) {
			// Appending "" turns a null tag into the text "null", so an untagged view never
			// matches a known tag and is replaced rather than reused.
			oldViewTag = convertView.getTag() + "";
		}

		ListEntry entry = (ListEntry) getItem(position);

		if (entry.isHeader()) {

			// Header
			if (!oldViewTag.equals("LEADER_LIST_HEADER")) {

				convertView = inflater.inflate(
						R.layout.leader_item_header, parent, false);
				convertView.setTag("LEADER_LIST_HEADER");
			}

			TextView text = (TextView) convertView.findViewById(R.id.header);
			text.setText(entry.getHeader());

		} else {
			// A non-header entry whose game is not a Player gets no binding, and the incoming view
			// is returned as it is.
			if (entry.getGame() instanceof Player) {

				if (!oldViewTag.equals("LEADER_LIST_ENTRY")) {

					convertView = inflater.inflate(R.layout.leader_item,
							parent, false);
					convertView.setTag("LEADER_LIST_ENTRY");
				}

				
				Player player = (Player) entry.getGame();

				
				
				ImageView img = (ImageView) convertView
						.findViewById(R.id.imageView);
				AppUtils.loadImage(player.getAccountLevel(), img);

				// Both branches set a background because a reused view may still carry the
				// highlight from the row it showed before.
				if (ChessClient.getInstance().getUserId() == player.getId()) {
					convertView.setBackgroundResource(R.color.own_entry_background);
				} else {
					convertView
							.setBackgroundResource(android.R.color.background_light);
				}

				TextView pos = (TextView) convertView
						.findViewById(R.id.position);

				// findViewById returns null when the inflated layout lacks that id, so the
				// position and flag views are treated as optional.
				if (pos != null) {
					pos.setText(player.getPosition() + "");
				}

				TextView textView = (TextView) convertView
						.findViewById(R.id.name);
				textView.setText(player.getName());

				textView = (TextView) convertView.findViewById(R.id.rating);
				textView.setText(player.getRating() + "");

				img = (ImageView) convertView
						.findViewById(R.id.flagImage);
				
				if (img != null) {
					// INVISIBLE hides the flag but keeps its space in the layout, so the row's
					// other views do not shift.
					if (player.getCountryCode() == null) {
						img.setVisibility(View.INVISIBLE);
					} else 
					{
						img.setVisibility(View.VISIBLE);
						AppUtils.loadImage(getContext(), img, player.getCountryCode());	
					}
				}

			}
		}

		return convertView;
	}

}
