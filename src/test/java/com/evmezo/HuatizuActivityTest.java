/*
 * Covers subscribing to and unsubscribing from topics on the topic-group page, checking both the
 * list on screen and the server's record. subscribed reads the member's topic groups from the
 * server and treats the first group as the subscribed one. The list rows only exist after measure
 * and layout, so the test lays out the page before clicking inside a row. Without a login the page
 * sends the user to the login screen first.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.model.meirenbang.ListHuatiZuModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 话题组：订阅与取消订阅 */
@RunWith(RobolectricTestRunner.class)
public class HuatizuActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 服务器上该会员订阅的话题里有没有 topicId */
	private boolean subscribed(int memberId, long topicId) {
		// Asks for the groups with the member id and the device IMEI from ImeiUtil.
		ListHuatiZuModel groups = new JsonUtil(RuntimeEnvironment.getApplication())
				.getTopicGroups(memberId, ImeiUtil.getImei(RuntimeEnvironment.getApplication()));
		for (HuatiZuModel m : groups.getItems().get(0).getItems()) {
			if (m.getId() == topicId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void subscribingAndUnsubscribingATopicReachesTheServerAndTheSubscribedGroup() throws Exception {
		int memberId = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication()).getMemberID();
		final HuatizuActivity activity = Robolectric.buildActivity(HuatizuActivity.class).setup().get();
		final ListView content = (ListView) activity.findViewById(R.id.huati_list_content);
		// Loading is asynchronous; the recommended list holds 5 topics.
		TestSupport.waitFor(() -> content.getAdapter().getCount() == 5);
		// 打开时显示“推荐”：未订阅的 5 个话题，第一个是美白淡斑(12)
		final HuatiZuModel first = (HuatiZuModel) content.getAdapter().getItem(0);
		assertEquals(12, first.getId());
		// A ListView creates child views only after layout; without this, getChildAt(0) would be
		// null.
		activity.findViewById(R.id.huati_all_layout).measure(480, 800);
		activity.findViewById(R.id.huati_all_layout).layout(0, 0, 480, 800);
		content.getChildAt(0).findViewById(R.id.huatizu_child_btn).performClick();
		// Waits for the server call to set the flag to 1 before checking the server.
		TestSupport.waitFor(() -> first.getSubscribe() == 1);
		assertTrue(subscribed(memberId, 12));

		// 左边“已订阅”：默认话题(11)没有按钮，刚订阅的在后面
		ListView menu = (ListView) activity.findViewById(R.id.huati_list_menu);
		// Menu row 0 is the subscribed group.
		menu.getAdapter().getView(0, null, menu).performClick();
		// Two topics: the default topic 11 and topic 12, just added.
		assertEquals(2, content.getAdapter().getCount());
		// A new layout rebuilds the children for the new data.
		content.layout(0, 0, 480, 800);
		assertEquals(View.GONE, content.getChildAt(0).findViewById(R.id.huatizu_child_btn).getVisibility());
		content.getChildAt(1).findViewById(R.id.huatizu_child_btn).performClick();
		TestSupport.waitFor(() -> first.getSubscribe() == 0);
		assertFalse(subscribed(memberId, 12));
		// Unsubscribing removes the row at once: 2 rows become 1.
		assertEquals(1, content.getAdapter().getCount());
	}

	@Test
	public void signedOutItAsksForTheLoginFirst() {
		// With no login the page starts LoginActivity.
		HuatizuActivity activity = Robolectric.buildActivity(HuatizuActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
