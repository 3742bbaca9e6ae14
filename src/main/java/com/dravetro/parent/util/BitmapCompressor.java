/*
 * Prepares an image file for upload. A bounds-only decode reads its size, a power-of-two sample
 * factor shrinks the long side to at most MAX_SIZE, and the decoded bitmap is encoded to JPEG at
 * QUALITY in memory and returned as a stream.
 */
package com.dravetro.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传前压缩图片
 */
public class BitmapCompressor {

	/** 长边的最大像素 */
	private static final int MAX_SIZE = 1280;
	/** JPEG质量 */
	private static final int QUALITY = 80;

	/**
	 * 把图片缩小（长边不超过1280）并压缩成JPEG
	 * @param path 图片路径
	 * @return JPEG数据流
	 */
	public static InputStream decodeInputStreamFromImagePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubling stops at the first factor that brings the long side to 1280 or less: 4000×3000
		// gives 4000, then 2000, then 1000 at factor 4. Because only powers of two are used, a
		// 1281 px side drops to 640.
		while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIZE) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		bitmap.recycle();
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
