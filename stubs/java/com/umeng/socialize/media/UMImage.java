// Stand-in for the Umeng share SDK (nothing is sent anywhere): an image to share, given by url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
