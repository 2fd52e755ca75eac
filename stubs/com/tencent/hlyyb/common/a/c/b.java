// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.a.c;

import com.tencent.hlyyb.common.a.a_2;

import java.util.ArrayList;
import java.util.List;

/** A host's configuration: the host, its domain field and its configured addresses. */
public final class b {
	public String a;
	public String b;
	public List<a_2> c = new ArrayList<a_2>();

	public b(String host, String domain) {
		this.a = host;
		this.b = domain;
	}
}
