// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A change of the camera: from the position before to the one after. */
public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition before);
}
