/*
 * Checks the third tab of MainActivity. When no member is stored, its fragment asks for a login,
 * and the tests answer that request by hand with receiveResult. After a successful login the
 * fragment shows the member's name, order and voucher counts and balances, and reloads them when
 * the order list returns. Other tests delay a load past an activity recreation to check that the
 * late result is dropped, and cancel the login to see the tab reset.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

/** 我的：MainActivity 的第三个标签；未登录时先到登录页 */
@RunWith(RobolectricTestRunner.class)
public class WodeFragmentTest {
	private ApiServer server;
	private MainActivity main;
	private TabHost tabs;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Index 2 is the third tab; executePendingTransactions attaches its fragment now, so its
		// first startActivityForResult has already happened when a test begins.
		tabs.setCurrentTab(2);
		main.getSupportFragmentManager().executePendingTransactions();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutTabLogsInThenShowsTheMembersCounts() throws Exception {
		// With no stored login, the fragment's first action is opening LoginActivity for a result.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) activity.findViewById(R.id.login_youxiang_edit)).setText("xiaomei@trialshop.example");
		((EditText) activity.findViewById(R.id.login_pwd_edit)).setText("pass1234");
		// Login runs asynchronously, and the screen finishes with RESULT_OK once the server
		// accepts the credentials.
		activity.findViewById(R.id.login_submit_btn).performClick();
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Feeding RESULT_OK back to MainActivity is what makes the fragment show its member panel
		// and load the counts.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> main.findViewById(R.id.wode_all_layout).getVisibility() == View.VISIBLE);
		assertEquals("小美", text(R.id.wode_name_txt));
		// 种子：一笔待付款、一笔待收货的付邮订单，一张未过期未使用的试用券
		assertEquals("1", text(R.id.wode_daifukuan_count));
		assertEquals("1", text(R.id.wode_daishouhuo_count));
		assertEquals("1", text(R.id.wode_daishiyong_count));
		// 800 and 120 are the seed member's two balances, shown in the score and points fields.
		assertEquals("800", text(R.id.wode_jifen_txt));
		assertEquals("120", text(R.id.wode_jidian_txt));

		// 待收货打开我的订单；确认收货后回来，计数重新载入，为 0 的角标收起
		main.findViewById(R.id.wode_daishouhuo_btn).performClick();
		ShadowActivity.IntentForResult orders = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WodeDingdanActivity.class.getName(), orders.intent.getComponent().getClassName());
		// 4 is the awaiting-receipt list type, the same one the order tests use.
		assertEquals(4, orders.intent.getIntExtra("selectType", -1));
		// Commenting on order 1005 directly through JsonUtil takes it out of awaiting receipt
		// without driving the order screens.
		new JsonUtil(main).commentGoods("1005", SPUtils.getUserMemId(main), SPUtils.getUserToken(main), "质地清爽，吸收很快，会回购的");
		shadowOf(main).receiveResult(orders.intent, Activity.RESULT_OK, null);
		// The awaiting-receipt count falls to 0 and its badge is hidden, while the unpaid badge
		// with its count of 1 stays visible.
		TestSupport.waitFor(() -> main.findViewById(R.id.wode_daishouhuo_count).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.wode_daifukuan_count).getVisibility());
	}

	@Test
	public void aLoadThatEndsAfterTheScreenIsRecreatedIsDropped() throws Exception {
		// The login is stored first, so the fragment loads data instead of opening the login
		// screen.
		WodeTestHelper.xiaomei(main);
		List<Runnable> requests = new ArrayList<>();
		// Queues each AsyncTask body instead of running it, so the test decides when requests run
		// relative to the recreate.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// 请求已答，结果在页面重建（如转屏）之后才送到旧的我的页：不崩溃
		for (Runnable request : new ArrayList<>(requests)) {
			request.run();
		}
		// Recreate destroys the old activity and its fragment, and idling the main looper then
		// delivers the queued results to the discarded fragment; the test passes if nothing
		// throws.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingTheLoginGoesBackToTheFirstTab() throws Exception {
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// Cancelling the login leaves the member signed out, so the tab host returns to index 0.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> tabs.getCurrentTab() == 0);
	}
}
