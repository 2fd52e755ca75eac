// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps.model;

/** A marker the map holds; showInfoWindow hands it to the map's info window. */
public class Marker {
	/** What shows a marker's info window: the map it is on. */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final MarkerOptions options;
	private final InfoWindowHost host;

	public Marker(MarkerOptions options, InfoWindowHost host) {
		this.options = options;
		this.host = host;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
