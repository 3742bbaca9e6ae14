/*
 * Wraps a single image URL, exposed read-only through getImgurl.
 */
package com.dravetro.parent.bean;

/**
 * 消息中的图片
 */
public class ResOrPhoto {
	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}
}
