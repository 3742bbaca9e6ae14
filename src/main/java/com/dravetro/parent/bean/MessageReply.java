/*
 * Pairs a reply's author name with its text; both start as null until set and have plain getters
 * and setters.
 */
package com.dravetro.parent.bean;

/**
 * 消息的回复
 */
public class MessageReply {
	private String replyName;
	private String replyContent;

	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
