/*
 * Adds no behaviour; all callback handling comes from the extended library activity.
 */
package com.calsario.parent.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
