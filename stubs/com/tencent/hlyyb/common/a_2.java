// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common;

import android.os.Handler;
import android.os.HandlerThread;

/** The SDK's shared state: its worker handler and the identity fields a report carries. */
public final class a_2 {
	/** SDK version (report field B2). */
	public static String b = "1.0";
	/** Channel (report field D3). */
	public static String d = "";
	private static String appId = "";
	private static String appInfo = "";
	private static Handler handler;

	/** The shared worker handler: one background thread for the SDK's jobs. */
	public static synchronized Handler k() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("hlyyb-worker");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	/** App id (B1). */
	public static String h() {
		return appId;
	}

	/** Process id (B30). */
	public static int f() {
		return android.os.Process.myPid();
	}

	/** App package and version (B4). */
	public static String j() {
		return appInfo;
	}

	/** Device model (D1). */
	public static String d() {
		return android.os.Build.MODEL;
	}

	/** Android version (D2). */
	public static int e() {
		return android.os.Build.VERSION.SDK_INT;
	}
}
