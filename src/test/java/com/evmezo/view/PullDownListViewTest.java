/*
 * Drives PullDownListView directly with synthetic touches and scroll-state calls, counting
 * onRefresh and onLoadMore callbacks in the refreshes and loads fields. show() places the view in
 * a real activity with a simple adapter of the given row count and turns on automatic load-more.
 * It then idles the main looper, so layout has run before any gesture is sent.
 */
package com.evmezo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullDownListViewTest {

	/**
	 * These are fields because the anonymous listener increments them. JUnit makes a new test
	 * instance for each test, so both start at zero.
	 */
	private int refreshes, loads;

	private PullDownListView show(int rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullDownListView view = new PullDownListView(activity, null);
		String[] items = new String[rows];
		for (int i = 0; i < rows; i++) {
			items[i] = "行" + i;
		}
		view.mListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		view.setAutoLoadMore(true);
		view.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}

			public void onShow() {
			}

			public void onHide() {
			}
		});
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();
		return view;
	}

	private void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 100 since only the vertical distance matters; each event is dispatched to the
		// whole view, so the view's own touch handling decides between list scrolling and
		// pull-to-refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void pullingFarEnoughAndReleasingRefreshes() {
		PullDownListView view = show(3);
		// 拉得不够：不刷新
		touch(view, MotionEvent.ACTION_DOWN, 10);
		// A 30-pixel pull is too short to pass the refresh threshold, so releasing does nothing.
		touch(view, MotionEvent.ACTION_MOVE, 40);
		touch(view, MotionEvent.ACTION_UP, 40);
		assertEquals(0, refreshes);
		// 拉过刷新栏高度的两倍：刷新
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 30);
		touch(view, MotionEvent.ACTION_MOVE, 600);
		touch(view, MotionEvent.ACTION_UP, 600);
		assertEquals(1, refreshes);
	}

	@Test
	public void stoppingAtTheEndLoadsMoreOnceUntilComplete() {
		PullDownListView view = show(50);
		AbsListView list = view.mListView;
		// 停在中间：不加载
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loads);
		// Selecting the second-to-last row brings the end of the list into view. Idling lets
		// layout update the visible range before the idle scroll state is reported.
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper();
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle report while the first load is still pending starts nothing, so loads
		// stays at 1.
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
		// onLoadMoreComplete clears the pending state, so the next idle report at the end loads
		// again.
		view.onLoadMoreComplete();
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads);
	}
}
