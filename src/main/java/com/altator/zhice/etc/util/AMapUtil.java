/*
 * Wraps AMap's CoordinateConverter so a GPS point converts in one call. A new converter is built
 * each time and no state is kept between calls.
 */
package com.altator.zhice.etc.util;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

/**
 * Map helpers.
 */
public class AMapUtil {
	/** A GPS (WGS-84) point in the map's coordinates. */
	public static LatLng Gps2Amap(Context context, LatLng gps) {
		CoordinateConverter converter = new CoordinateConverter(context);
		// Both the source type and the point must be set before convert runs.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps);
		return converter.convert();
	}
}
