// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Only dead code calls the trace classes: a holder of its values. */
public class TraceOverlay {
	public static final int TRACE_STATUS_PROCESSING = 1;
	public static final int TRACE_STATUS_FINISH = 2;
	public static final int TRACE_STATUS_FAILURE = 3;

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int traceStatus;
	private int distance;
	private int waitTime;

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public int getTraceStatus() {
		return traceStatus;
	}

	public void setTraceStatus(int traceStatus) {
		this.traceStatus = traceStatus;
	}

	public void add(List<LatLng> segments) {
		points.addAll(segments);
	}

	public void remove() {
		points.clear();
	}
}
