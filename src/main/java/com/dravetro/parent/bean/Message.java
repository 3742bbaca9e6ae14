/*
 * Holds one message's sender, time, recipients, text and image fields, with reply and resOrPhoto
 * lists that start empty, so a freshly built Message returns empty lists instead of null. Only
 * getters exist, and the list getters return the live lists, so adding to them changes this
 * Message.
 */
package com.dravetro.parent.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送给家长的消息（作业、学校通知、成绩单），带回复和图片
 */
public class Message {
	private long id;
	private String resCenterImage;
	private String creatorName;
	private String createTime;
	private String receiveNames;
	private String content;
	private List<MessageReply> reply = new ArrayList<MessageReply>();
	private List<ResOrPhoto> resOrPhoto = new ArrayList<ResOrPhoto>();

	public long getId() {
		return id;
	}
	public String getResCenterImage() {
		return resCenterImage;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getReceiveNames() {
		return receiveNames;
	}
	public String getContent() {
		return content;
	}
	public List<MessageReply> getReply() {
		return reply;
	}
	public List<ResOrPhoto> getResOrPhoto() {
		return resOrPhoto;
	}
}
