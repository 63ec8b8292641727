/*
 * Represents a game chat comment, built either locally from text or from a server JSON map. A
 * local comment gets id -1, the current user as sender and an estimated server time. The class
 * also acts as a Comparator that orders comments newest first by creation date, and tells whether
 * the current user wrote a comment or it is a system message.
 */
package com.weldania.chesstime.game;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerTimeSync;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class Comment extends BaseModel implements Comparator {

	private boolean selected = false;
	private long id, fromUserId;
	private String comment;
	private Date createDate;

	
	public Comment(String txt) {
		
		this.comment = txt;
		this.setId(-1);
		this.setFromUserId(ChessClient.getInstance().getUserId());
		this.setCreateDate(ServerTimeSync.estimateServerNow());
	}
	
	public Comment(Map pJsonMap) {

		this.setId(AppUtils.getMapLong(pJsonMap, "id"));
		this.setFromUserId(AppUtils.getMapLong(pJsonMap,  "fromUser.id"));
		this.setCreateDate(AppUtils.getMapDate(pJsonMap, "createDate"));
		this.comment = AppUtils.getMapString(pJsonMap, "comment");
	}

	/**
	 * Arguments are swapped, comparing o2 to o1, so a comment from 10:05 sorts before one from
	 * 10:00.
	 */
	public int compareByDate(Comment o1, Comment o2) {

		return o2.getCreateDate().compareTo(o1.getCreateDate());
	}


	public long getId() {
		return id;
	}

	public void setFromUserId(long fromUser) {
		this.fromUserId = fromUser;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setSelected(boolean b) {
		selected = b;
	}
	
	public long getFromUserId() {
		return fromUserId;
	}

	public void setId(long id) {
		this.id = id;
	}


	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByDate((Comment) object1, (Comment) object2);
	}


	public String getComment() {
		return comment;
	}
	
	public boolean isOwnComment() {
		return ChessClient.getInstance().getUserId() == getFromUserId();
	}
	
	public boolean isSystemMessage() {
		// System messages are recognized solely by the "@chesstime:" prefix; a null comment counts
		// as a user message.
		if (comment != null && comment.startsWith("@chesstime:")) {
			return true;
		}
		
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

}
