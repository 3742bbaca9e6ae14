// Stand-in for the Umeng share SDK (nothing is sent anywhere): a share platform handler; adding it to the SDK does nothing.
package com.umeng.socialize.sso;

public class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
