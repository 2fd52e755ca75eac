// Stand-in for the JPush push service's client (a push service: plain stand-in). The device is
// never registered here; the push server's broadcasts are what a run sends to MyReceiver.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** "": not registered, so MainActivity keeps the id it saved before. */
	public static String getRegistrationID(Context context) {
		return "";
	}
}
