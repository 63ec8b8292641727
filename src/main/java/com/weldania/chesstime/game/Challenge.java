/*
 * Builds a game challenge from a server map, copying the sender's and recipient's details, the
 * rating name and the match settings in the constructor. Its getters turn these into display
 * values through Localizer and the AppUtils labels. A missing recipient name marks an open
 * challenge. After construction, only the recipient rating name and a local flagged mark change.
 */
package com.weldania.chesstime.game;

import android.app.Activity;
import android.content.Context;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Localizer;

import java.util.Date;
import java.util.Map;

public class Challenge extends BaseModel { 
	private String fromUserRatingName;
	private String fromUserName;
	private String fromUserCountryCode;
	private String toUserName=null;
	private String toUserCountryCode;
	private int fromUserPeakRating;
	private int fromUserWins;
	private int fromUserLosses;
	private int fromUserDraws;
	private Date fromUserCreateDate;
	/**
	 * Final, so it is fixed by the constructor from the unknownPlayer key.
	 */
	private final boolean unknownPlayer;
	private final long fromUserId;
	private int fromUserRating;
	private int toUserRating = 0;
	private String toUserRatingName;
	private Date lastMove;
	private long id;
	private String ratingName = null;
	private int secPerMove;
	private String matchRated;
	private String matchAnalyzer;
	/**
	 * A local mark that is not read from the map; it starts false and changes only through
	 * setFlagged.
	 */
	private boolean flagged = false;

	/**
	 * Dotted keys such as fromUser.name are passed whole to the AppUtils getters. Every field is
	 * assigned here, so the null initialiser on toUserName has no lasting effect unless getString
	 * itself yields null.
	 */
	public Challenge(Map m) {
		id = AppUtils.getLong(m,"id");
		
		//From
		fromUserRatingName=AppUtils.getString(m,"fromUser.ratingName");
		fromUserName=AppUtils.getString(m,"fromUser.name");
		fromUserCountryCode=AppUtils.getString(m,"fromUser.countryCode");
		fromUserRating=AppUtils.getInt(m,"fromUser.rating");
		lastMove=AppUtils.getDate(m,"lastMove");
		
		//To
		toUserName=AppUtils.getString(m,"toUser.name");
		toUserCountryCode=AppUtils.getString(m,"toUser.countryCode");
		toUserRating=AppUtils.getInt(m,"toUser.rating");
		setToUserRatingName(AppUtils.getString(m,"toUser.ratingName"));

		//Rating
		ratingName=AppUtils.getString(m,"ratingName");
		
		//Params
		secPerMove=AppUtils.getInt(m,"secPerMove");
		matchRated=AppUtils.getString(m,"matchRated");
		matchAnalyzer=AppUtils.getString(m,"matchAnalyzer");

		fromUserPeakRating=AppUtils.getInt(m,"fromUser.peakRating");
		fromUserWins=AppUtils.getInt(m,"fromUser.win");
		fromUserLosses=AppUtils.getInt(m,"fromUser.loss");
		fromUserDraws=AppUtils.getInt(m,"fromUser.draw");
		fromUserCreateDate=AppUtils.getDate(m,"fromUser.createDate");
		unknownPlayer=AppUtils.getBoolean(m,"unknownPlayer");
		fromUserId=AppUtils.getLong(m,"fromUser.id");
	}
	
	public long getId() {
		return id;
	}

	/**
	 * Always starts with the rated label. The comma and the analyzed label are appended only when
	 * the match is not analyzed, so an unanalyzed match gives two labels joined by a comma and an
	 * analyzed match gives the rated label alone.
	 */
	public String getDescription(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppUtils.getRatedLabel(isMatchRated(), activity));
		
		if (!isMatchAnalyzed()) {
			sb.append(", ");
			sb.append(AppUtils.getAnalyzedLabel(isMatchAnalyzed(), activity));
		}
		return sb.toString();
	}
	
	public String getFromUserRatingDisplayName(Context ctx) {
		return Localizer.localizeRank(fromUserRatingName, ctx);
	}	

	public void setToUserRatingName(String string) {
		toUserRatingName=string;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;		
	}	

	public String getFromUserName() {
		return fromUserName;
	}
	
	public String getToUserRatingDisplayName(Context ctx) {
		return Localizer.localizeRank(toUserRatingName, ctx);		
	}
	
	public int getFromUserRating() {
		return fromUserRating;
	}	
	
	public String getRatingDisplayName(Context ctx) {
		return Localizer.localizeRank(ratingName, ctx);		
	}	
	
	public boolean isUnknownPlayer() {
		return unknownPlayer;
	}

	public int getToUserRating() {
		return toUserRating;
	}
	
	/**
	 * Open challenges show the fixed English text All Users instead of a name.
	 */
	public String getToUserLabel() {
		if (isOpenChallenge()) return "All Users";
		return toUserName;
	}
	

	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * A null recipient name from the toUser.name lookup is what makes a challenge open to
	 * everyone.
	 */
	public boolean isOpenChallenge() {
		return toUserName==null;
	}

	public int getSecPerMove() {
		return secPerMove;
	}

	public String getFromUserCountryCode() {
		return fromUserCountryCode;
	}
	
	public String getToUserCountryCode() {
		return toUserCountryCode;
	}

	public int getFromUserDraws() {
		return fromUserDraws;
	}

	public int getFromUserLosses() {
		return fromUserLosses;
	}

	public int getFromUserPeakRating() {
		return fromUserPeakRating;
	}
	
	public int getFromUserWins() {
		return fromUserWins;
	}

	public Date getFromUserCreateDate() {
		return fromUserCreateDate;
	}

	/**
	 * Returns the same fromUserRating field as getFromUserRating.
	 */
	public int getFromUserCurrentRating() {
		return fromUserRating;
	}

	public long getFromUserId() {
		return fromUserId;
	}
	
	/**
	 * Only an exact uppercase Y counts. Null, a lowercase y or any other value gives false, and
	 * isMatchAnalyzed applies the same rule to matchAnalyzer.
	 */
	public boolean isMatchRated() {
		return "Y".equals(this.matchRated);
	}
	
	public boolean isMatchAnalyzed() {
		return "Y".equals(this.matchAnalyzer);
	}
}
