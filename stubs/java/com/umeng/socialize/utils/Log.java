// Stand-in for the Umeng share SDK (nothing is sent anywhere): its log switch.
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;
}
