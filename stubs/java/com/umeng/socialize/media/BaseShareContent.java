// Stand-in for the Umeng share SDK (nothing is sent anywhere): the content given for one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
