/*
 * Carries one reply to an item identified by infId, read and changed through plain getters and
 * setters. The constructor takes only the item id and the reply text. It fills the replier's
 * account id, display name and class id from the stored user and child settings, using the given
 * Context, and sets replyId to 0 until a caller changes it.
 */
package com.dravetro.parent.bean;

import android.content.Context;

import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

public class ReplyPojo {
	private long infId;
	private String replyContent;
	private long replier;
	private String replyName;
	private long replyId;
	private long replyClassId;
	
	public ReplyPojo(Context context,long infId,String replyContent) {
		this.infId=infId;
		this.replyContent=replyContent;
		// The stored ids are strings, so they pass through Tool.parseLong to fit the long fields.
		this.replier=Tool.parseLong(UserSP.getAccountId(context));//发布者Id
		this.replyName=UserSP.getUserName(context);//发布者姓名
		this.replyId=0;//被回复对象Id
		this.replyClassId=Tool.parseLong(ChildSP.getClassId(context));//在哪个班级回复
	}
	public long getInfId() {
		return infId;
	}
	public void setInfId(long infId) {
		this.infId = infId;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public long getReplier() {
		return replier;
	}
	public void setReplier(long replier) {
		this.replier = replier;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public long getReplyId() {
		return replyId;
	}
	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}
	public long getReplyClassId() {
		return replyClassId;
	}
	public void setReplyClassId(long replyClassId) {
		this.replyClassId = replyClassId;
	}
}
