/*
 * Keeps a URL and returns the text after its last slash, or the whole string when there is no
 * slash.
 */
package com.dravetro.parent.util;

/**
 * 从地址中截取文件名
 */
public class SubStrUtil {

	private String url;

	public SubStrUtil(String url) {
		this.url = url;
	}

	/**
	 * @return 最后一个“/”之后的文件名
	 */
	public String getFullName() {
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
