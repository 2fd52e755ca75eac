/*
 * Base for the screen tests: before each test a new BackendServer is started on BackendServer.PORT
 * from the sample data, and after it the server is stopped and the static update state is reset.
 * Helpers start activities through Robolectric, set text, click, and poll the main looper until
 * results that came from other threads are visible. loggedIn restarts the application with a
 * remembered login, and phoneAt sets a GPS fix together with the place GeocoderShadow answers for
 * it. Tests may call these helpers only inside the test method, after startBackend has run.
 */
package com.altator.zhice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ab.global.AbAppConfig;
import com.altator.zhice.etc.util.UpdateUtil;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.main.MainActivity;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in for each test and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GeocoderShadow.class)
public abstract class AppTestBase {
	/**
	 * A sample-data account that logs in with PASSWORD and has device 1001 bound.
	 */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "abc123";
	/** A user of the sample data with no car bound. */
	protected static final String PHONE_NO_CAR = "13800000002";

	/**
	 * A new server for every test, so no state on the server side carries over between tests.
	 */
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer(new File("stubs/backend/sample-data.json"), BackendServer.PORT);
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
		// Withdraws any update offered by a test and clears hasUpgrade, so the next test starts
		// with no update.
		TMSelfUpdateManager.getInstance().offerUpdate(null);
		UpdateUtil.hasUpgrade = false;
	}

	/**
	 * The cast only holds while the manifest's application class is MyApplication.
	 */
	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		// The same preferences file the app reads through AbAppConfig.SHARED_PATH.
		return app().getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
	}

	/**
	 * Runs the main looper until the condition holds: HTTP answers arrive from other threads. The
	 * looper's clock moves on with it, a little faster than real time.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 50);
	}

	/** waitFor with the looper's clock moving on by step milliseconds a round. */
	protected static void waitFor(Callable<Boolean> condition, long step) throws Exception {
		// Each round moves the looper clock by step and then checks the condition, so even a
		// condition that already holds costs one step. After 15 s of real time the assertion fails
		// with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short real pause lets background threads deliver their answers.
			Thread.sleep(10);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.showedToast(text); }
		});
	}

	/** Waits for an alert dialog whose message holds the text. */
	protected static void waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a missing message into "null"; contains lets a code such as
				// "2004" match inside a longer message.
				return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity started last, checked to be of that type. */
	protected static Intent started(Activity from, Class<?> type) {
		// Robolectric consumes the intent it returns here, so each start can be checked only once
		// and a later call sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", next != null);
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Starts the screen from the very intent the previous one launched, so its extras arrive as
	 * they would on a device.
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(type, started(from, type));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle() runs only tasks that are already due and does not move the clock, so delayed
		// tasks stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Whether the view, laid out, lies wholly below the screen's title bar. */
	protected static boolean belowTitleBar(com.ab.activity.AbActivity a, View v) {
		// Both positions are window coordinates; the view must start at or below the bar's bottom
		// edge.
		int[] bar = new int[2], view = new int[2];
		a.getTitleBar().getLocationInWindow(bar);
		v.getLocationInWindow(view);
		// A height of 0 means the view was never laid out, and that counts as false.
		return v.getHeight() > 0 && view[1] >= bar[1] + a.getTitleBar().getHeight();
	}

	protected static MainActivity loggedIn() throws Exception {
		return loggedIn(PHONE);
	}

	/**
	 * Starts the app again with a remembered login, so that it logs in by itself, and waits until the
	 * device list and, with a car, its ETC info are in.
	 */
	protected static MainActivity loggedIn(String phone) throws Exception {
		// commit() writes synchronously, so the restarted application reads these values.
		prefs().edit().putString("cookieName", phone).putString("cookiePassword", PASSWORD)
				.putBoolean("cookieRemember", true).commit();
		// Reruns the application's startup so that it finds the remembered login and logs in by
		// itself.
		app().onTerminate();
		app().onCreate();
		MainActivity main = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The key appears once the device list has been answered. A false value (no car)
				// ends the wait; a true value also waits until the issuer province has been
				// stored.
				return prefs().contains("isGetDeviceList")
						&& (!prefs().getBoolean("isGetDeviceList", false) || !prefs().getString("EtcIssuerProvince", "").isEmpty());
			}
		});
		return main;
	}

	/** Drags a finger down from the list's top (a pull to refresh) or up from its end (to load more). */
	protected static void pull(View view, boolean down) {
		android.widget.AbsListView list = findList(view);
		if (list != null) {
			// Scrolls to the first or last row first, so the drag starts at the list's edge.
			list.setSelection(down ? 0 : list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		long t = android.os.SystemClock.uptimeMillis();
		// The finger starts at y 450 and moves to 900 for a pull down or to 10 for a pull up.
		float to = down ? 900 : 10;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 450, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 50, to, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 50, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static android.widget.AbsListView findList(View view) {
		java.util.List<android.widget.AbsListView> lists = viewsUnder(view, android.widget.AbsListView.class);
		return lists.isEmpty() ? null : lists.get(0);
	}

	/** The views of a type under the view, itself included, in layout order. */
	protected static <T extends View> java.util.List<T> viewsUnder(View view, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
			found.addAll(viewsUnder(((android.view.ViewGroup) view).getChildAt(i), type));
		return found;
	}

	protected static android.location.LocationManager locationManager() {
		return (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone's position fix and the place the host's geocoder gives for it. */
	protected static void phoneAt(double lat, double lng, String city, String address) {
		// The permission is granted so the app can read the fix set below.
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
		android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
		place.setLocality(city);
		place.setAddressLine(0, address);
		// From now on every geocoder lookup returns this place, whatever the coordinates.
		GeocoderShadow.answer(place);
	}

	/** The markers on a screen's map. */
	protected static java.util.List<com.amap.api.maps.model.Marker> markers(Activity a) {
		return ((com.amap.api.maps.MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	/** Lets another app be installed on the phone. */
	protected static void install(String packageName) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Clicks a row of a list. */
	protected static void clickRow(Activity a, int listId, int position) {
		android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
		// The row view comes fresh from the adapter and the position doubles as the id; the
		// listener runs on that view, not on one on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a row's view. */
	protected static String rowText(Activity a, int listId, int position, int viewId) {
		android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
		// Reads the row from a view the adapter builds anew, so it also works for rows that are
		// not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}
}
