// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Sampling, settings and the report queue. The SDK's upload server can't be had, so a sent report
 * stays in the queue (sent()).
 */
public final class e implements g {
	private static final Random RANDOM = new Random();
	private static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** The sampling rate of an event: one report in rate is sent. No server config here: all are. */
	public static int a(String eventName, int type, int errorCode, Map<String, String> params) {
		return 1;
	}

	/** Whether this report is among the one in rate that are sent. */
	public static boolean a(int rate) {
		return rate <= 1 || RANDOM.nextInt(rate) == 0;
	}

	/** A setting within min..max; with no server config, its default. */
	public static int a(String name, int min, int max, int defaultValue) {
		return defaultValue;
	}

	/** Queues a report; success says whether the event succeeded. */
	public static void a(String eventName, boolean success, Map<String, String> params, boolean realTime, boolean immediately) {
		Map<String, String> report = new HashMap<String, String>(params);
		report.put("event", eventName);
		report.put("success", String.valueOf(success));
		SENT.add(report);
	}

	public static List<Map<String, String>> sent() {
		return SENT;
	}
}
