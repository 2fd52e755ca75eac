// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	/**
	 * Stored but never read: the client asks only for GPS.
	 */
	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
