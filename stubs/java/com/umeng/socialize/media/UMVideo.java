// Stand-in for the Umeng share SDK (nothing is sent anywhere): a video to share, given by url.
package com.umeng.socialize.media;

public class UMVideo {

	public UMVideo(String url) {
	}

	public void setThumb(UMImage thumb) {
	}

	public void setTitle(String title) {
	}
}
