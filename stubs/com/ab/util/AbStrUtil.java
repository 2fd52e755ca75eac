// Stand-in for the AndBase framework's AbStrUtil (not served): the string checks the app calls.
package com.ab.util;

public class AbStrUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int strLength(String str) {
		return str == null ? 0 : str.length();
	}

	/** Digits only. */
	public static Boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** Letters and digits only. */
	public static Boolean isNumberLetter(String str) {
		return str != null && str.matches("[a-zA-Z0-9]+");
	}
}
