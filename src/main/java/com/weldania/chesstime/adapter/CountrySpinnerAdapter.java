/*
 * Shows country names in a spinner, each row pairing the name with a flag image that
 * AppUtils.loadImage loads using the name as its key. The open dropdown and the closed spinner are
 * both built by getView, so they look the same.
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
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	/**
	 * The items in countries are cast to String in getView, so the list must hold country names.
	 */
	public CountrySpinnerAdapter(Context context, List countries)
	{
		super(context, LayoutIds.countrySpinnerEntry, countries);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Hands off to getView so dropdown rows use the same layout and binding as the selected item.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Adding "" to getTag() turns a null tag into the text "null", which never equals the
		// expected tag, so an untagged view leads to a fresh row being inflated.
		String tag = "";
		if (convertView != null)
			tag = "" + convertView.getTag();

		if (!tag.equals("COUNTRY_SPINNER_ENTRY"))
		{
			convertView = inflater.inflate(LayoutIds.countrySpinnerEntry, parent, false);
		}
		
		String countryName = (String)getItem(position);
		TextView countryNameView = (TextView)convertView.findViewById(Ids.countryName);
		// The null checks let the row layout omit the name or the flag view without crashing.
		if (countryNameView != null)
			countryNameView.setText(countryName);

		ImageView flag = (ImageView) convertView.findViewById(Ids.flagImage);
		if (flag != null)
		{
			AppUtils.loadImage(getContext(), flag, countryName);
		}
		
		return convertView;
	}
}
