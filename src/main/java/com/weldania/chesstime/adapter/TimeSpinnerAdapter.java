/*
 * Adapter for a spinner of TimeLimit items, each labelled by TimeLimit.getName in the same row
 * layout as the move-time spinner. The open dropdown and the closed spinner are both built by
 * getView.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldania.chesstime.common.TimeLimit;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

public class TimeSpinnerAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	/**
	 * The list must hold TimeLimit objects, because getView casts each item to TimeLimit.
	 */
	public TimeSpinnerAdapter(Context context, List moveTimes)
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
		String tag = "";
		if (convertView != null)
			tag = "" + convertView.getTag();

		// A null tag becomes "null", which never matches, so a new row is inflated.
		if (!tag.equals("MOVE_TIME_SPIN_ENTRY"))
		{
			convertView = inflater.inflate(LayoutIds.moveTimeSpinnerEntry, parent, false);
		}
		
		TimeLimit timeLimit = (TimeLimit)getItem(position);
		TextView chosenTime = (TextView)convertView.findViewById(Ids.moveTimeText);
		if (chosenTime != null)
			chosenTime.setText(timeLimit.getName(getContext()));
		return convertView;
	}
}
