/*
 * Immutable pair read by EtcCardItemAdapter, which puts name and value into the two text views of
 * a row.
 */
package com.altator.zhice.etc.util;

/**
 * One line of the ETC card screen: what it is and its value.
 */
public class EtcCard {
	private final String name;
	private final String value;

	public EtcCard(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
