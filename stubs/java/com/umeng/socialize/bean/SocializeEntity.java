// Stand-in for the Umeng share SDK (nothing is sent anywhere): what a finished share reports about the shared item.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
