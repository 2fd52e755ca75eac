// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps.model;

/** A marker's icon: a drawable resource, or the default pin in a hue. */
public class BitmapDescriptor {
	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
