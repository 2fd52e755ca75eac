/*
 * Tests the home screen MainActivity: what it shows and starts while logged out, pressing back
 * twice to leave, releasing location updates, the once-a-day weather for the phone's city, the ETC
 * issuer after a remembered or manual login, and opening issuer apps. phoneAt and GeocoderShadow
 * place the phone, WeatherSearch.setForecast sets a city's forecast (cleared after each test), and
 * installApp makes a package launchable. Most tests begin with AppTestBase.loggedIn, which waits
 * until the device list and ETC info have arrived.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.altator.zhice.etc.activity.EtcIssuerSelectActivity;
import com.altator.zhice.etc.activity.LoginPasswordActivity;
import com.altator.zhice.etc.activity.LoginPhoneNumberActivity;
import com.altator.zhice.main.MainActivity;
import com.altator.zhice.model.EtcUser;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.WeatherSearch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

public class HomeTest extends AppTestBase {
	/**
	 * Every home control that, while logged out, must start the phone-number screen instead of its
	 * own function.
	 */
	private static final int[] BUTTONS = { R.id.imgBtnMessageMain, R.id.imgBtnEtcIssuerSelect, R.id.imgBtnCarLocation,
			R.id.imgBtnEasyNavigation, R.id.imgBtnTakeOver, R.id.imgBtnRemoteVideo, R.id.imgBtnRemotePicture, R.id.imgBtnAlbum,
			R.id.imgBtnTrip, R.id.imgBtnMine, R.id.lay1imgBtnEtcBalance, R.id.lay1imgBtnEtcRecharge, R.id.lay1imgBtnCardLoad,
			R.id.lay2imgBtnTranDetail };

	@After
	public void forgetForecasts() {
		// Clears the forecast so the next test sees none for that city.
		WeatherSearch.setForecast("南宁市", null);
	}

	private static String issuer(MainActivity main) {
		return text(main, R.id.textviewissue);
	}

	/** Another app with a launcher screen. */
	private static void installApp(String packageName) {
		install(packageName);
		// Without a MAIN/LAUNCHER filter the package manager can report the package as installed
		// but cannot resolve a launch intent for it.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void launcherOpensTheHomeScreenWhoseButtonsAskForLoginAndBackTwiceLeaves() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MainActivity main = start(MainActivity.class, launch);
		AbSlidingPlayView banner = (AbSlidingPlayView) main.findViewById(R.id.mAbSlidingPlayView);
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		// With no forecast set, the weather line keeps its default text.
		assertEquals("北京 20~16°C", text(main, R.id.tvWeather));
		assertEquals("未获取到ETC发卡方", issuer(main));
		assertFalse(shown(main.findViewById(R.id.imgviewissue)));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vPager)).getAdapter().getCount());
		for (int id : BUTTONS) {
			main.findViewById(id).performClick();
			// Each call consumes that button's intent, so every button is checked on its own.
			started(main, LoginPhoneNumberActivity.class);
		}

		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2100 ms of looper time lets the first press expire, so the next press counts as a first
		// press again and only the third one, right after it, closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeClosedBeforeAFixStopsItsLocationUpdatesAndShowsAGivenFragment() {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		android.support.v4.app.Fragment shown = new android.support.v4.app.Fragment();
		home.get().showFragment(shown);
		// Runs the commit now, so isAdded reflects it.
		home.get().getSupportFragmentManager().executePendingTransactions();
		assertTrue(shown.isAdded());
		// With the permission granted, the home screen registers exactly one location listener and
		// must remove it when destroyed.
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
		home.pause().stop().destroy();
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void weatherIsFetchedOnceADayForThePhonesCity() throws Exception {
		WeatherSearch.setForecast("南宁市", new LocalWeatherForecast("南宁市",
				Collections.singletonList(new LocalDayWeatherForecast("晴", "25", "18"))));
		phoneAt(22.82, 108.32, "南宁市", "南宁市青秀区");
		final MainActivity main = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(main, R.id.tvWeather).equals("南宁市 25~18°C"); }
		});
		// The day temperature is also kept in preferences.
		assertEquals("25", prefs().getString("strDayTemp", ""));

		WeatherSearch.setForecast("南宁市", new LocalWeatherForecast("南宁市",
				Collections.singletonList(new LocalDayWeatherForecast("雨", "19", "12"))));
		// A second home screen on the same day must not fetch again, so it keeps the old text
		// although a new forecast is set.
		MainActivity sameDay = start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("南宁市 25~18°C", text(sameDay, R.id.tvWeather));

		// Storing a different day under strDay06 makes the next home screen fetch again.
		prefs().edit().putString("strDay06", "2018-10-10").commit();
		// The new city has no forecast, so the text stays the same and strDay06 is not updated,
		// and the fetch can be tried again.
		phoneAt(39.9, 116.4, "北京市", "北京市东城区");
		MainActivity unknownCity = start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("南宁市 25~18°C", text(unknownCity, R.id.tvWeather));
		assertEquals("2018-10-10", prefs().getString("strDay06", ""));
	}

	@Test
	public void rememberedLoginLogsInAndShowsTheIssuer() throws Exception {
		MainActivity main = loggedIn();
		assertTrue(app().isLogin);
		assertEquals("861234567890123", prefs().getString("imei", ""));
		assertEquals(PASSWORD, prefs().getString("cookiePassword", ""));
		assertEquals(1, EtcUser.count(EtcUser.class));
		// The password is remembered in preferences, but the stored user row must not hold it as
		// plain text.
		assertEquals(0, EtcUser.count(EtcUser.class, "PASSWORD=?", new String[] { PASSWORD }));
		assertEquals("八桂行(广西)", issuer(main));
		assertTrue(shown(main.findViewById(R.id.imgviewissue)));
	}

	@Test
	public void manualLoginRefreshesTheEtcInfoWhenHomeResumes() throws Exception {
		// Home is built while logged out, so its first ETC fetch finds no session.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final LoginPasswordActivity login = start(LoginPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class).putExtra("PhoneNumber", PHONE));
		type(login, R.id.userPwd, PASSWORD);
		click(login, R.id.btnLogin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return login.isFinishing() && prefs().getInt("terminalId", 0) == 1001; }
		});
		assertEquals("", prefs().getString("EtcIssuerProvince", ""));
		// The login alone stores no province; it is only the home screen's resume that fetches the
		// ETC info.
		home.pause().resume();
		final MainActivity main = home.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return "八桂行(广西)".equals(issuer(main)); }
		});
		assertEquals("45011234567890123456", prefs().getString("no", ""));
		assertFalse(app().bManualLogin);
	}

	@Test
	public void issuerAppOpensWhenInstalledElseOffersTheDownloadAndTheListStoresTheChoice() throws Exception {
		MainActivity main = loggedIn();
		// The issuer's app is not installed yet, so the dialog offers the download instead of
		// opening it.
		main.findViewById(R.id.lay1imgBtnCardLoad).performClick();
		assertEquals("未安装《八桂行.apk》 \r\n即将跳转到浏览器下载！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		installApp("com.uroad.gxetc");
		main.findViewById(R.id.lay2imgBtnTranDetail).performClick();
		// Once installed, the issuer's app is started by its package.
		assertEquals("com.uroad.gxetc", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		click(main, R.id.imgBtnEtcIssuerSelect);
		// The list is started for a result and then launched by hand from that intent.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		EtcIssuerSelectActivity list = start(EtcIssuerSelectActivity.class, pick);
		assertTrue(belowTitleBar(list, ((ListView) list.findViewById(R.id.mListView)).getChildAt(0)));
		installApp("com.cmb.transpal");
		// Row 1 is the Jiangsu issuer; choosing it stores the province and closes the list.
		clickRow(list, R.id.mListView, 1);
		assertTrue(list.isFinishing());
		assertEquals("江苏", prefs().getString("EtcIssuerProvince", ""));
		// Robolectric does not deliver the list's result by itself, so it is passed back to home
		// here.
		shadowOf(main).receiveResult(pick, shadowOf(list).getResultCode(), null);
		assertEquals("通行宝(江苏)", issuer(main));
	}

	@Test
	public void provincesMapToTheirIssuers() throws Exception {
		MainActivity main = loggedIn();
		String[][] cases = { { "江苏", "通行宝(江苏)" }, { "内蒙古", "畅捷云(内蒙古)" }, { "山东", "齐鲁通(山东)" },
				{ "云南", "云南高速通(云南)" }, { "浙江", "浙江ETC(浙江)" }, { "广东", "粤通卡(广东)" } };
		for (String[] c : cases) {
			prefs().edit().putString("EtcIssuerProvince", c[0]).commit();
			main.findViewById(R.id.imgBtnEtcIssuerSelect).performClick();
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			// Passing any result makes home read the province again from preferences.
			shadowOf(main).receiveResult(pick, 1, null);
			assertEquals(c[1], issuer(main));
			assertTrue(shown(main.findViewById(R.id.imgviewissue)));
		}
		// A province with no issuer mapped shows its raw name and hides the issuer icon.
		prefs().edit().putString("EtcIssuerProvince", "西藏").commit();
		main.findViewById(R.id.imgBtnEtcIssuerSelect).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, null);
		assertEquals("西藏", issuer(main));
		assertFalse(shown(main.findViewById(R.id.imgviewissue)));
		// With that province, paly_login3 shows the install-the-official-app dialog instead of
		// opening an app.
		main.paly_login3(null);
		assertEquals("请安装西藏ETC官方APP后查询！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
