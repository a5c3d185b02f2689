/*
 * Checks, under Robolectric and against the local ApiServer that TestSupport starts, that
 * YingyongTuijianActivity fills its pull-down list with the server's three apps. It then taps the
 * second app and checks that a VIEW intent is started for that app's download address.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evmezo.server.ApiServer;
import com.evmezo.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YingyongTuijianActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheServersAppsAndOpensTheTappedOne() throws Exception {
		YingyongTuijianActivity activity = Robolectric.setupActivity(YingyongTuijianActivity.class);
		final ListView list = ((PullDownListView) activity.findViewById(R.id.tuijian_list)).mListView;
		TestSupport.waitFor(() -> WodeTestHelper.rows(list) == 3);

		// Positions given to performItemClick count the header views, so the header count is added
		// to reach the second app row (index 1).
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.trialshop.example/app/skintest.apk", opened.getDataString());
	}
}
