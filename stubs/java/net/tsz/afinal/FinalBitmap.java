// Small working replacement of the afinal library: FinalBitmap loads images for ImageViews off
// the main thread (over HTTP; a plain "/..." path is read from the file system) and sets them on
// the main thread. The view is tagged with its url, so a recycled view never gets a stale image.
// Decoded bitmaps are kept in a small in-memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, null, null);
	}

	/**
	 * Shows loadingBitmap (when given) until the image arrives; shows failedBitmap (when given) if the
	 * url is empty or cannot be loaded. A null bitmap leaves the view's image as it is.
	 */
	public void display(final ImageView imageView, final String url, Bitmap loadingBitmap,
			final Bitmap failedBitmap) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			if (failedBitmap != null) {
				imageView.setImageBitmap(failedBitmap);
			}
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failedBitmap != null) {
							imageView.setImageBitmap(failedBitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		InputStream in = null;
		try {
			if (url.startsWith("/")) {
				in = new FileInputStream(url);
			} else {
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn instanceof HttpURLConnection) {
					int status = ((HttpURLConnection) conn).getResponseCode();
					if (status < 200 || status >= 300) {
						return null;
					}
				}
				in = conn.getInputStream();
			}
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
