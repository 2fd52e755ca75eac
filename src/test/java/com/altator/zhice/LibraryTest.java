/*
 * Robolectric tests of four components: host lookup through AccessIpMgr, reporting through
 * AccessReporter, a video player whose volume follows its screen mode, and the POI list adapter.
 * The first two tests share static state through f.set, n.set and the host list set by configure,
 * so each test sets what it reads before asserting. Work posted to the looper returned by k() runs
 * only when that looper's shadow is idled, which lets a test make asynchronous steps happen at a
 * chosen point.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.demo.CustomView.JzvdStdVolumeAfterFullscreen;

import com.altator.zhice.etc.util.MyPoi;
import com.altator.zhice.etc.util.PoiItemAdapter;
import com.tencent.hlyyb.common.a.AccessIpMgr;
import com.tencent.hlyyb.common.a.a_2;
import com.tencent.hlyyb.common.a.b.AccessReporter;
import com.tencent.hlyyb.common.a.c.b;
import com.tencent.hlyyb.common.a.e;
import com.tencent.hlyyb.common.a.f;
import com.tencent.hlyyb.common.a.n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Two endpoints with different ports, so a change of order shows in the list assertions.
	 */
	private final a_2 node1 = new a_2("node1.example", 80);
	private final a_2 node2 = new a_2("node2.example", 8080);

	/**
	 * Resolves the host through AccessIpMgr and returns the resolved result's c list, which the
	 * assertions compare by order.
	 */
	private static List<a_2> candidates(String host) {
		return AccessIpMgr.resolve(host).c;
	}

	/**
	 * Puts the given host entries into the set reached through d().f(); the later loadEntries and
	 * refresh results in the test follow whatever was put here.
	 */
	private static void configure(b... hosts) {
		com.tencent.hlyyb.common.d.f.d().f().set(Arrays.asList(hosts));
	}

	@Test
	public void accessEntriesFollowTheNetworkKey() {
		b api = new b("api.example", "api");
		api.c.addAll(Arrays.asList(node1, node2));
		configure(api);
		f.set("wifi_a", true, false);

		// Before loadEntries runs, a lookup yields one entry that carries the requested host and
		// port -1, not the configured endpoints.
		List<a_2> first = candidates("api.example");
		assertEquals(1, first.size());
		assertEquals(-1, first.get(0).port);
		assertEquals("api.example", first.get(0).host);

		// After loading, the configured endpoints come back in their configured order, and field b
		// holds the name "api".
		AccessIpMgr.loadEntries();
		assertEquals(Arrays.asList(node1, node2), candidates("api.example"));
		assertEquals("api", AccessIpMgr.resolve("api.example").b);

		// updateEntry with 0 moves node2 to the front once entries are reloaded; with 1 the
		// configured order is back at once, with no reload.
		AccessIpMgr.updateEntry("api.example", node2, 0);
		AccessIpMgr.loadEntries();
		assertEquals(Arrays.asList(node2, node1), candidates("api.example"));
		AccessIpMgr.updateEntry("api.example", node2, 1);
		assertEquals(Arrays.asList(node1, node2), candidates("api.example"));

		// After another update with 0, the order stays as configured under the "mobile_b" key and
		// again after switching back to "wifi_a".
		AccessIpMgr.updateEntry("api.example", node2, 0);
		f.set("mobile_b", true, false);
		assertEquals(Arrays.asList(node1, node2), candidates("api.example"));
		f.set("wifi_a", true, false);
		assertEquals(Arrays.asList(node1, node2), candidates("api.example"));

		b added = new b("new.example", "new");
		added.c.add(node1);
		configure(api, added);
		// Pausing this looper holds back what refresh posts to it: the new host first resolves to
		// the single port -1 entry, and only idling the looper brings in its configured endpoint.
		android.os.Looper worker = com.tencent.hlyyb.common.a_2.k().getLooper();
		shadowOf(worker).pause();
		AccessIpMgr.refresh();
		assertEquals(-1, candidates("new.example").get(0).port);
		shadowOf(worker).idle();
		assertEquals(Collections.singletonList(node1), candidates("new.example"));
		// Lets the shared looper run normally again for later tests.
		shadowOf(worker).unPause();
	}

	/**
	 * Clears the captured list e.sent(), reports through AccessReporter, then idles the looper so
	 * the posted work runs. Returns the last captured map, or null when nothing was captured.
	 */
	private static Map<String, String> reported(int errorCode, String message, Map<String, String> details) {
		e.sent().clear();
		AccessReporter.report("access", 1, errorCode, message, new HashMap<String, String>(), details, true);
		shadowOf(com.tencent.hlyyb.common.a_2.k().getLooper()).idle();
		return e.sent().isEmpty() ? null : e.sent().get(e.sent().size() - 1);
	}

	@Test
	public void reportsRefineTheCodeByTheNetworkAndNeverThrow() {
		// Under these first settings B7 is "-288".
		f.set("wifi_a", true, true);
		n.set(true);
		assertEquals("-288", reported(0, "x", null).get("B7"));

		// With f.set given false, B7 becomes "-4" and no B8 key is added.
		f.set("wifi_a", false, false);
		Map<String, String> down = reported(0, "x", null);
		assertEquals("-4", down.get("B7"));
		assertFalse(down.containsKey("B8"));

		// With n.set(false), B7 is "-3", B8 is the fixed text joined to the message, and success
		// is "false".
		f.set("wifi_a", true, false);
		n.set(false);
		Map<String, String> unreachable = reported(0, "timeout", null);
		assertEquals("-3", unreachable.get("B7"));
		assertEquals("ping failed, timeout", unreachable.get("B8"));
		assertEquals("false", unreachable.get("success"));

		n.set(true);
		Map<String, String> details = new HashMap<String, String>();
		details.put("B83", "0");
		// B83 given as "0" comes out as that millisecond count formatted with this pattern in the
		// default time zone. The expected value is built the same way so the test holds in any
		// zone.
		Map<String, String> ok = reported(0, "", details);
		assertEquals("true", ok.get("success"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date(0)), ok.get("B83"));

		// An unparseable B84 ends with nothing captured, and the call returns normally instead of
		// throwing.
		details.put("B84", "not a time");
		assertEquals(null, reported(0, "", details));
	}

	/**
	 * Media stub that keeps only the left volume of the last setVolume call; -1 means setVolume
	 * was never called.
	 */
	private static class RecordingMedia extends JZMediaInterface {
		float volume = -1;
		public void start() { }
		public void prepare() { }
		public void pause() { }
		public boolean isPlaying() { return false; }
		public void seekTo(long time) { }
		public void release() { }
		public long getCurrentPosition() { return 0; }
		public long getDuration() { return 0; }
		public void setSurface(Surface surface) { }
		public void setVolume(float left, float right) { volume = left; }
		public void setSpeed(float speed) { }
	}

	@Test
	public void videoIsMutedInAWindowAndAudibleFullscreen() {
		RecordingMedia media = new RecordingMedia();
		// Installs the stub as the shared media interface, so the player's volume calls land in
		// it.
		JZMediaManager.instance().jzMediaInterface = media;
		JzvdStdVolumeAfterFullscreen player = new JzvdStdVolumeAfterFullscreen(RuntimeEnvironment.getApplication(), null);
		player.setUp("https://iot.example:5050/media/clip1.mp4", "", Jzvd.SCREEN_WINDOW_NORMAL);
		// onPrepared in normal window mode sets volume 0; once currentScreen is switched to
		// fullscreen, the same call sets 1.
		player.onPrepared();
		assertEquals(0f, media.volume, 0);
		player.currentScreen = Jzvd.SCREEN_WINDOW_FULLSCREEN;
		player.onPrepared();
		assertEquals(1f, media.volume, 0);
	}

	@Test
	public void poiRowShowsNameAndAddress() {
		// Single-row adapter: row 0, built with no convert view, must bind the name into poi_title
		// and the address into poi_snippet.
		PoiItemAdapter adapter = new PoiItemAdapter(RuntimeEnvironment.getApplication(), R.layout.poi_item,
				Collections.singletonList(new MyPoi("南宁站", "中华路82号")));
		View row = adapter.getView(0, null, null);
		assertEquals("南宁站", ((TextView) row.findViewById(R.id.poi_title)).getText().toString());
		assertEquals("中华路82号", ((TextView) row.findViewById(R.id.poi_snippet)).getText().toString());
	}
}
