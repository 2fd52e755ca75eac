/*
 * Drives the account screens (phone entry, login, registration, password reset and password
 * change), the update dialog and the request-signature helpers against the BackendServer that
 * AppTestBase starts for each test. Each test starts a screen, fills fields with type, presses
 * buttons with click, and then polls with waitFor, because server answers arrive on other threads
 * and reach the UI only while the main looper runs. Outcomes are read from toasts, alert dialog
 * messages, started intents, shared preferences and the EtcUser and EtcDevice tables. The tests
 * rely on the sample data holding PHONE with PASSWORD and device 1001, and on 13900000002 not
 * being registered there.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.ab.util.AbMd5;
import com.altator.zhice.etc.activity.FindPasswordActivity;
import com.altator.zhice.etc.activity.FindPasswordFillValidActivity;
import com.altator.zhice.etc.activity.LoginPasswordActivity;
import com.altator.zhice.etc.activity.LoginPhoneNumberActivity;
import com.altator.zhice.etc.activity.PasswordModifyActivity;
import com.altator.zhice.etc.activity.RegisterFillValidActivity;
import com.altator.zhice.etc.activity.RegisterPasswordActivity;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.etc.util.UpdateUtil;
import com.altator.zhice.model.EtcDevice;
import com.altator.zhice.model.EtcUser;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AccountsTest extends AppTestBase {

	/**
	 * Builds an explicit intent for the screen with the number under the "PhoneNumber" extra, the
	 * key the first test reads back from the intent the phone step starts.
	 */
	private static Intent withPhone(Class<?> type, String phone) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("PhoneNumber", phone);
	}

	/**
	 * Returns once the click's immediate main-looper work has run, so format-check toasts can be
	 * asserted right away. A server reply has not arrived yet, so callers wait for the screen to
	 * finish or for a dialog themselves.
	 */
	private LoginPasswordActivity logIn(String phone, String password) throws Exception {
		final LoginPasswordActivity login = start(LoginPasswordActivity.class, withPhone(LoginPasswordActivity.class, phone));
		type(login, R.id.userPwd, password);
		click(login, R.id.btnLogin);
		return login;
	}

	/**
	 * The fill-valid screens ask for a code when they start, so this polls until the backend has
	 * recorded one for the number and then reads it again; it never returns null.
	 */
	private String smsCode(final String phone) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return backend.smsCode(phone) != null; }
		});
		return backend.smsCode(phone);
	}

	@Test
	public void phoneStepSendsKnownNumberToPasswordAndNewOneToRegistration() throws Exception {
		LoginPhoneNumberActivity known = start(LoginPhoneNumberActivity.class);
		type(known, R.id.userName, PHONE);
		click(known, R.id.btnNext);
		// known is not final, so the anonymous Callable below needs this final copy to capture it.
		final LoginPhoneNumberActivity k = known;
		// The number is checked with the server asynchronously, so which screen comes next is only
		// known once this one finishes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return k.isFinishing(); }
		});
		assertEquals(PHONE, started(known, LoginPasswordActivity.class).getStringExtra("PhoneNumber"));

		final LoginPhoneNumberActivity fresh = start(LoginPhoneNumberActivity.class);
		type(fresh, R.id.userName, "13900000002");
		click(fresh, R.id.btnNext);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return fresh.isFinishing(); }
		});
		// A number the sample data does not know goes to registration with bRegister set to true.
		assertTrue(started(fresh, RegisterFillValidActivity.class).getBooleanExtra("bRegister", false));
	}

	@Test
	public void phoneStepChecksTheNumber() {
		LoginPhoneNumberActivity a = start(LoginPhoneNumberActivity.class);
		// Each pair is an input and the toast it must raise, in order: empty, a non-digit
		// character, and 7 digits instead of 11.
		String[][] cases = { { "", "手机号不能为空" }, { "1380000000a", "手机号只能为数字！" }, { "1380000", "手机号长度必须为11位！" } };
		for (String[] c : cases) {
			type(a, R.id.userName, c[0]);
			click(a, R.id.btnNext);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the bad inputs may move the screen on.
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginStoresSessionAndDeviceThenCloses() throws Exception {
		final LoginPasswordActivity login = logIn(PHONE, PASSWORD);
		waitFor(new Callable<Boolean>() {
			// Both conditions are needed: finishing alone does not show that the device record
			// (terminalId 1001) was stored.
			public Boolean call() { return login.isFinishing() && prefs().getInt("terminalId", 0) == 1001; }
		});
		assertTrue(app().isLogin);
		assertTrue(app().token.length() > 0);
		assertEquals("861234567890123", prefs().getString("imei", ""));
		assertEquals(1, EtcDevice.count(EtcDevice.class));
		assertEquals(PASSWORD, prefs().getString("cookiePassword", ""));
		assertEquals(1, EtcUser.count(EtcUser.class));
		// The remembered password is kept in preferences, but the stored user row must not hold it
		// as plain text.
		assertEquals(0, EtcUser.count(EtcUser.class, "PASSWORD=?", new String[] { PASSWORD }));
	}

	@Test
	public void loginWithRememberUntickedKeepsNoPassword() throws Exception {
		final LoginPasswordActivity login = start(LoginPasswordActivity.class, withPhone(LoginPasswordActivity.class, PHONE));
		((CheckBox) login.findViewById(R.id.login_check)).setChecked(false);
		type(login, R.id.userPwd, PASSWORD);
		click(login, R.id.btnLogin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return login.isFinishing(); }
		});
		assertTrue(app().isLogin);
		// The default "x" makes this fail if the key is missing, so the key must exist and be
		// empty.
		assertEquals("", prefs().getString("cookiePassword", "x"));
		// A new login screen for the same number must not prefill the password.
		assertEquals("", text(start(LoginPasswordActivity.class, withPhone(LoginPasswordActivity.class, PHONE)), R.id.userPwd));
	}

	@Test
	public void loginRefusesBadPasswords() throws Exception {
		// "abc" has 3 characters and trips the short-length message; the 21-character password
		// below trips the long-length one, and neither reaches the server.
		LoginPasswordActivity shortOne = logIn(PHONE, "abc");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_pwd_length1), ShadowToast.getTextOfLatestToast());
		logIn(PHONE, "abcdefghij0123456789x");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_pwd_length2), ShadowToast.getTextOfLatestToast());

		// A well-formed but wrong password does reach the server, whose refusal shows up as a
		// dialog whose message contains 2004.
		logIn(PHONE, "wrong123");
		waitForDialog("2004");
		assertFalse(app().isLogin);
		assertFalse(shortOne.isFinishing());
	}

	@Test
	public void registrationWithTheSmsCodeLetsTheNumberLogIn() throws Exception {
		String phone = "13900000002";
		Intent intent = withPhone(RegisterFillValidActivity.class, phone).putExtra("bRegister", true);
		RegisterFillValidActivity fill = start(RegisterFillValidActivity.class, intent);
		String code = smsCode(phone);
		// tv_yzm stops being clickable once the code has been requested.
		assertFalse(fill.findViewById(R.id.tv_yzm).isClickable());
		type(fill, R.id.etVerifyCode, code);
		click(fill, R.id.btnNext2);
		// Starts the password screen from the intent the fill screen launched, so its extras are
		// carried over.
		RegisterPasswordActivity pwd = next(fill, RegisterPasswordActivity.class);
		type(pwd, R.id.userPwd, "pass1234");
		click(pwd, R.id.registerBtn);
		waitForToast("注册成功!\r\n请重新登录！");

		// The new account logs in but has no device bound, so login ends with the not-bound toast
		// and stores terminalId -1.
		final LoginPasswordActivity login = logIn(phone, "pass1234");
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return login.isFinishing() && ShadowToast.showedToast("此账号未绑定智能ETC！"); }
		});
		assertTrue(app().isLogin);
		assertEquals(-1, prefs().getInt("terminalId", 0));
	}

	@Test
	public void registrationChecksCodeAndPasswordAndTheServerRefusesAWrongCode() throws Exception {
		String phone = "13900000003";
		RegisterFillValidActivity fill = start(RegisterFillValidActivity.class, withPhone(RegisterFillValidActivity.class, phone));
		String code = smsCode(phone);
		// Code cases: empty, 2 characters (below 4) and 7 characters (above 6).
		String[][] codes = { { "", "验证码不能为空！" }, { "12", "验证码长度不能小于4！" }, { "1234567", "验证码长度不能大于6！" } };
		for (String[] c : codes) {
			type(fill, R.id.etVerifyCode, c[0]);
			click(fill, R.id.btnNext2);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Picks a code that surely differs from the real one: a real "000000" gives "111111",
		// anything else gives "000000".
		String wrong = code.equals("000000") ? "111111" : "000000";
		// Starts the password screen directly with the wrong code in "VerifyCode", so the fill
		// screen's own check is skipped and only the server can refuse it.
		RegisterPasswordActivity pwd = start(RegisterPasswordActivity.class,
				withPhone(RegisterPasswordActivity.class, phone).putExtra("VerifyCode", wrong));
		// Password cases: empty, 3 characters, 17 characters, and letters with no digit.
		String[][] passwords = { { "", "密码不能为空！" }, { "ab1", "密码长度太短！" }, { "abcdefgh12345678x", "密码长度太长！" },
				{ "abcdefgh", "密码需同时包含数字和字母。" } };
		for (String[] p : passwords) {
			type(pwd, R.id.userPwd, p[0]);
			click(pwd, R.id.registerBtn);
			assertEquals(p[1], ShadowToast.getTextOfLatestToast());
		}
		type(pwd, R.id.userPwd, "pass1234");
		click(pwd, R.id.registerBtn);
		// Only a password that passes every local check reaches the server, which refuses the
		// wrong code with 2003.
		waitForDialog("2003");
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		FindPasswordFillValidActivity fill = start(FindPasswordFillValidActivity.class, withPhone(FindPasswordFillValidActivity.class, PHONE));
		type(fill, R.id.etVerifyCode, smsCode(PHONE));
		click(fill, R.id.btnNext2);
		FindPasswordActivity reset = next(fill, FindPasswordActivity.class);
		type(reset, R.id.userPwd, "newpass99");
		click(reset, R.id.registerBtn);
		waitForToast("密码重置成功!\r\n请重新登录！");

		// Logging in with the new password proves the server stored the reset.
		final LoginPasswordActivity login = logIn(PHONE, "newpass99");
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return app().isLogin; }
		});
	}

	@Test
	public void changePasswordChecksInOrderThenTheServerDecides() throws Exception {
		// Logs in through a remembered login first, because changing a password needs a session.
		loggedIn();
		PasswordModifyActivity a = start(PasswordModifyActivity.class);
		// Rows are old, new, repeated new and the expected toast; they show the order of checks,
		// and the fourth shows that an empty repeat gets the same empty-password message.
		String[][] cases = { { "", "", "", "密码不能为空！" }, { PASSWORD, "ab1", "", "密码长度太短！" },
				{ PASSWORD, "abcdefgh", "", "密码需同时包含数字和字母。" }, { PASSWORD, "abc1234", "", "密码不能为空！" },
				{ PASSWORD, "abc1234", "abc1235", "两次输入的密码不一致！" } };
		for (String[] c : cases) {
			type(a, R.id.oldPassword, c[0]);
			type(a, R.id.newPassword, c[1]);
			type(a, R.id.newPassword2, c[2]);
			click(a, R.id.ModifyBtn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// newPassword still holds "abc1234" from the last case, so only the old password and the
		// repeat are set; the wrong old password is refused by the server with 2005.
		type(a, R.id.oldPassword, "wrong12");
		type(a, R.id.newPassword2, "abc1234");
		click(a, R.id.ModifyBtn);
		waitForDialog("2005");

		// New and repeated passwords are still "abc1234", so fixing the old password lets the
		// server accept the change.
		type(a, R.id.oldPassword, PASSWORD);
		click(a, R.id.ModifyBtn);
		waitForDialog("成功！");
	}

	@Test
	public void updateCheckClosesWithoutUpdateAndOffersOneWhenThereIs() throws Exception {
		final LoginPhoneNumberActivity screen = start(LoginPhoneNumberActivity.class);
		// With no update offered, the check closes the screen and leaves hasUpgrade false.
		UpdateUtil.checkUpdate(screen, false, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return screen.isFinishing(); }
		});
		assertFalse(UpdateUtil.hasUpgrade);

		// Offers an update, which AppTestBase.stopBackend withdraws again after the test.
		TMSelfUpdateManager.getInstance().offerUpdate(new TMSelfUpdateUpdateInfo(9999, "https://iot.example:5050/media/photo1.png"));
		final LoginPhoneNumberActivity other = start(LoginPhoneNumberActivity.class);
		UpdateUtil.checkUpdate(other, true, true);
		waitForTitle("发现新版本");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(UpdateUtil.hasUpgrade);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the button click posted before the screen is inspected.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, shadowOf(other).getResultCode());

		LoginPhoneNumberActivity third = start(LoginPhoneNumberActivity.class);
		UpdateUtil.checkUpdate(third, false, false);
		waitForTitle("发现新版本");
		// Accepting the update ends in the package-check toast, and this screen stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败!");
		assertFalse(third.isFinishing());
	}

	/**
	 * Like waitForDialog, but matches the title exactly; String.valueOf turns a missing title into
	 * "null" rather than throwing.
	 */
	private static void waitForTitle(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
	}

	@Test
	public void signatureIgnoresOrderAndAddStrBreaksLines() throws Exception {
		// The same five entries go into a HashMap and, in reverse order, into a LinkedHashMap,
		// which keeps that order; equal signatures show that getSig does not depend on iteration
		// order.
		Map<Object, Object> a = new HashMap<Object, Object>();
		Map<Object, Object> b = new LinkedHashMap<Object, Object>();
		String[] keys = { "phone", "appKey", "nonce", "timestamp", "token" };
		for (String k : keys) a.put(k, k + "-v");
		for (int i = keys.length - 1; i >= 0; i--) b.put(keys[i], keys[i] + "-v");
		assertEquals(PublicSource.getSig(a), PublicSource.getSig(b));
		// Expected form: keys sorted, each written as key=value, joined with "&", then MD5 of the
		// whole string.
		assertEquals(AbMd5.MD5("appKey=appKey-v&nonce=nonce-v&phone=phone-v&timestamp=timestamp-v&token=token-v"), PublicSource.getSig(a));
		b.put("token", "other");
		assertNotEquals(PublicSource.getSig(a), PublicSource.getSig(b));

		// The separator is inserted after every 4 characters, so 10 characters give "abcd", "efgh"
		// and "ij"; 4 characters get no trailing separator.
		assertEquals("abcd\r\nefgh\r\nij", PublicSource.addStr(4, "\r\n", "abcdefghij"));
		assertEquals("abcd", PublicSource.addStr(4, "\r\n", "abcd"));
		// Counts how often "&" occurs in the string: two times here.
		assertEquals(2, PublicSource.occurTime("imei&iccid&110", "&"));
	}
}
