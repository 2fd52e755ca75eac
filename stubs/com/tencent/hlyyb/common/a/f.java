// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

/** The network state the SDK keys its caches on, as the host last reported it. */
public final class f {
	private static volatile String key = "unknown";
	private static volatile boolean available = true;
	private static volatile boolean restricted = false;

	/** Takes in the latest state; the host pushes changes through set(). */
	public static void e() {
	}

	/** The network key, such as "wifi_<ssid>" or "mobile_<apn>". */
	public static String b() {
		return key;
	}

	/** Whether the app is barred from the network. */
	public static boolean m() {
		return restricted;
	}

	/** Whether a network is up. */
	public static boolean i() {
		return available;
	}

	/** The network described for a report. */
	public static String c() {
		return key + (available ? "" : " (down)");
	}

	public static void set(String networkKey, boolean networkAvailable, boolean networkRestricted) {
		key = networkKey;
		available = networkAvailable;
		restricted = networkRestricted;
	}
}
