/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and renders the 16 digest bytes as 32
 * lowercase hex digits; if the algorithm or charset is unavailable, it returns an empty string.
 */
package com.dravetro.parent.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * @param str 要加密的字符串
	 * @return 32位小写的MD5值
	 */
	public static String md5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : bytes) {
				// & 0xff stops sign extension, so byte -1 prints as "ff" and 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
