/*
 * Tests the index list on MainActivity's second tab against the ApiServer. setUp selects tab 1,
 * commits the pending fragment transaction and waits for 11 rows, one pinned post plus a first
 * page of ten, so every test starts from a loaded first page. The helpers read rows through the
 * HeaderViewListAdapter's wrapped adapter, so list header views are never counted. pull and
 * refresh feed raw touch events to the PullDownListView. question creates a question through
 * JsonUtil as a logged-in member, so the server holds new content before a refresh or reload.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 美人帮首页：MainActivity 的第二个标签 */
@RunWith(RobolectricTestRunner.class)
public class MeirenbangFragmentTest {

	private ApiServer server;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The fragment for the selected tab is committed here so that its list view exists before
		// findViewById looks for it.
		main.getSupportFragmentManager().executePendingTransactions();
		// mListView is the inner ListView of the pull-down view. Adapters, header views and item
		// clicks all belong to it, not to the wrapper.
		list = ((com.evmezo.view.PullDownListView) main.findViewById(R.id.meirenbang_list)).mListView;
		waitRows(11);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private int rows() {
		// Unwrapping skips the header views, so the count is data rows only. Right after setup it
		// is 11, even though list positions also include the headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private IndexModel.Model row(int i) {
		return (IndexModel.Model) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	private void waitRows(final int n) throws Exception {
		// The adapter is checked first because it is null until a page arrives, and rows() would
		// throw on null.
		TestSupport.waitFor(() -> list.getAdapter() != null && rows() == n);
	}

	private void pull(View view, int action, float y) {
		// Builds an event with down time 0 and x fixed at 10, so only y changes. It is dispatched
		// straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private com.evmezo.view.PullDownListView pullList() {
		return (com.evmezo.view.PullDownListView) main.findViewById(R.id.meirenbang_list);
	}

	/**
	 * Sends a down at y 10, then 30 moves from 20 to 600 in steps of 20, then an up at 600: a drag
	 * of about 590 pixels down the pull-down view.
	 */
	private void refresh() {
		pull(pullList(), MotionEvent.ACTION_DOWN, 10);
		for (int y = 20; y <= 600; y += 20) {
			pull(pullList(), MotionEvent.ACTION_MOVE, y);
		}
		pull(pullList(), MotionEvent.ACTION_UP, 600);
	}

	private void question(String title) {
		// The helper logs the member in and returns it. The question is created with that member's
		// id and token and an empty body, so it is on the server before the list reloads.
		UserModel user = WodeTestHelper.xiaomei(main);
		new JsonUtil(main).createQuestion(user.getMemberID(), user.getToken(), title, "", null, "11");
	}

	@Test
	public void indexShowsPinnedAndNewestPostsTopicsAndBannerThenPagesAndRefreshes() throws Exception {
		// 置顶 1 条 + 第一页 10 条；话题行是“全部”和默认订阅的话题
		assertEquals("我的夏日防晒清单", row(0).getTitle());
		assertTrue(row(0).isZhiding());
		LinearLayout topics = (LinearLayout) main.findViewById(R.id.meirenbang_top_content);
		assertEquals(2, topics.getChildCount());
		assertEquals("保湿补水", ((TextView) topics.getChildAt(1).findViewById(R.id.item_txt)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shiyong_guanggao2_head_layout).getVisibility());

		// 滚到底：共 11 条未置顶，取第二页
		TestSupport.scrollToEnd(pullList());
		waitRows(12);

		// 别人刚发了问题，下拉刷新把它放在最前
		question("新问题");
		refresh();
		waitRows(13);
		// Row 0 stays the pinned post, so the refreshed question is at row 1. The count is 13: the
		// 12 rows loaded before plus the new one.
		assertEquals("新问题", row(1).getTitle());
	}

	@Test
	public void afterARefreshOrAPostLoadingMoreReachesEveryPostOnce() throws Exception {
		// 先下拉刷新出一条新问题，再滚到底：服务器的 12 条未置顶加置顶 1 条，各一次
		question("新问题");
		refresh();
		// Here the refresh comes before paging. 11 rows plus the new question gives 12, and the
		// second page adds only the one post still missing, 13 in all.
		waitRows(12);
		TestSupport.scrollToEnd(pullList());
		waitRows(13);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < rows(); i++) {
			ids.add(row(i).getId());
		}
		// The id set catches a post shown twice across the refreshed first page and the second
		// page. 13 distinct ids for 13 rows means each post appears exactly once.
		assertEquals(13, ids.size());

		// 发布成功回来后从第一页重新加载，滚到底再取第二页
		main.findViewById(R.id.meirenbang_tiwen_btn).performClick();
		Intent fabu = shadowOf(main).getNextStartedActivity();
		question("刚发布的问题");
		shadowOf(main).receiveResult(fabu, Activity.RESULT_OK, null);
		// The reload starts again from page one: 11 rows, with the just-posted question at row 1.
		// Paging then reaches 14, the pinned post plus the 13 unpinned ones now on the server.
		TestSupport.waitFor(() -> rows() == 11 && row(1).getTitle().equals("刚发布的问题"));
		TestSupport.scrollToEnd(pullList());
		waitRows(14);
	}

	@Test
	public void choosingATopicShowsItsHeaderAndOnlyItsItems() throws Exception {
		LinearLayout topics = (LinearLayout) main.findViewById(R.id.meirenbang_top_content);
		// Child 1 of the topic row is the default-subscribed topic. Choosing it filters the list
		// to that topic's 4 items, shows the topic header with its counts and hides the ad layout.
		topics.getChildAt(1).performClick();
		waitRows(4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.meirenbang_header_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shiyong_guanggao_layout).getVisibility());
		assertEquals("320人关注", ((TextView) main.findViewById(R.id.meirenbang_header_ren_txt)).getText().toString());
		assertEquals("4条内容", ((TextView) main.findViewById(R.id.meirenbang_header_tiao_txt)).getText().toString());
		assertEquals(View.VISIBLE, topics.getChildAt(1).findViewById(R.id.select_img).getVisibility());

		// 换到别的标签再回来：界面按留下的数据重建，话题头部仍在
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		tabs.setCurrentTab(1);
		// The tab switch re-attaches the fragment. Committing here makes sure its rebuilt views
		// exist before they are read.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("保湿补水", ((TextView) main.findViewById(R.id.meirenbang_header_type)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.meirenbang_header_layout).getVisibility());
	}

	@Test
	public void opensQuestionsPostsWebPagesTopicsAndPosting() throws Exception {
		// Positions given to performItemClick include header views, so data row n sits at headers
		// + n. Position 0 is the ad header: if it had started a screen, the next
		// getNextStartedActivity would return that intent instead of the post.
		int headers = list.getHeaderViewsCount();
		// 点广告区：它是列表头，不是条目
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// 第 0 行是置顶的心得 101，第 2 行是问题 111
		list.performItemClick(null, headers, list.getItemIdAtPosition(headers));
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(XindeActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("101", post.getStringExtra("xindeId"));
		list.performItemClick(null, headers + 2, list.getItemIdAtPosition(headers + 2));
		// A question row opens its screen with a wentiId extra, while the pinned post above used
		// xindeId.
		assertEquals("111", shadowOf(main).getNextStartedActivity().getStringExtra("wentiId"));

		main.findViewById(R.id.shiyong_guanggao2_head_layout).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.trialshop.example/appweb/1.1/q_and_a", web.getStringExtra("url"));

		main.findViewById(R.id.meirenbang_huati_btn).performClick();
		assertEquals(HuatizuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 发布成功回来后从头重新加载
		main.findViewById(R.id.meirenbang_tiwen_btn).performClick();
		Intent fabu = shadowOf(main).getNextStartedActivity();
		assertEquals(FabuActivity.class.getName(), fabu.getComponent().getClassName());
		question("刚发布的问题");
		shadowOf(main).receiveResult(fabu, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> rows() == 11 && row(1).getTitle().equals("刚发布的问题"));
	}
}
