// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a.b;

import java.util.Map;

/** A report already sampled in: sent with no further sampling. */
class b implements Runnable {
	private final String eventName;
	private final int type;
	private final int errorCode;
	private final String errorMsg;
	private final Map<String, String> params;
	private final Map<String, String> details;
	private final boolean checkNetwork;
	private final boolean applySampling;

	b(String eventName, int type, int errorCode, String errorMsg, Map<String, String> params, Map<String, String> details, boolean checkNetwork) {
		this(eventName, type, errorCode, errorMsg, params, details, checkNetwork, false);
	}

	b(String eventName, int type, int errorCode, String errorMsg, Map<String, String> params, Map<String, String> details, boolean checkNetwork, boolean applySampling) {
		this.eventName = eventName;
		this.type = type;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.params = params;
		this.details = details;
		this.checkNetwork = checkNetwork;
		this.applySampling = applySampling;
	}

	@Override
	public void run() {
		AccessReporter.doReport(eventName, type, errorCode, errorMsg, params, details, checkNetwork, applySampling);
	}
}
