// Stand-in for the Umeng share SDK (nothing is sent anywhere): the SMS share platform.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
