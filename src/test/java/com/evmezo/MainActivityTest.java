/*
 * Checks MainActivity's four tabs and the screens it opens from start extras, from a result a tab
 * passes on, and from a pending cash code. The extras "id" and "po" choose a target screen and its
 * id. The same routing runs again when a new intent reaches the running activity. Tests idle the
 * main looper before reading started intents, so work posted during setup has run. Each test gets
 * its own ApiServer through @Before and @After.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ApiServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// The application context is what SPUtils reads and writes here and what the built intents
		// address.
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheFourTabsAndReportsTheDevice() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		// Tab indexes start at zero, so this is the second of the four tabs. Its label is read
		// from the title TextView inside the custom tab view.
		assertEquals("美人帮", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.index_bottom_title_txt)).getText());

		// The device log keeps the server's cover ad for the next start; the channel report
		// clears its flag once the server took it.
		TestSupport.waitFor(() -> SPUtils.getDeviceModel(context).getCoverAdID() > 0 && !SPUtils.getChannel(context));
	}

	@Test
	public void opensTheScreenThatTheExtrasNameAlsoWhileRunning() throws Exception {
		// po 2 with id "1" routes to ThemeActivity with themeID "1". The second intent, po 4 with
		// id "102", routes to WendaActivity with wentiId "102".
		Intent start = new Intent(context, MainActivity.class).putExtra("id", "1").putExtra("po", 2);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent theme = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("1", theme.getStringExtra("themeID"));

		// newIntent delivers to the running instance instead of creating a new activity. idleFor
		// advances the looper clock by one second, so delayed work also runs.
		controller.newIntent(new Intent(context, MainActivity.class).putExtra("id", "102").putExtra("po", 4));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent wenda = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WendaActivity.class.getName(), wenda.getComponent().getClassName());
		assertEquals("102", wenda.getStringExtra("wentiId"));
	}

	@Test
	public void aResultThatATabPassesOnOpensItsScreenOnce() throws Exception {
		// The member is stored before setup, so the third tab (index 2) shows the logged-in
		// member's buttons.
		WodeTestHelper.xiaomei(context);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.wode_daifukuan_btn).performClick();
		// The started intent is answered with result code 2001. MainActivity passes it on and
		// opens WodeDingdanActivity. The null check afterwards shows that it opened only once.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2001, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(WodeDingdanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aPendingCashCodeOpensInsteadOfTheExtras() throws Exception {
		// A stored cash code together with the go-to flag wins over the extras. The second
		// argument becomes cashCode "12345678" and the third becomes orderID "1001". The null peek
		// shows ThemeActivity was never started for id "1".
		SPUtils.setDuihuanma(context, "12345678", "1001");
		SPUtils.setToDuihuanma(context, true);
		Intent start = new Intent(context, MainActivity.class).putExtra("id", "1").putExtra("po", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Intent cash = shadowOf(main).getNextStartedActivity();
		assertEquals(DuiHuanMaActivity.class.getName(), cash.getComponent().getClassName());
		assertEquals("1001", cash.getStringExtra("orderID"));
		assertEquals("12345678", cash.getStringExtra("cashCode"));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
