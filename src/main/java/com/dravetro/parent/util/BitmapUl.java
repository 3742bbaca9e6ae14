/*
 * Loads an image file scaled close to a requested size and turned upright. A bounds-only decode
 * picks a power-of-two sample factor, a full decode follows, and the EXIF orientation tag decides
 * whether a rotated copy is returned.
 */
package com.dravetro.parent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * 读取本地图片
 */
public class BitmapUl {

	/**
	 * 按大约w×h的大小读取图片，并按照拍摄方向旋转
	 * @param context 上下文
	 * @param uri 媒体库中的图片地址（可以为null；图片按path读取）
	 * @param path 图片文件路径
	 * @param w 需要的宽度
	 * @param h 需要的高度
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap decodeBitmapFixOrientation(Context context, Uri uri, String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles only while the next halving keeps both sides at or above w and h, so sampling
		// never takes either side below the request: 4000×3000 with 500×500 stops at factor 4
		// (1000×750), since factor 8 would make the height 375.
		while (options.outWidth / (inSampleSize * 2) >= w && options.outHeight / (inSampleSize * 2) >= h) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
