/*
 * Exercises MoreActivity for a logged-in member and for a guest, each against an ApiServer started
 * per test. CacheModel.user is a static field, so it is cleared before and after every test to
 * keep one test's user from carrying into the next. The expected shape of the recommended-app
 * table is computed from the app list the server returns through JsonUtil rather than written into
 * the test.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 旧版"更多"页：账号、推荐应用、反馈、关于我们、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private ApiServer server;
	/**
	 * JUnit creates a new instance for each test method, so this initializer runs once per test.
	 */
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.user = null;
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	@Test
	public void theMemberSeesTheAccountAndTheRecommendedAppsAndLogsOut() throws Exception {
		WodeTestHelper.xiaomei(context);
		final MoreActivity activity = Robolectric.setupActivity(MoreActivity.class);
		assertEquals("小美", ((TextView) activity.findViewById(R.id.more_zhgl_txt)).getText().toString());
		final TableLayout table = (TableLayout) activity.findViewById(R.id.more_yytj_table);
		TestSupport.waitFor(() -> table.getChildCount() > 0);
		int apps = new JsonUtil(context).getAppList().size();
		// Apps are laid out four per TableRow, so the row count is the ceiling of apps / 4: 9 apps
		// give (9 + 3) / 4 = 3 rows, 8 give 2, and 0 would give 0.
		assertEquals((apps + 3) / 4, table.getChildCount());
		View first = ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals(new JsonUtil(context).getAppList().get(0).getName(),
				((TextView) first.findViewById(R.id.more_tuijian_txt)).getText().toString());

		activity.findViewById(R.id.more_qisz_gywm_layout).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://www.beauty-app.example/apptry/1.1/about", about.getStringExtra("url"));
		activity.findViewById(R.id.more_qisz_yjfk_layout).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.more_zhgl_yidenglu_tuichu_btn).performClick();
		// Logout asks for confirmation first. The positive button is clicked and the looper idled,
		// so the logout has finished before the stored login and the guest layout are checked.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(SPUtils.isLogin(context));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.more_zhgl_weidenglu_layout).getVisibility());
	}

	@Test
	public void aGuestLogsInFromTheAccountRow() {
		MoreActivity activity = Robolectric.setupActivity(MoreActivity.class);
		activity.findViewById(R.id.more_zhgl_weidenglu_layout).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The member is stored before the result arrives. When MoreActivity handles RESULT_OK it
		// finds a logged-in user and shows the account layout with the nickname.
		WodeTestHelper.xiaomei(context);
		shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
		assertTrue(activity.findViewById(R.id.more_zhgl_yidenglu_layout_1).getVisibility() == View.VISIBLE);
		assertEquals("小美", ((TextView) activity.findViewById(R.id.more_zhgl_txt)).getText().toString());
	}
}
