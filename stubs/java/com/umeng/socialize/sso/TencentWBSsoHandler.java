// Stand-in for the Umeng share SDK (nothing is sent anywhere): the Tencent Weibo share platform.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
