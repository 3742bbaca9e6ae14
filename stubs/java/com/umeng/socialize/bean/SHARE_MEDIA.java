// Stand-in for the Umeng share SDK (nothing is sent anywhere): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN, SINA, WEIXIN
}
