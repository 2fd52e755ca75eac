/*
 * Sends access event reports through the handler from a_2.k(). report always posts a runnable
 * built from its arguments, while reportIfSampled posts only when e.a(100) is true and returns
 * that decision. doReport carries out one report. It may replace the error code after network
 * checks, applies sampling, fills params with keyed values and passes them to e.a, with success
 * meaning errorCode 0. Every exception is swallowed.
 */
package com.tencent.hlyyb.common.a.b;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.hlyyb.common.a.e;
import com.tencent.hlyyb.common.a.f;
import com.tencent.hlyyb.common.a.n;
import com.tencent.hlyyb.common.a_2;
import com.tencent.hlyyb.common.d.j;

import java.util.HashMap;
import java.util.Map;

public final class AccessReporter {
    /**
     * Posts run one after another on that handler's thread, in the order they were posted.
     */
    private static Handler handler;

    static {
        AccessReporter.handler = a_2.k();
    }

    static void doReport(final String eventName, final int type, int errorCode, String errorMsg, Map<String, String> params, final Map<String, String> details, final boolean checkNetwork, final boolean applySampling) {
        try {
            if (checkNetwork) {
                // refine the error code with the current network state
                if (f.m()) {
                    errorCode = -288;
                } else {
                    f.e();
                    if (!f.i()) {
                        errorCode = -4;
                    } else if (!n.a()) {
                        errorCode = -3;
                    }
                }
                if (errorCode == -3) {
                    errorMsg = "ping failed, " + errorMsg;
                }
            }
            int rate;
            boolean shouldReport;
            if (applySampling) {
                rate = e.a(eventName, type, errorCode, params);
                shouldReport = e.a(rate);
            } else {
                // Without sampling the report always goes out, and its rate is recorded as 1.
                shouldReport = true;
                rate = 1;
            }
            if (shouldReport) {
                // B83 and B84 are parsed as long values and replaced in the caller's map by
                // formatted times. A value that is not a number throws, and the catch below drops
                // the whole report.
                if (details != null) {
                    if (details.containsKey("B83")) {
                        details.put("B83", com.tencent.hlyyb.common.f.c.a(Long.parseLong(details.get("B83")), "yyyy-MM-dd HH:mm:ss.SSS"));
                    }
                    if (details.containsKey("B84")) {
                        details.put("B84", com.tencent.hlyyb.common.f.c.a(Long.parseLong(details.get("B84")), "yyyy-MM-dd HH:mm:ss.SSS"));
                    }
                }
                // A params map that was passed in is filled in place, so the caller sees the added
                // keys.
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("B31", "" + rate);
                params.put("B7", "" + errorCode);
                params.put("B1", "" + a_2.h());
                params.put("B2", "" + a_2.b);
                params.put("B30", "" + a_2.f());
                params.put("B3", "" + type);
                final String appInfo = a_2.j();
                if (!TextUtils.isEmpty(appInfo)) {
                    params.put("B4", appInfo);
                }
                params.put("B5", "" + j.a());
                final String networkInfo = f.c();
                if (!TextUtils.isEmpty(networkInfo)) {
                    params.put("B29", networkInfo);
                }
                // The details, key, message and D fields are added only when e.a returns 1 for
                // access_report_detail.
                if (e.a("access_report_detail", 0, 1, 1) == 1) {
                    if (details != null) {
                        params.putAll(details);
                    }
                    params.put("B6", "" + f.b());
                    // The message is left out for code -4 and when it is empty.
                    if (errorCode != -4 && !TextUtils.isEmpty(errorMsg)) {
                        params.put("B8", errorMsg);
                    }
                    params.put("D1", a_2.d());
                    params.put("D2", "" + a_2.e());
                    params.put("D3", "" + a_2.d);
                }
                e.a(eventName, errorCode == 0, params, false, true);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void report(final String eventName, final int type, final int errorCode, final String errorMsg, final Map<String, String> params, final Map<String, String> details, final boolean checkNetwork) {
        AccessReporter.handler.post(new c(eventName, type, errorCode, errorMsg, params, details, checkNetwork));
    }

    public static boolean reportIfSampled(final String eventName, final int type, final int errorCode, final String errorMsg, final Map<String, String> params, final Map<String, String> details, final boolean checkNetwork, final int extra) {
        final boolean sampled = e.a(100);
        if (sampled) {
            AccessReporter.handler.post(new b(eventName, type, errorCode, errorMsg, params, details, checkNetwork));
        }
        return sampled;
    }
}
