/*
 * Immutable value read by AboutItemAdapter, which puts name and value into two text views.
 */
package com.altator.zhice.etc.util;

/**
 * One row of the About screen: its name, its value and its icon.
 */
public class AboutItem {
	private final String name;
	private final String value;
	/**
	 * A drawable resource id, handed to setImageResource.
	 */
	private final int imageId;

	public AboutItem(String name, String value, int imageId) {
		this.name = name;
		this.value = value;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getImageId() {
		return imageId;
	}
}
