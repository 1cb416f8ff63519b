/*
 * A Serializable comment record holding the comment id, text, author name, id, avatar and a
 * timestamp, plus optional parent info. getSpannable turns the text into display form, styling it
 * as a reply through SpanUtils only when the parent names both a user id and a user name.
 */
package com.veldedex.biansheng.datas;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.veldedex.biansheng.utils.SpanUtils;

import java.io.Serializable;

public class CommentInfo implements Serializable {
  
	 
	/**
	 * Fixed, so Java serialization identifies the class by this value rather than by one computed
	 * from its members.
	 */
	private static final long serialVersionUID = 4476459397893960627L;

	 
	private String commentId;

	 
	/**
	 * Set for replies and left null for top-level comments; isReply reads it to choose how the
	 * text is shown.
	 */
	private ParentInfo parentInfo;

	 
	private String commentContent;

	 
	private String userName;

    private String userId;

	private String userAvatar;

	 
	private long timeMillis;

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getCommentId() {
		return commentId;
	}

	public ParentInfo getParentInfo() {
		return parentInfo;
	}

	public void setParentInfo(ParentInfo parentInfo) {
		this.parentInfo = parentInfo;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Both parent fields must be non-null; a parent with only an id, or only a name, is shown as a
	 * plain comment.
	 */
	public boolean isReply() {
		return parentInfo != null && parentInfo.getUserId() != null && parentInfo.getUserName() != null;
	}

	public SpannableStringBuilder getSpannable(Context context) {
		if (isReply()) {
            // SpanUtils builds the reply form from the parent's id and name together with this
            // comment's text.
            return SpanUtils.makeReplyCommentSpan(context, parentInfo.getUserId(), parentInfo.getUserName(), commentContent);
        }
		return new SpannableStringBuilder(commentContent);
	}

}
