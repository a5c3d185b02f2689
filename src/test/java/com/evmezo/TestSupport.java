/*
 * Every screen test pairs startServer in setUp with stop in tearDown. The app's network results
 * reach the screen only while the main looper runs, so the tests wait with waitFor instead of
 * sleeping.
 */
package com.evmezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.evmezo.server.ApiServer;
import com.evmezo.view.PullDownListView;

import java.util.concurrent.Callable;

/**
 * Shared by the screen tests: runs the server stand-in as this JVM's HTTP proxy, lets the
 * main looper run while the app's AsyncTasks talk to it, and scrolls a list to its end.
 */
public class TestSupport {

	/** Starts a fresh server stand-in and points the proxy properties at it. */
	public static ApiServer startServer() throws Exception {
		return ApiServer.startAsProxy();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, so both the 20 ms sleeps and the work done in each idle
		// count toward the ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before the first check, so waitFor with a condition that is
			// always true runs pending main-thread work exactly once.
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

	/** Scrolls the list to its last row and lets it stop there, as a finger does to load more. */
	public static void scrollToEnd(PullDownListView pull) {
		// onScroll gets first visible 0 and a visible count equal to the total n, which puts the
		// last item in view. The idle state change then lets PullDownListView act on it, without
		// the ListView itself moving.
		int n = pull.mListView.getCount();
		pull.onScroll(pull.mListView, 0, n, n);
		pull.onScrollStateChanged(pull.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
