// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps.model;

public class MyLocationStyle {
	private long interval;
	private int myLocationType;
	private boolean showMyLocation;

	public MyLocationStyle interval(long interval) {
		this.interval = interval;
		return this;
	}

	public MyLocationStyle myLocationType(int type) {
		this.myLocationType = type;
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		this.showMyLocation = show;
		return this;
	}
}
