package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: a layer of markers on a MapView. It keeps the items it is given;
 * the placeholder map draws none of them.
 */
public class ItemizedOverlay<T extends OverlayItem> {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(T item) {
		items.add(item);
	}

	/** A tap on the map away from the markers: not handled here. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
