package com.evmezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmezo.server.ApiServer;

import java.util.concurrent.Callable;

/**
 * Shared by the screen tests: runs the server stand-in as this JVM's HTTP proxy, and lets the
 * main looper run while the app's AsyncTasks talk to it.
 */
public class TestSupport {

	/** Starts a fresh server stand-in and points the proxy properties at it. */
	public static ApiServer startServer() throws Exception {
		return ApiServer.startAsProxy();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
