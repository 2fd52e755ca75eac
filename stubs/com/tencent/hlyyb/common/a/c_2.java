// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a;

import java.util.ArrayList;
import java.util.List;

/** A host's access entry under one network key: its candidate addresses, best first. */
public final class c_2 {
	public final String key;
	public String b;
	public String d;
	private final List<a_2> addresses = new ArrayList<a_2>();

	public c_2(String key) {
		this.key = key;
	}

	public synchronized List<a_2> a() {
		return new ArrayList<a_2>(addresses);
	}

	/** Adds a candidate. */
	public synchronized void a(a_2 address) {
		addresses.add(address);
	}

	/** A candidate that failed goes last. */
	public synchronized void b(a_2 address) {
		if (addresses.remove(address)) addresses.add(address);
	}

	/** The address that worked before goes first. */
	public synchronized void c(a_2 address) {
		addresses.remove(address);
		addresses.add(0, address);
	}
}
