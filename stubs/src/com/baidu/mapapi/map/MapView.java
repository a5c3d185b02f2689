package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view: a plain view that a layout can hold. It renders no
 * map, only a solid placeholder fill; its controller and overlays keep what they are given.
 */
public class MapView extends View {

	/** 占位底色：浅灰绿，与页面白底区分 */
	private static final int PLACEHOLDER_COLOR = 0xFFD8E4D0;

	private final MapController controller = new MapController();
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return overlays;
	}

	/**
	 * The flag is only stored and no zoom buttons appear. The SDK's map view shows them when this
	 * is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(PLACEHOLDER_COLOR);
	}
}
