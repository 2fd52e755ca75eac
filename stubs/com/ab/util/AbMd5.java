// Stand-in for the AndBase framework's AbMd5 (not served): the MD5 hex digest.
package com.ab.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AbMd5 {
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
