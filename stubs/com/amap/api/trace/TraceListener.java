// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
	void onRequestFailed(int lineID, String errorInfo);

	void onTraceProcessing(int lineID, int index, List<LatLng> segments);

	void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime);
}
