// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: keeps the camera, the markers and lines the screens add, and shows a marker's info
 * window in its MapView. My-location fixes come from the LocationSource the screen gives it.
 */
public class AMap implements Marker.InfoWindowHost {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private OnMyLocationChangeListener myLocationChangeListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns every added marker, whether or not it lies in view; AMap's own method returns only
	 * the markers inside the current screen.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The adapter's window, else its contents, else the marker's title and snippet. */
	@Override
	public void showInfoWindow(Marker marker) {
		// Contents from getInfoContents are shown bare here, without the default frame that AMap
		// draws around them.
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (infoWindow != null) view.removeView(infoWindow);
		infoWindow = window;
		view.addView(window);
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source, whose fixes reach OnMyLocationChangeListener. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) return;
		myLocationEnabled = enabled;
		// With no LocationSource nothing is located, whereas AMap falls back on its own built-in
		// positioning.
		if (locationSource == null) return;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
					if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	/**
	 * The style is only kept; nothing here draws the my-location dot that AMap shows with it.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	/** The map has nothing to load: the listener hears so once the main thread is free. */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { listener.onMapLoaded(); }
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
