// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.core;

public class LatLonSharePoint extends LatLonPoint {
	private final String sharePointName;

	public LatLonSharePoint(double latitude, double longitude, String name) {
		super(latitude, longitude);
		this.sharePointName = name;
	}

	public String getSharePointName() {
		return sharePointName;
	}
}
