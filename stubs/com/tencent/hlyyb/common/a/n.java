// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

/** Whether the SDK's server answered its last ping. */
public final class n {
	private static volatile boolean reachable = true;

	public static boolean a() {
		return reachable;
	}

	public static void set(boolean serverReachable) {
		reachable = serverReachable;
	}
}
