/*
 * Static and stateless apart from one shared SecureRandom. getSig signs whatever map it is given,
 * so a nonce from getRandomString and a timestamp from getNowTimeStamp count only if they are
 * placed in that map. The date helpers build a new SimpleDateFormat per call, so concurrent
 * callers share no formatter.
 */
package com.altator.zhice.etc.util;

import com.ab.util.AbMd5;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers every backend call uses: the nonce, the timestamp and the signature, plus date and text
 * formatting.
 */
public class PublicSource {
	/**
	 * 62 characters, each picked with equal chance by nextInt(62).
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** length random letters and digits. */
	public static String getRandomString(int length) {
		// A length of 0 gives an empty string. A negative length throws from the StringBuilder
		// constructor.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** The current time in milliseconds. */
	public static String getNowTimeStamp() {
		// Milliseconds since the epoch, as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * MD5 of key=value pairs joined with '&' in key order, so the map's order doesn't matter. A null
	 * value is left out, as it is from the request.
	 */
	public static String getSig(Map<Object, Object> paramMap) {
		StringBuilder sb = new StringBuilder();
		// TreeMap iterates keys in String order, which puts uppercase before lowercase. For
		// example, {b=2, a=1, c=null} joins to "a=1&b=2".
		for (Map.Entry<String, String> e : sorted(paramMap).entrySet()) {
			if (sb.length() > 0) sb.append('&');
			// Keys and values are joined raw, without URL-encoding, so an '&' or '=' inside a
			// value lands in the signed text unchanged.
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return AbMd5.MD5(sb.toString());
	}

	/**
	 * Keys become strings through String.valueOf, so a null key turns into "null". Two keys with
	 * the same string form collapse into one, and the one iterated last wins.
	 */
	private static TreeMap<String, String> sorted(Map<Object, Object> paramMap) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (Map.Entry<Object, Object> e : paramMap.entrySet()) {
			if (e.getValue() != null) map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		return map;
	}

	/** Today as yyyy-MM-dd. */
	public static String getSysNowTime06() {
		// Uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getSysNowTime08() {
		// Uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** src with insert after every n characters. */
	public static String addStr(int n, String insert, String src) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// n must be positive, because with n = 0 the index never advances. An empty src returns
		// "". For example, n = 10 on 25 characters gives 10, insert, 10, insert, 5.
		for (int i = 0; i < src.length(); i += n) {
			sb.append(src, i, Math.min(src.length(), i + n));
			// No insert is added after the last chunk, so 20 characters with n = 10 get exactly
			// one insert.
			if (i + n < src.length()) sb.append(insert);
		}
		return sb.toString();
	}

	/** How often part occurs in src. */
	public static int occurTime(String src, String part) {
		int count = 0;
		// Matches do not overlap because the search resumes after each match: occurTime("aaaa",
		// "aa") is 2. part must be non-empty, or the index never advances.
		for (int i = src.indexOf(part); i >= 0; i = src.indexOf(part, i + part.length())) {
			count++;
		}
		return count;
	}
}
