// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition before) { return position; }
		};
	}

	public static CameraUpdate changeBearing(final float bearing) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition b) { return new CameraPosition(b.target, b.zoom, b.tilt, bearing); }
		};
	}

	public static CameraUpdate changeTilt(final float tilt) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition b) { return new CameraPosition(b.target, b.zoom, tilt, b.bearing); }
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition b) { return new CameraPosition(b.target, zoom, b.tilt, b.bearing); }
		};
	}

	/** Centres the camera on the bounds. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		// AMap zooms to fit the bounds within the padding; this keeps the zoom, ignores padding
		// and just recentres on the bounds' midpoint.
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition b) {
				LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				return new CameraPosition(centre, b.zoom, b.tilt, b.bearing);
			}
		};
	}
}
