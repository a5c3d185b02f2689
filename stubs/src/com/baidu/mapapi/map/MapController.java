package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: keeps the centre and zoom level a MapView is given.
 */
public class MapController {

	private GeoPoint center;
	private int zoom;

	MapController() {
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
