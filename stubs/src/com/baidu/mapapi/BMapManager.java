package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's engine manager. There is no map engine: it keeps the key and
 * whether it runs.
 */
public class BMapManager {

	private final Context context;
	private String key;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** The second argument is the SDK's general listener; the app passes null. */
	public void init(String key, Object listener) {
		this.key = key;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void destroy() {
		started = false;
		key = null;
	}
}
