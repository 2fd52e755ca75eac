/*
 * Immutable value read by HisTradeItemAdapter. All three fields are strings shown exactly as
 * given, so any formatting of time or amount happens before construction.
 */
package com.altator.zhice.etc.util;

/**
 * One toll record: its kind, its time and its amount.
 */
public class HisTrade {
	private final String type;
	private final String time;
	private final String val;

	public HisTrade(String type, String time, String val) {
		this.type = type;
		this.time = time;
		this.val = val;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getVal() {
		return val;
	}
}
