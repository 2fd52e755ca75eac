// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.d.b.a;

import com.tencent.hlyyb.common.a.a_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The store of addresses that worked, by network key and host. */
public final class e {
	private final Map<String, a_2> addresses = new ConcurrentHashMap<String, a_2>();

	public void a() {
		addresses.clear();
	}

	public void a(String networkKey, String host, a_2 address) {
		addresses.put(networkKey + "|" + host, address);
	}

	public a_2 a(String networkKey, String host) {
		return addresses.get(networkKey + "|" + host);
	}
}
