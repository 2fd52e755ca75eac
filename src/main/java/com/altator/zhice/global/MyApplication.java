/*
 * Extends SugarApp so Sugar ORM is set up at start. onCreate reads the installed version and the
 * remember-password flag. The two login methods keep isLogin, the remember flag and the saved name
 * and password in shared preferences in step.
 */
package com.altator.zhice.global;

import android.content.pm.PackageInfo;

import com.ab.util.AbAppUtil;
import com.ab.util.AbSharedUtil;
import com.altator.zhice.model.User;
import com.orm.SugarApp;

/**
 * The app's state shared by every screen: the login session, the push id and the bound device.
 */
public class MyApplication extends SugarApp {
	public String pushId;
	public String appId;
	public String token;
	/** The installed version name, sent with each login. */
	public String localsoftVersion;
	public int upgrade;
	public int terminalId;
	/**
	 * Starts false in every new process; only updateLoginParams sets it true.
	 */
	public boolean isLogin = false;
	public boolean bManualLogin = false;
	public boolean userPasswordRemember = false;

	@Override
	public void onCreate() {
		super.onCreate();
		PackageInfo info = AbAppUtil.getPackageInfo(this);
		// getPackageInfo may give null, in which case the version is an empty string.
		localsoftVersion = info == null ? "" : info.versionName;
		// Read once at start. Later changes must update this field too, because the preference is
		// not read again.
		userPasswordRemember = AbSharedUtil.getBoolean(this, "cookieRemember", false);
	}

	/** The user is logged in; the name is remembered, the password only when the user asked for it. */
	public void updateLoginParams(User user) {
		isLogin = true;
		AbSharedUtil.putString(this, "cookieName", user.getUserName());
		// When remember is off, an empty string overwrites any earlier saved password.
		AbSharedUtil.putString(this, "cookiePassword", userPasswordRemember ? user.getPassword() : "");
	}

	/** Ends the login and forgets the password; appId and token stay for the logout call. */
	public void clearLoginParams() {
		isLogin = false;
		// Both the field and the stored flag are cleared, so the next start also reads false.
		userPasswordRemember = false;
		AbSharedUtil.putString(this, "cookiePassword", "");
		AbSharedUtil.putBoolean(this, "cookieRemember", false);
	}
}
