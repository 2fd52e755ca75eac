// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

/** What provides the access configuration and sends reports. */
interface g {
}
