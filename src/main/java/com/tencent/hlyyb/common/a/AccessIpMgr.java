/*
 * Keeps, for each host, an entry of candidate addresses built from a configured list, and resolves
 * a host to a b that holds those candidates. Entries are tied to the value of f.b(): when resolve
 * sees that value change, it reloads the entries and clears accessStore. updateEntry feeds
 * outcomes back, either to the entry or to accessStore under the current key and host. loadEntries
 * applies any stored address when it rebuilds an entry.
 */
package com.tencent.hlyyb.common.a;

import com.tencent.hlyyb.common.a.c.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessIpMgr {
    /**
     * The last value of f.b() seen. It is null until the first resolve or reset.
     */
    static String currentKey;
    static String TAG = "AccessIpMgr";
    private static com.tencent.hlyyb.common.d.b.a.e accessStore;
    private static Map<Integer, c_2> entriesById;
    private static Map<String, c_2> entriesByHost;
    static g provider;

    static {
        accessStore = new com.tencent.hlyyb.common.d.b.a.e();
        AccessIpMgr.entriesById = new ConcurrentHashMap<Integer, c_2>();
        AccessIpMgr.entriesByHost = new ConcurrentHashMap<String, c_2>();
        AccessIpMgr.provider = new e();
    }

    public static b resolve(final String host) {
        f.e();
        // the network key changed since the last lookup: reload the entries and clear the store
        if (AccessIpMgr.currentKey != null && !AccessIpMgr.currentKey.equals(f.b())) {
            com.tencent.hlyyb.common.d.f.d().f();
            loadEntries();
            // loadEntries runs before this clear, so it still reads the stored addresses on this
            // pass.
            AccessIpMgr.accessStore.a();
            AccessIpMgr.currentKey = f.b();
        } else if (AccessIpMgr.currentKey == null) {
            AccessIpMgr.currentKey = f.b();
        }
        final c_2 cached = AccessIpMgr.entriesByHost.get(host);
        b result;
        if (cached != null) {
            result = new b(cached.b, cached.d);
            result.c = cached.a();
        } else {
            // For a host with no entry, the result holds the host itself as its only candidate,
            // built with -1 and tagged with byte 3, and the second field is empty.
            final a_2 fallback = new a_2(host, -1);
            fallback.a((byte)3);
            result = new b(host, "");
            final ArrayList<a_2> candidates = new ArrayList<a_2>();
            candidates.add(fallback);
            result.c = candidates;
        }
        return result;
    }

    static void reset() {
        f.e();
        AccessIpMgr.currentKey = f.b();
        com.tencent.hlyyb.common.d.f.d().f();
        loadEntries();
    }

    public static void refresh() {
        com.tencent.hlyyb.common.a_2.k().post(new d());
    }

    /**
     * Hosts without an entry are ignored. A nonzero result hands the address to the entry's b
     * method; zero saves it in accessStore under the current key and host.
     */
    public static void updateEntry(final String host, final a_2 address, final int result) {
        final c_2 entry = AccessIpMgr.entriesByHost.get(host);
        if (entry != null) {
            if (result != 0) {
                entry.b(address);
                return;
            }
            AccessIpMgr.accessStore.a(f.b(), host, address);
        }
    }

    public static void reloadConfig() {
        com.tencent.hlyyb.common.d.f.d().f();
    }

    public static void clearAccessStore() {
        AccessIpMgr.accessStore.a();
    }

    public static void loadEntries() {
        final List<b> configured = com.tencent.hlyyb.common.d.f.d().f().a();
        // A null list leaves the existing entries untouched.
        if (configured == null) {
            return;
        }
        for (final b config : configured) {
            final c_2 newEntry = new c_2(f.b());
            newEntry.b = config.a;
            newEntry.d = config.b;
            for (final a_2 address : config.c) {
                newEntry.a(address);
            }
            final a_2 stored = AccessIpMgr.accessStore.a(f.b(), config.a);
            if (stored != null) {
                newEntry.c(stored);
            }
            new a_2(config.a, -1).a((byte)3);
            AccessIpMgr.entriesByHost.put(config.a, newEntry);
        }
    }
}
