/*
 * Builds a player record from a server map. Top-level fields are read first, and a missing rating
 * name is derived from the rating band. If the map has a toUser entry, every map field is then
 * taken from the toUser keys instead. List position is not part of the map and is set afterwards
 * with setPosition.
 */
package com.weldania.chesstime.game;

import android.content.Context;

import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.RatingBand;
import com.weldania.chesstime.common.AppUtils;

import java.util.Map;

public class Player extends BaseModel {
	private long id;
	private String name;
	private String ratingName;
	private String countryCode;
	private int rating;
	/**
	 * Not read from the map; it stays 0 until setPosition is called.
	 */
	private int position = 0;
	private int accountLevel;
	private long subscriptionExpDate;
	private String globalId;

	public Player(Map map) {
		this.id = AppUtils.getLong(map,"id");
		this.name = AppUtils.getString(map,"name");
		this.ratingName = AppUtils.getString(map,"ratingName");
		this.countryCode = AppUtils.getString(map,"countryCode");
		this.rating = AppUtils.getInt(map,"rating");
		this.accountLevel = AppUtils.getInt(map,"accountLevel");
		this.subscriptionExpDate = AppUtils.getLong(map,"subscriptionExpDate");
		this.globalId = AppUtils.getString(map,"globalId");
		// A null rating name is filled from the band for the numeric rating, so
		// getRatingDisplayName has a name to localise.
		if (ratingName == null) {
			ratingName = RatingBand.getNameForRating(rating);
		}
		
		//Use the toUser values when the map holds them
		if (AppUtils.getValue(map,"toUser")!=null) {
			this.id = AppUtils.getLong(map,"toUser.id");
			this.name = AppUtils.getString(map,"toUser.name");
			this.ratingName = AppUtils.getString(map,"toUser.ratingName");
			this.rating = AppUtils.getInt(map,"toUser.rating");
			this.countryCode = AppUtils.getString(map,"toUser.countryCode");
			this.accountLevel = AppUtils.getInt(map,"toUser.accountLevel");
			this.subscriptionExpDate = AppUtils.getLong(map,"toUser.subscriptionExpDate");
			this.globalId = AppUtils.getString(map,"toUser.globalId");
		}
		
		// Writes the name and account level to standard output on every construction.
		System.out.println("User:"+this.name+" "+this.accountLevel);
	}

	public String getName() {
		return name;
	}	
	
	public String getRatingDisplayName(Context ctx) {
		return Localizer.localizeRank(ratingName, ctx);		
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getRatingName() {
		return ratingName;
	}	

	public int getRating() {
		return rating;
	}

	public long getId() {
		return id;
	}
	
	public int getPosition() {
		return this.position;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public int getAccountLevel() {
		return this.accountLevel;
	}
	
	public long getSubscriptionExpDate() {
		return this.subscriptionExpDate;
	}
	
	public String getGlobalId() {
		return globalId;
	}

}
