/*
 * Checks the more tab of the main activity: opening help and logging out. openTab shows the tab at
 * index 3 and runs pending main-looper tasks, so the tab's views exist before the test looks them
 * up. Logout asks for confirmation, then clears the stored login and hides its own button.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GengduoFragmentTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity openTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Runs the tasks queued by the tab switch; without this the tab's views may not be created
		// yet.
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	@Test
	public void helpOpensItsWebPage() {
		MainActivity main = openTab();
		main.findViewById(R.id.gengduo_bangzhu_btn).performClick();
		// Help opens WebviewActivity, passing the page address and the title as extras.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.beauty-app.example/appweb/1.1/q_and_a", page.getStringExtra("url"));
		assertEquals("试用帮助", page.getStringExtra("title"));
	}

	@Test
	public void logoutAsksThenSignsOut() throws Exception {
		// Logs in before the main activity is built, so the tab shows the logout button.
		WodeTestHelper.xiaomei(org.robolectric.RuntimeEnvironment.getApplication());
		MainActivity main = openTab();
		View logout = main.findViewById(R.id.gengduo_tuichu_btn);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		// The positive button confirms the logout.
		WodeTestHelper.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The stored login is cleared at once, with no server round trip to wait for.
		assertFalse(SPUtils.isLogin(main));
		assertEquals(View.GONE, logout.getVisibility());
	}
}
