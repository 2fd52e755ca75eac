// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.location;

import android.location.Location;

/** A fix from the host's LocationManager, with the city and address from its Geocoder. */
public class AMapLocation extends Location {
	public static final int LOCATION_SUCCESS = 0;
	public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
	public static final int LOCATION_TYPE_GPS = 1;

	private int errorCode = LOCATION_SUCCESS;
	private String errorInfo = "success";
	private String city;
	private String address;

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	void setError(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	/**
	 * Always GPS here; AMap reports the fix's real source, such as network positioning or a cached
	 * fix.
	 */
	public int getLocationType() {
		return LOCATION_TYPE_GPS;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}
