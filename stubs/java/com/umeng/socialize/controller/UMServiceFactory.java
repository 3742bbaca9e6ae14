// Stand-in for the Umeng share SDK (nothing is sent anywhere): hands out the share service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	/** A new service (with its own config and listeners) per call. */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
