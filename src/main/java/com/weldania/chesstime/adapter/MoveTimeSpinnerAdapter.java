/*
 * Adapter for a spinner of plain String move-time labels, each shown in the moveTimeText view of a
 * moveTimeSpinnerEntry row. The open dropdown and the closed spinner are both built by getView.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

public class MoveTimeSpinnerAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	public MoveTimeSpinnerAdapter(Context context, List moveTimes)
	{
		super(context, LayoutIds.moveTimeSpinnerEntry, moveTimes);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A null tag becomes the text "null", which never equals the expected tag, so a new row is
		// inflated.
		String tag = "";
		if (convertView != null)
			tag = "" + convertView.getTag();

		if (!tag.equals("MOVE_TIME_SPIN_ENTRY"))
		{
			convertView = inflater.inflate(LayoutIds.moveTimeSpinnerEntry, parent, false);
		}
		
		String durText = (String)getItem(position);
		TextView chosenTime = (TextView)convertView.findViewById(Ids.moveTimeText);
		// The null check lets the layout omit the text view without crashing.
		if (chosenTime != null)
			chosenTime.setText(durText);
		return convertView;
	}
}
