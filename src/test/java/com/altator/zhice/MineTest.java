/*
 * Robolectric tests of the personal screens: the mine menu, binding and unbinding a car, the ETC
 * card screens, toll records, logout and about. Tests log in through AppTestBase and read and edit
 * the shared preferences returned by prefs(). They check both what the screens show and what those
 * screens leave in the preferences, because later screens choose their path from them; for
 * example, the car row opens either MyCar or the scanner. Several checks wait for asynchronous
 * backend replies before asserting.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.altator.zhice.etc.activity.AboutActivity;
import com.altator.zhice.etc.activity.AddEtcCard;
import com.altator.zhice.etc.activity.EtcCard0Activity;
import com.altator.zhice.etc.activity.EtcCardActivity;
import com.altator.zhice.etc.activity.HisTradeActivity;
import com.altator.zhice.etc.activity.MineActivity;
import com.altator.zhice.etc.activity.MyCar;
import com.altator.zhice.etc.activity.MyEctCard;
import com.altator.zhice.etc.activity.PasswordModifyActivity;
import com.altator.zhice.etc.activity.ScanShowDemoActivity;
import com.altator.zhice.main.MainActivity;
import com.dtr.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MineTest extends AppTestBase {

	/**
	 * Opens the mine screen from home and returns it as the next started activity.
	 */
	private static MineActivity mine(MainActivity main) {
		main.findViewById(R.id.imgBtnMine).performClick();
		return next(main, MineActivity.class);
	}

	@Test
	public void mineShowsTheNameAndEachRowOpensItsScreen() throws Exception {
		MineActivity mine = mine(loggedIn());
		assertEquals(PHONE, text(mine, R.id.tvName));
		assertEquals(4, ((ListView) mine.findViewById(R.id.mListView)).getCount());
		// Row 0 opens MyCar with the stored imei, iccid and bindId. The bindId is read back from
		// preferences, so it matches whatever the login saved.
		clickRow(mine, R.id.mListView, 0);
		Intent car = started(mine, MyCar.class);
		assertEquals("861234567890123", car.getStringExtra("imei"));
		assertEquals("89860012345678901234", car.getStringExtra("iccid"));
		assertEquals(prefs().getInt("bindId", 0), car.getIntExtra("bindId", 0));
		// Index 0 is never used, because the loop starts at row 1.
		Class<?>[] screens = { null, EtcCardActivity.class, PasswordModifyActivity.class, AboutActivity.class };
		for (int row = 1; row < 4; row++) {
			clickRow(mine, R.id.mListView, row);
			started(mine, screens[row]);
		}
	}

	@Test
	public void scannedCodeBindsTheCarAndOpensMyCar() throws Exception {
		// For a user with no car, row 0 opens the scanner instead of MyCar.
		MineActivity mine = mine(loggedIn(PHONE_NO_CAR));
		clickRow(mine, R.id.mListView, 0);
		final ScanShowDemoActivity scan = next(mine, ScanShowDemoActivity.class);
		click(scan, R.id.btnScand);
		Intent capture = started(scan, CaptureActivity.class);
		// The scan result is the IMEI, the ICCID and a third field joined by &. After the bind,
		// the scanner finishes and opens MyCar with the scanned IMEI, and preferences hold that
		// IMEI and terminalId 1002.
		shadowOf(scan).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("result", "861234567890999&89860012345678909999&120"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return scan.isFinishing(); }
		});
		Intent car = started(scan, MyCar.class);
		assertEquals("861234567890999", car.getStringExtra("imei"));
		assertEquals("861234567890999", prefs().getString("imei", ""));
		assertEquals(1002, prefs().getInt("terminalId", 0));
	}

	@Test
	public void myCarShowsNumbersAndAlarmsAndUnbinds() throws Exception {
		MineActivity mine = mine(loggedIn());
		clickRow(mine, R.id.mListView, 0);
		final MyCar car = next(mine, MyCar.class);
		final Switch shock = (Switch) car.findViewById(R.id.swShock);
		// The start switch turning on shows the alarm settings have loaded; only then does the
		// shock switch's off state mean anything.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ((Switch) car.findViewById(R.id.swStart)).isChecked(); }
		});
		assertFalse(shock.isChecked());
		assertEquals("IMEI: 861234567890123", text(car, R.id.tvIMEI));
		assertEquals("ETC卡号: 45011234567890123456", text(car, R.id.tvEtcCard));
		assertEquals("车牌号: 桂A12345", text(car, R.id.tvEtcCarNO));
		// Each label must appear in exactly one text, so a duplicated or absent row fails.
		for (String label : new String[] { "IMEI", "ICCID", "ETC卡号" })
			assertEquals(label, 1, showing(car.getWindow().getDecorView(), label));

		// Turning shock on sends the change, and a fresh MyCar built from the same intent must
		// load it back as on.
		shock.setChecked(true);
		waitForToast("震动提醒打开!");
		final MyCar again = start(MyCar.class, new Intent(car.getIntent()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ((Switch) again.findViewById(R.id.swShock)).isChecked(); }
		});

		// Unbinding stores empty strings for imei and EtcIssuerProvince rather than removing them,
		// since the default "x" would come back for a removed key. Afterwards the car row leads to
		// the scanner again.
		click(again, R.id.btnUnbind);
		waitForDialog("成功！");
		assertEquals("", prefs().getString("imei", "x"));
		assertEquals("", prefs().getString("EtcIssuerProvince", "x"));
		MineActivity after = start(MineActivity.class);
		clickRow(after, R.id.mListView, 0);
		started(after, ScanShowDemoActivity.class);
	}

	@Test
	public void etcCardListsTheStoredInfoOrSaysThereIsNone() throws Exception {
		MainActivity main = loggedIn();
		// paly_login1 opens the card screen while a province is stored, and EtcCard0Activity once
		// the province is empty.
		main.paly_login1(null);
		EtcCardActivity card = next(main, EtcCardActivity.class);
		// Expected values by row: province, two card numbers, balance with two decimals, status
		// and plate.
		String[] values = { "广西", "4501000012345678", "45011234567890123456", "88.50 元", "可用", "桂A12345" };
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], rowText(card, R.id.lvEtcCardMessage, i, R.id.etc_card_value));
		}
		// With type "0", row 3 shows 记账卡 instead of the balance, and status "0" makes row 4 read
		// 不可用.
		prefs().edit().putString("type", "0").putString("status", "0").commit();
		EtcCardActivity credit = start(EtcCardActivity.class);
		assertEquals("记账卡", rowText(credit, R.id.lvEtcCardMessage, 3, R.id.etc_card_value));
		assertEquals("不可用", rowText(credit, R.id.lvEtcCardMessage, 4, R.id.etc_card_value));

		prefs().edit().putString("EtcIssuerProvince", "").commit();
		main.paly_login1(null);
		started(main, EtcCard0Activity.class);
	}

	@Test
	public void addEtcCardChecksTheNumberAndBindsIt() throws Exception {
		loggedIn();
		MyEctCard cards = start(MyEctCard.class);
		assertTrue(belowTitleBar(cards, cards.findViewById(R.id.btnAddEtcCard)));
		click(cards, R.id.btnAddEtcCard);
		final AddEtcCard add = next(cards, AddEtcCard.class);
		// Each invalid number gives its own toast. The case with a letter is 20 characters long,
		// so the digit check is separate from the length checks, and only exactly 20 digits pass.
		String[][] cases = { { "", "请输入ETC卡号！" }, { "4501123456789012345a", "ETC卡号只能是数字" },
				{ "4501123456789", "ETC卡号长度不能少于20个字符" }, { "450112345678901234567", "ETC卡号长度不能超过20个字符" } };
		for (String[] c : cases) {
			type(add, R.id.etEtcCardNum, c[0]);
			click(add, R.id.btnAddEtcCard);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// A valid number binds, and the card panel then shows it below the title bar.
		type(add, R.id.etEtcCardNum, "45011234567890123456");
		click(add, R.id.btnAddEtcCard);
		waitForDialog("成功！");
		MyEctCard after = start(MyEctCard.class);
		assertTrue(shown(after.findViewById(R.id.mLinearLayoutCard)));
		assertEquals("45011234567890123456", text(after, R.id.tvCardNo));
		assertTrue(belowTitleBar(after, after.findViewById(R.id.tvCardNo)));
	}

	@Test
	public void tollRecordsPageByTenAndReloadOnPullDown() throws Exception {
		MainActivity main = loggedIn();
		main.paly_login2(null);
		HisTradeActivity trades = next(main, HisTradeActivity.class);
		final ListView list = (ListView) trades.findViewById(R.id.lvHisTradeMessage);
		// The first page holds 10 records; rows 0, 1 and 4 show the three type labels, and amounts
		// carry two decimals.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getCount() == 10; }
		});
		assertEquals("消费", rowText(trades, R.id.lvHisTradeMessage, 0, R.id.tvType));
		assertEquals("充值", rowText(trades, R.id.lvHisTradeMessage, 1, R.id.tvType));
		assertEquals("其它", rowText(trades, R.id.lvHisTradeMessage, 4, R.id.tvType));
		assertEquals("10.00 元", rowText(trades, R.id.lvHisTradeMessage, 0, R.id.tvVal));

		// A pull up adds a short page of 5, making 15. A second pull up finds no more records, so
		// after a real pause and an idle the count is still 15.
		pull(trades.findViewById(R.id.mPullRefreshView), false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getCount() == 15; }
		});
		pull(trades.findViewById(R.id.mPullRefreshView), false);
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(15, list.getCount());

		// A pull down reloads from the first page, back to 10 rows.
		pull(trades.findViewById(R.id.mPullRefreshView), true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getCount() == 10; }
		});
	}

	@Test
	public void logoutForgetsTheLoginAndEndsTheToken() throws Exception {
		MineActivity mine = mine(loggedIn());
		final MineActivity m = mine;
		// Logout clears isLogin and the stored password at once, then finishes the screen. A
		// records screen opened afterwards gets an error toast containing 1002.
		click(mine, R.id.btnLogout);
		assertFalse(app().isLogin);
		assertEquals("", prefs().getString("cookiePassword", "x"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return m.isFinishing(); }
		});
		HisTradeActivity trades = start(HisTradeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1002"); }
		});
	}

	@Test
	public void aboutShowsVersionNoUpdateAndTheWebsite() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		// Shows the version text and the no-update row; row 1 starts an intent whose data is the
		// website's address.
		assertEquals("一连智车 V1.1.0", text(about, R.id.tvAppVersion));
		assertEquals("已是最新版本", rowText(about, R.id.mListView, 0, R.id.fruit_value));
		clickRow(about, R.id.mListView, 1);
		assertEquals("http://portal.example/", shadowOf(about).getNextStartedActivity().getDataString());
	}

	/** How many texts under the view hold the word. */
	private static int showing(View v, String word) {
		// Matches by substring, so a text that holds the word inside a longer line also counts.
		int n = 0;
		for (TextView text : viewsUnder(v, TextView.class))
			if (text.getText().toString().contains(word)) n++;
		return n;
	}
}
