/*
 * Implements both callbacks of AMap.InfoWindowAdapter by returning null, which leaves every
 * marker's window to the map's defaults. It holds no state, so one instance can serve any number
 * of markers.
 */
package com.altator.zhice.etc.util;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * The car screen's info window. It has no Context to build a view of its own, so it lets the map
 * draw its standard window, which shows the marker's title and snippet.
 */
public class InfoWinAdapter implements AMap.InfoWindowAdapter {
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
