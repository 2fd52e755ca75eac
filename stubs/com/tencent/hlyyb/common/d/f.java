// Stand-in for an internal of the app-store self-update SDK (not served; written from the
// callers AccessIpMgr and AccessReporter).
package com.tencent.hlyyb.common.d;

import com.tencent.hlyyb.common.a.c.b;

import java.util.List;

/** The config manager: f() gives the current configuration, which hands back its host list. */
public final class f {
	private static final f INSTANCE = new f();
	private final Config config = new Config();

	public static f d() {
		return INSTANCE;
	}

	public Config f() {
		return config;
	}

	public static final class Config {
		private volatile List<b> hosts;

		/** The configured hosts, or null when no configuration came yet. */
		public List<b> a() {
			return hosts;
		}

		public void set(List<b> configuredHosts) {
			hosts = configuredHosts;
		}
	}
}
