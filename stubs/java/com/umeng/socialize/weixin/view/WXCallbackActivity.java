// Stand-in for the Umeng share SDK (nothing is sent anywhere): the Activity WeChat answers a share through.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
