// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a.b;

import java.util.Map;

/** A report sampled by its event's rate when it runs. */
final class c extends b {
	c(String eventName, int type, int errorCode, String errorMsg, Map<String, String> params, Map<String, String> details, boolean checkNetwork) {
		super(eventName, type, errorCode, errorMsg, params, details, checkNetwork, true);
	}
}
