// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonSharePoint;

/** Builds a location's share link from the point itself (a geo: URI) and answers with code 1000. */
public class ShareSearch {
	public interface OnShareSearchListener {
		void onPoiShareUrlSearched(String url, int rCode);

		void onLocationShareUrlSearched(String url, int rCode);

		void onNaviShareUrlSearched(String url, int rCode);

		void onBusRouteShareUrlSearched(String url, int rCode);

		void onWalkRouteShareUrlSearched(String url, int rCode);

		void onDrivingRouteShareUrlSearched(String url, int rCode);
	}

	private OnShareSearchListener listener;

	public ShareSearch(Context context) {
	}

	public void setOnShareSearchListener(OnShareSearchListener listener) {
		this.listener = listener;
	}

	public void searchLocationShareUrlAsyn(LatLonSharePoint point) {
		final String url = "geo:" + point.getLatitude() + "," + point.getLongitude()
				+ "?q=" + Uri.encode(point.getSharePointName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { listener.onLocationShareUrlSearched(url, 1000); }
		});
	}
}
