/*
 * Tests the messages screen, which shows private-message threads or, on its right tab, notices,
 * each loaded page by page into a PullDownListView. The tests either wait for the asynchronous
 * loads or replace the AsyncTask executor to run requests inline or in a chosen order. They cover
 * the adapter shown on each tab and paging after a failed request. They also cover reloading after
 * returning from an item, dropping the result of a tab the user left, and closing the screen when
 * the required login is cancelled.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evmezo.adapter.TongzhiAdapter;
import com.evmezo.model.UserModel;
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
		// The login must be stored before the screen starts; without it the screen opens the login
		// screen, as the last test shows.
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		final ListView list = list(activity, R.id.xiaoxi_list);
		TestSupport.waitFor(() -> rows(list) == 2);
		XiaoxiModel.Model first = (XiaoxiModel.Model) row(list, 0);
		assertEquals("美妆达人", first.getName());
		assertEquals("小助手", ((XiaoxiModel.Model) row(list, 1)).getName());

		// Clicks the second data row, whose thread is expected to open with threadId 1.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SixinActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("threadId", -1));
	}

	@Test
	public void typeTwoShowsTheNoticesAndTheLeftTabSwitchesBack() throws Exception {
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		// type 2 opens the screen on the notices tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WodeXiaoxiActivity.class).putExtra("type", 2);
		WodeXiaoxiActivity activity = Robolectric.buildActivity(WodeXiaoxiActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.xiaoxi_list);
		// Checking the wrapped adapter means the wait ends only once the notices adapter is in
		// place with its two rows.
		TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TongzhiAdapter
				&& rows(list) == 2);
		assertEquals("您的付邮试用订单1005已发货，请留意查收。", ((XiaoxiModel.Model) row(list, 0)).getContent());

		activity.findViewById(R.id.xiaoxi_title_left_txt).performClick();
		// Switching back replaces the notices adapter, and the first row is a thread again.
		TestSupport.waitFor(() -> !(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TongzhiAdapter));
		assertEquals("美妆达人", ((XiaoxiModel.Model) row(list, 0)).getName());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAThreadLeftReloadsPageOne() throws Exception {
		// 小美再和 19 位新会员各有一个会话：共 21 个，两页
		UserModel me = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		JsonUtil json = new JsonUtil(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 19; i++) {
			// Each new member gets a message from the seed member, adding one thread: 2 seeded
			// plus 19 give 21, one more than a 20-row page.
			UserModel other = json.register("m" + i + "@trialshop.example", "pass1234", "会员" + i);
			json.sendMessage("你好", "" + other.getMemberID(), me.getMemberID(), me.getToken());
		}
		// Runs every AsyncTask body on the calling thread, so the first page is in place once
		// setup finishes and needs no wait.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		PullDownListView pull = (PullDownListView) activity.findViewById(R.id.xiaoxi_list);
		ListView list = pull.mListView;
		assertEquals(20, rows(list));
		// 断网时翻页失败；联网后再翻，来的是第 2 页
		WodeTestHelper.offline();
		TestSupport.scrollToEnd(pull);
		shadowOf(Looper.getMainLooper()).idle();
		WodeTestHelper.online(server);
		TestSupport.scrollToEnd(pull);
		shadowOf(Looper.getMainLooper()).idle();
		// 20 rows from page 1 plus 1 from page 2.
		assertEquals(21, rows(list));

		// 看过会话回来：从第 1 页重新载入；通知页上看过回来：仍是通知
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Returning RESULT_OK from the opened thread reloads from page 1, back to 20 rows.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, rows(list));
		// Switches to notices; returning from one reloads notices, not threads, which gives their
		// 2 rows.
		activity.findViewById(R.id.xiaoxi_title_right_txt).performClick();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(list));
	}

	@Test
	public void theRequestOfATabLeftIsDropped() throws Exception {
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		List<Runnable> requests = new ArrayList<>();
		// Queued requests run only when the test calls them, so the test sets their order of
		// completion below.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		activity.findViewById(R.id.xiaoxi_title_right_txt).performClick();
		// 通知先到，私信后到
		requests.get(1).run();
		requests.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(activity, R.id.xiaoxi_list);
		assertEquals("您的付邮试用订单1005已发货，请留意查收。", ((XiaoxiModel.Model) row(list, 0)).getContent());
	}

	@Test
	public void withoutALoginItAsksForOneAndClosesWhenItIsCancelled() {
		// No login is stored in this test.
		WodeXiaoxiActivity activity = Robolectric.setupActivity(WodeXiaoxiActivity.class);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		// Cancelling the login closes the screen instead of leaving it empty.
		assertTrue(activity.isFinishing());
	}
}
