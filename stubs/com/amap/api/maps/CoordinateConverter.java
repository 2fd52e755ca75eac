// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps;

import android.content.Context;

import com.altator.zhice.etc.util.CoordinateUtil;
import com.amap.api.maps.model.LatLng;

/** Converts a GPS (WGS-84) point to the map's GCJ-02, with the project's CoordinateUtil. */
public class CoordinateConverter {
	public enum CoordType {
		GPS
	}

	private LatLng point;

	public CoordinateConverter(Context context) {
	}

	/**
	 * The type is ignored: convert() always assumes GPS, unlike AMap's converter.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		this.point = point;
		return this;
	}

	public LatLng convert() {
		return CoordinateUtil.transformFromWGSToGCJ(point);
	}
}
