/*
 * Immutable: name and address are set once in the constructor and only read afterwards.
 */
package com.altator.zhice.etc.util;

/**
 * A place found by a search: its name and its address.
 */
public class MyPoi {
	private final String name;
	private final String address;

	public MyPoi(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
