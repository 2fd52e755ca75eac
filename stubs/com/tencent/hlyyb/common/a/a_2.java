// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

/** An access address: host and port, and how it was found. */
public final class a_2 {
	public final String host;
	public final int port;
	public byte type;

	public a_2(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void a(byte type) {
		this.type = type;
	}
}
