/*
 * Tests the special-code screen for a member logged in through WodeTestHelper.xiaomei, with a
 * fresh ApiServer per test; submit types a code and presses the button. A known code opens its
 * theme and closes the screen. An empty code is refused locally with a toast, and an unknown one
 * by the server with an error dialog, leaving the screen open.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.evmezo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TequanmaActivityTest {
	private ApiServer server;
	private TequanmaActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		activity = Robolectric.setupActivity(TequanmaActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void submit(String code) {
		((EditText) activity.findViewById(R.id.tequanma_edit)).setText(code);
		activity.findViewById(R.id.tequanma_submit_btn).performClick();
	}

	@Test
	public void aThemesCodeOpensThatTheme() throws Exception {
		submit("VIP2014");
		// The theme opens only after the server answers, so the wait is on isFinishing. The intent
		// carries themeID 2 and the code itself as eventCode.
		TestSupport.waitFor(activity::isFinishing);
		Intent theme = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("2", theme.getStringExtra("themeID"));
		assertEquals("VIP2014", theme.getStringExtra("eventCode"));
	}

	@Test
	public void anEmptyOrUnknownCodeIsRefused() throws Exception {
		submit("");
		assertEquals("请输入识别码", ShadowToast.getTextOfLatestToast());

		submit("NOSUCH");
		AlertDialog error = WodeTestHelper.dialogAfterProgress();
		assertEquals("特权码无效", shadowOf(error).getTitle().toString());
		// The refusal neither closes the screen nor starts any activity.
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
