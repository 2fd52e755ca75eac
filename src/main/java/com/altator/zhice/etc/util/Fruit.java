/*
 * Immutable pair read by MineItemAdapter: name goes to a text view, and imageId, a drawable
 * resource id, goes to an image view.
 */
package com.altator.zhice.etc.util;

/**
 * One row of the Mine screen: its name and its icon.
 */
public class Fruit {
	private final String name;
	private final int imageId;

	public Fruit(String name, int imageId) {
		this.name = name;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}
