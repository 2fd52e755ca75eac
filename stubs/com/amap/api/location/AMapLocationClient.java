// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Hands on to the host: fixes come from Android's LocationManager (the last known one at once, then
 * each new one), city and address from android.location.Geocoder. No fix means no callback.
 */
public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) { deliver(location); }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		started = true;
		try {
			// Only the GPS provider is asked, and the option's mode is never read, whereas AMap's
			// Hight_Accuracy mode also uses network positioning.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, updates, Looper.getMainLooper());
			final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				handler.post(new Runnable() {
					public void run() { deliver(last); }
				});
			}
		} catch (SecurityException e) {
			final AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
			failed.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
			handler.post(new Runnable() {
				public void run() { if (listener != null) listener.onLocationChanged(failed); }
			});
		}
	}

	public void stopLocation() {
		started = false;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(Location fix) {
		if (!started || listener == null) return;
		AMapLocation location = new AMapLocation(fix);
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				location.setCity(a.getLocality());
				location.setAddress(a.getAddressLine(0));
			}
		} catch (IOException e) {
			// No address: the fix is still good.
		}
		listener.onLocationChanged(location);
	}
}
