// Stand-in for the AndBase framework's AbSharedUtil (not served): the app's one preferences file.
package com.ab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ab.global.AbAppConfig;

public class AbSharedUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}
}
