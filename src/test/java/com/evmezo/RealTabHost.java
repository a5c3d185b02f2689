package com.evmezo;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts each tab's indicator straight into the TabHost, where
 * the four tabs lie on top of each other. This empty shadow takes its place, so the framework's
 * TabHost runs as on a device and the indicators go into the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Robolectric's TabSpec shadow keeps the indicator to itself; this one lets the real one work. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
