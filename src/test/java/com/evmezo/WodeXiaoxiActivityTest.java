package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evmezo.adapter.TongzhiAdapter;
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WodeXiaoxiActivityTest {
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
	public void listsTheThreadsNewestFirstAndOpensTheTappedOne() throws Exception {
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		final ListView list = list(activity, R.id.xiaoxi_list);
		TestSupport.waitFor(() -> rows(list) == 2);
		XiaoxiModel.Model first = (XiaoxiModel.Model) row(list, 0);
		assertEquals("美妆达人", first.getName());
		assertEquals("小助手", ((XiaoxiModel.Model) row(list, 1)).getName());

		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SixinActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("threadId", -1));
	}

	@Test
	public void typeTwoShowsTheNoticesAndTheLeftTabSwitchesBack() throws Exception {
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WodeXiaoxiActivity.class).putExtra("type", 2);
		WodeXiaoxiActivity activity = Robolectric.buildActivity(WodeXiaoxiActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.xiaoxi_list);
		TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TongzhiAdapter
				&& rows(list) == 2);
		assertEquals("您的付邮试用订单1005已发货，请留意查收。", ((XiaoxiModel.Model) row(list, 0)).getContent());

		activity.findViewById(R.id.xiaoxi_title_left_txt).performClick();
		TestSupport.waitFor(() -> !(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TongzhiAdapter));
		assertEquals("美妆达人", ((XiaoxiModel.Model) row(list, 0)).getName());
	}

	@Test
	public void withoutALoginItAsksForOneAndClosesWhenItIsCancelled() {
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
