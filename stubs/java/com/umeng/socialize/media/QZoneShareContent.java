// Stand-in for the Umeng share SDK (nothing is sent anywhere): share content for one platform.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
