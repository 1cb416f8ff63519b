/*
 * A Serializable holder for one social item that groups its comment list, praise list, author user
 * info and dynamic info. Gson fills it from JSON keys fixed by SerializedName, and the plain
 * getters and setters expose the four parts.
 */
package com.veldedex.biansheng.datas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialInfo implements Serializable {

    private static final long serialVersionUID = 6855102524969747951L;
   
   /**
    * The explicit keys tie the JSON names to these strings, so renaming a field does not change
    * which JSON key fills it.
    */
   @SerializedName("commentList")
    private CommentList commentList;
   
   @SerializedName("praiseList")
    private PraiseList praiseList;
   
   @SerializedName("userInfo")
    private UserInfo userInfo;
   @SerializedName("dynamicInfo")
    private DynamicInfo dynamicInfo;

	public CommentList getCommentList() {
		return commentList;
	}

	public void setCommentList(CommentList commentList) {
		this.commentList = commentList;
	}

	public PraiseList getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(PraiseList praiseList) {
		this.praiseList = praiseList;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public DynamicInfo getDynamicInfo() {
		return dynamicInfo;
	}

	public void setDynamicInfo(DynamicInfo dynamicInfo) {
		this.dynamicInfo = dynamicInfo;
	}

}
