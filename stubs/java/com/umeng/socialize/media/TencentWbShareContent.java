// Stand-in for the Umeng share SDK (nothing is sent anywhere): share content for Tencent Weibo, built from a video.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {

	public TencentWbShareContent(UMVideo video) {
	}
}
