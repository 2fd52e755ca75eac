/*
 * Robolectric tests of the map screens: car location and navigation, common addresses, trip
 * history, pick-up sharing and positions opened from messages, plus the WGS-84 to GCJ-02
 * conversion they depend on. Each test drives the app as a user would through helpers inherited
 * from AppTestBase, such as logging in, clicking and waiting for the next activity. It then checks
 * markers, toasts, started intents and the backend paths that were served. Car and trip
 * coordinates are expected in converted form, while the phone's own position is expected as given,
 * so keep the two kinds of point apart when either side changes.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.altator.zhice.etc.activity.CarLocate2Activity;
import com.altator.zhice.etc.activity.CarLocateActivity;
import com.altator.zhice.etc.activity.HistoryShowActivity;
import com.altator.zhice.etc.activity.TakeOverActivity;
import com.altator.zhice.etc.activity.TripAmap2Activity;
import com.altator.zhice.etc.util.CoordinateUtil;
import com.altator.zhice.main.MainActivity;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class MapsTest extends AppTestBase {

	/**
	 * Compares to within 1e-5 degrees, about a metre of latitude, so small rounding differences
	 * from the conversion do not fail a test.
	 */
	private static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-5);
		assertEquals(expected.longitude, actual.longitude, 1e-5);
	}

	/**
	 * Condition for waitFor that holds once the activity shows exactly n markers, because markers
	 * appear only after asynchronous loading.
	 */
	private static Callable<Boolean> markerCount(final android.app.Activity a, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() { return markers(a).size() == n; }
		};
	}

	@Test
	public void conversionMatchesTheKnownGcjOffset() {
		// A point in Beijing moves by the GCJ offset, about 0.0014 degrees north and 0.0062 east,
		// checked to 1e-12 so any change to the formula shows. A point in Paris lies outside the
		// converted area and comes back unchanged.
		LatLng gcj = CoordinateUtil.transformFromWGSToGCJ(new LatLng(39.915, 116.404));
		assertEquals(39.91640428150164, gcj.latitude, 1e-12);
		assertEquals(116.41024449916938, gcj.longitude, 1e-12);
		LatLng abroad = CoordinateUtil.transformFromWGSToGCJ(new LatLng(48.8584, 2.2945));
		assertAt(new LatLng(48.8584, 2.2945), abroad);
	}

	@Test
	public void carPositionIsMarkedBesideThePhoneAndNavigationStartsFromThePhone() throws Exception {
		// The phone is placed at 22.80, 108.30 with its city and address. The car screen then
		// shows the phone marker first and the car marker second.
		phoneAt(22.80, 108.30, "南宁市", "南宁市西乡塘区");
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnCarLocation);
		CarLocateActivity locate = next(main, CarLocateActivity.class);
		waitFor(markerCount(locate, 2));
		List<Marker> markers = markers(locate);
		assertEquals("南宁市西乡塘区", markers.get(0).getTitle());
		assertEquals("广西壮族自治区南宁市青秀区民族\r\n大道100号", markers.get(1).getTitle());
		// The car marker has the server's address as its title, the time as its snippet, and the
		// converted position of the car's raw coordinates.
		assertEquals("2026-12-14 09:30:00", markers.get(1).getSnippet());
		assertAt(CoordinateUtil.transformFromWGSToGCJ(new LatLng(22.817f, 108.366f)), markers.get(1).getPosition());

		// Menu item 0 picks Baidu Maps. Without that package, only a toast appears; once it is
		// installed, the route starts from the phone's unconverted position and goes to the car's
		// address.
		click(locate, R.id.imgBtnNavigate2Car);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("请安装百度地图，方可导航", ShadowToast.getTextOfLatestToast());
		install("com.baidu.BaiduMap");
		click(locate, R.id.imgBtnNavigate2Car);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String route = shadowOf(locate).getNextStartedActivity().getDataString();
		assertTrue(route, route.startsWith("baidumap://map/direction?origin=22.8,108.3&destination=广西"));
		// Item 1 picks Amap. Its navi URI uses the car marker's converted latitude and longitude
		// printed as doubles, so the expected string is built from the marker instead of typed
		// out.
		install("com.autonavi.minimap");
		click(locate, R.id.imgBtnNavigate2Car);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		route = shadowOf(locate).getNextStartedActivity().getDataString();
		LatLng car = markers.get(1).getPosition();
		assertEquals("androidamap://navi?sourceApplication=zhice&lat1=" + car.latitude + "&lon1=" + car.longitude + "&dev=0", route);
	}

	@Test
	public void leavingTheCarScreenStopsItsLocationUpdates() {
		phoneAt(22.80, 108.30, "南宁市", "南宁市西乡塘区");
		ActivityController<CarLocateActivity> locate = Robolectric.buildActivity(CarLocateActivity.class).setup();
		// Setup registers exactly one location listener, and pausing, stopping and destroying the
		// activity must remove it.
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
		locate.pause().stop().destroy();
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutADeviceTheCarScreenSaysSo() throws Exception {
		// A user with no bound device gets a toast on opening the screen, and the locate button
		// then adds no marker.
		loggedIn(PHONE_NO_CAR);
		CarLocateActivity locate = start(CarLocateActivity.class);
		assertEquals("未绑定智能ETC!", ShadowToast.getTextOfLatestToast());
		click(locate, R.id.imgBtnCarLocate);
		assertEquals(0, markers(locate).size());
	}

	/** The common addresses screen, opened from home, once it lists the user's two places. */
	private HistoryShowActivity openPlaces() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnEasyNavigation);
		HistoryShowActivity places = next(main, HistoryShowActivity.class);
		// The list fills after an asynchronous load, so the helper waits for both places before
		// returning.
		final ListView list = (ListView) places.findViewById(R.id.mListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getCount() == 2; }
		});
		return places;
	}

	@Test
	public void commonAddressTapSendsTheCarThere() throws Exception {
		HistoryShowActivity places = openPlaces();
		// Row 1 is the place named 家. Tapping it sends a navigation request, shown by the toast
		// and by the served car/navigation path.
		assertEquals("家", rowText(places, R.id.mListView, 1, R.id.name));
		clickRow(places, R.id.mListView, 1);
		waitForToast("预约导航成功!");
		assertTrue(backend.served().contains("car/navigation"));
	}

	@Test
	public void commonAddressPullThatFailsEndsTheRefresh() throws Exception {
		HistoryShowActivity places = openPlaces();
		// With the token set to "ended", the refresh brings up a dialog showing 1002, and the pull
		// header must be hidden again, not left spinning.
		app().token = "ended";
		AbPullToRefreshView pullView = (AbPullToRefreshView) places.findViewById(R.id.mPullRefreshView);
		pull(pullView, true);
		waitForDialog("1002");
		assertEquals(View.GONE, pullView.getHeaderView().getVisibility());
	}

	@Test
	public void tripsDrawTheLastTripListADateAndDrawATappedTrip() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnTrip);
		final TripAmap2Activity trips = next(main, TripAmap2Activity.class);
		// On opening, the screen draws two markers at the converted positions of these two raw
		// points, in this order.
		waitFor(markerCount(trips, 2));
		assertAt(CoordinateUtil.transformFromWGSToGCJ(new LatLng(22.83, 108.395)), markers(trips).get(0).getPosition());
		assertAt(CoordinateUtil.transformFromWGSToGCJ(new LatLng(22.817, 108.366)), markers(trips).get(1).getPosition());

		// DatePicker months start at 0, so month 11 picks December, which matches the 2026-12-14
		// times in the rows.
		pickDate(trips, 2026, 11, 14);
		click(trips, R.id.btnCheck);
		final ListView list = (ListView) trips.findViewById(R.id.listView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getCount() == 2; }
		});
		// Row 0 shows the start time and address; the mileage has one decimal.
		assertEquals("起:  2026-12-14 08:00:00   民族大道100号", rowText(trips, R.id.listView1, 0, R.id.tvDateStart));
		assertEquals("里程:  3.6 km", rowText(trips, R.id.listView1, 0, R.id.tvKm));

		clickRow(trips, R.id.listView1, 0);
		// The wait also checks the second marker's longitude, near 108.4, so it ends only once the
		// tapped trip's markers have replaced the ones drawn on opening.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return markers(trips).size() == 2 && Math.abs(markers(trips).get(1).getPosition().longitude - 108.4) < 0.01; }
		});
		assertAt(CoordinateUtil.transformFromWGSToGCJ(new LatLng(22.817, 108.366)), markers(trips).get(0).getPosition());
		// The drawn line is read from the private mOriginPolyline field. It must hold 601 points
		// and end at the second marker.
		List<LatLng> line = ((com.amap.api.maps.model.Polyline) org.robolectric.util.ReflectionHelpers.getField(trips, "mOriginPolyline")).getPoints();
		assertEquals(601, line.size());
		assertAt(markers(trips).get(1).getPosition(), line.get(600));

		// A date with no trips shows a toast and empties the list instead of leaving the earlier
		// rows.
		pickDate(trips, 2026, 11, 13);
		click(trips, R.id.btnCheck);
		waitForToast("当前日期没有查询到行程。");
		assertEquals(0, list.getCount());
	}

	/**
	 * Opens the date dialog, sets the picker and confirms, then idles the main looper so work
	 * posted by the confirm runs before the caller goes on.
	 */
	private static void pickDate(TripAmap2Activity trips, int year, int month, int day) {
		click(trips, R.id.tvDate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.st)).updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickUpShareMarksThePhoneAndAsksForWeChat() throws Exception {
		phoneAt(22.80, 108.30, "南宁市", "南宁市西乡塘区");
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnTakeOver);
		TakeOverActivity share = next(main, TakeOverActivity.class);
		// The share screen marks the phone at its given coordinates, with no conversion.
		waitFor(markerCount(share, 1));
		assertAt(new LatLng(22.80, 108.30), markers(share).get(0).getPosition());
		// Without WeChat installed, sharing stops at a toast. With WeChat installed, the screen
		// asks the backend for the share URL.
		click(share, R.id.share_location);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		install("com.tencent.mm");
		click(share, R.id.share_location);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return backend.served().contains("car/getwxshareurl"); }
		});
	}

	@Test
	public void positionFromAMessageIsConvertedAndMarked() {
		// The coordinates arrive as string extras. The marker is placed at their converted
		// position, its snippet shows the raw strings, and the camera is centred on the marker.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarLocate2Activity.class)
				.putExtra("lat", "22.817").putExtra("lng", "108.366");
		CarLocate2Activity shown = start(CarLocate2Activity.class, intent);
		assertEquals(1, markers(shown).size());
		assertAt(CoordinateUtil.transformFromWGSToGCJ(new LatLng(22.817, 108.366)), markers(shown).get(0).getPosition());
		assertEquals("Lat=22.817\r\nLng=108.366", markers(shown).get(0).getSnippet());
		assertAt(markers(shown).get(0).getPosition(),
				((com.amap.api.maps.MapView) shown.findViewById(R.id.map)).getMap().getCameraPosition().target);
	}
}
