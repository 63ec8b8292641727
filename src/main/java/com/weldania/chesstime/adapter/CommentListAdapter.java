/*
 * Turns a list of Comment objects into list rows. getView sorts each comment into one of three
 * kinds: system message, another player's comment, or the user's own comment. It then reuses the
 * recycled row when it fits, or inflates the matching layout. Finally it fills the date and text
 * views, formatting the date through AppUtils.
 */
package com.weldania.chesstime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.game.Comment;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.List;

/**
 * Adapter for comment rows. Each item is a Comment, shown in one of three row layouts.
 */
public class CommentListAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	public CommentListAdapter(Context context, List<Comment> comments)
	{
		// ArrayAdapter is given the own-comment layout and text id, but getView below chooses the
		// layout for each row itself.
		super(context, LayoutIds.ownCommentRow, Ids.commentText, comments);
		// Fetched once and reused for every row that has to be inflated.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * System messages, other players' comments and own comments each use their own layout. A
	 * recycled row is kept only when its view id equals the wanted layout id; otherwise a new row
	 * is inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The raw ArrayAdapter returns Object, so every item is expected to be a Comment.
		Comment comment = (Comment)getItem(position);
		TextView dateView = null;
		TextView messageView = null;
		// The system flag is checked first, so a system message always gets the system layout,
		// whatever isOwnComment says.
		if  (comment.isSystemMessage()) {
			// A null convertView means the list has no row to reuse. inflate with attach false
			// takes layout params from parent but leaves attaching the row to the ListView.
			if (convertView == null || convertView.getId() != LayoutIds.systemCommentRow)
				convertView = inflater.inflate(LayoutIds.systemCommentRow,
					parent, false);
			dateView = (TextView) convertView.findViewById(Ids.commentDate);
			messageView = (TextView) convertView.findViewById(Ids.commentText);
		} else if (!comment.isOwnComment()) {
			if (convertView == null || convertView.getId() != LayoutIds.otherCommentRow)
				convertView = inflater.inflate(LayoutIds.otherCommentRow,
					parent, false);			
			// Other players' rows use their own date and text ids. System and own rows share
			// commentDate and commentText.
			dateView = (TextView) convertView.findViewById(Ids.otherCommentDate);
			messageView = (TextView) convertView.findViewById(Ids.otherCommentText);
		} else {
			if (convertView == null || convertView.getId() != LayoutIds.ownCommentRow)
				convertView = inflater.inflate(LayoutIds.ownCommentRow,
					parent, false);			
			dateView = (TextView) convertView.findViewById(Ids.commentDate);
			messageView = (TextView) convertView.findViewById(Ids.commentText);
		}

		// formatDate turns a null create date into an empty string, so such a row shows a blank
		// date.
		dateView.setText(AppUtils.formatDate(comment.getCreateDate()));
		messageView.setText(comment.getComment());
		// Both texts are set on every call, so a reused row never keeps the previous comment's
		// date or text.
		return convertView;
	}
}
