// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

/** The refresh job: reloads the access entries on the shared handler. */
final class d implements Runnable {
	@Override
	public void run() {
		AccessIpMgr.reset();
	}
}
