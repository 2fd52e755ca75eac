// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.d;

/** The report's timestamp (B5). */
public final class j {
	public static long a() {
		return System.currentTimeMillis();
	}
}
