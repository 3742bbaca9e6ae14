// Stand-in for the Umeng share SDK (nothing is sent anywhere): the share service. openShare shares nothing; it tells the registered
// listeners onStart() and then onComplete(SHARE_MEDIA.WEIXIN, 200, entity).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
	}

	public void setShareContent(String text) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SocializeEntity entity = new SocializeEntity();
		for (SocializeListeners.SnsPostListener l : config.getListeners()) {
			l.onStart();
			l.onComplete(SHARE_MEDIA.WEIXIN, 200, entity);
		}
	}
}
