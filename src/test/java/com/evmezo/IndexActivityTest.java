/*
 * Covers the index page, which lists the goods of the chosen city in a large-picture list or, with
 * IndexXiaoAdapter, a small-picture list. The view-type button switches between the two, each list
 * pages its own data when scrolled to the end, a category picker filters, and tapping an item
 * opens InfoActivity. CacheModel.user is static and is reset before and after each test, so a
 * login cannot leak between tests. The city is set to 北京 with id 1 before every page is built. The
 * helpers work on the wrapped adapter behind the header adapter, so positions are data positions.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.CategoryItemModel;
import com.evmezo.model.GoodsModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.IndexXiaoAdapter;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.TypeAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 旧版首页：所在城市的试用商品，分类筛选，点一项打开商品详情 */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Static state outlives the activity, so it is cleared here and in tearDown.
		CacheModel.user = null;
		SPUtils.setCity(context, "北京", 1);
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	@Test
	public void theCitysGoodsAreListedAndOneOpensItsDetail() throws Exception {
		final IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		// The actual ListView inside the pull-down wrapper.
		final ListView list = ((com.evmezo.view.PullDownListView) activity.findViewById(R.id.index_list)).mListView;
		// More than 2 entries means real data has arrived, not just the extra views.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("北京", ((TextView) activity.findViewById(R.id.index_title_city_btn)).getText().toString());
		// Position 1 is the first goods; position 0 is taken by the list's extra view.
		GoodsModel.Model first = (GoodsModel.Model) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 0);
		// The detail page is started for a result and receives the goods id.
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(InfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getGoodsID(), detail.getIntExtra("goodsID", -1));

		activity.findViewById(R.id.index_type_open_btn).performClick();
		final ListView types = (ListView) activity.findViewById(R.id.index_type_list);
		TestSupport.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
		View row = types.getAdapter().getView(0, null, types);
		// The first slot of the first category row is always 全部分类, the all-categories entry.
		assertEquals("全部分类", ((TextView) row.findViewById(R.id.index_type_item1)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.index_type_item2)).getText().length() > 0);
	}

	@Test
	public void aReusedRowShowingAnAppliedItemAppliesForNothing() throws Exception {
		// The logged-in member's applied goods show as applied in the list.
		CacheModel.user = WodeTestHelper.xiaomei(context);
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		ListView list = ((PullDownListView) activity.findViewById(R.id.index_list)).mListView;
		waitForRows(list, false, 20);
		reuseARowForAnAppliedItem(activity, list);
		activity.findViewById(R.id.index_title_viewtype_btn).performClick();
		// The same check then runs on the small-picture list.
		waitForRows(list, true, 20);
		reuseARowForAnAppliedItem(activity, list);
	}

	/** 一行先画未申请的一项，再画小美已申请的一项：点"已申请"不打开任何页面 */
	private static void reuseARowForAnAppliedItem(IndexActivity activity, ListView list) {
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int open = -1, applied = -1;
		// Keeps the last not-applied and the last applied index; both must exist, or getView gets
		// -1.
		for (int i = 0; i < a.getCount(); i++) {
			if (((GoodsModel.Model) a.getItem(i)).getState() == 0) {
				open = i;
			} else {
				applied = i;
			}
		}
		// Draws the applied item into the row first drawn for the open item, as a recycling list
		// would.
		View row = a.getView(applied, a.getView(open, null, list), list);
		row.findViewById(R.id.index_child_bottom_shenqing).performClick();
		// null means no page was started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void aShorterCategoryRowInAReusedViewLeavesItsEmptySlotsBlank() throws Exception {
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		activity.findViewById(R.id.index_type_open_btn).performClick();
		ListView types = (ListView) activity.findViewById(R.id.index_type_list);
		// Two rows of categories after loading.
		TestSupport.waitFor(() -> types.getAdapter().getCount() == 2);
		TypeAdapter a = (TypeAdapter) types.getAdapter();
		// 服务器只给三个分类时，第二行只有一项
		CategoryItemModel full = (CategoryItemModel) a.getItem(0);
		// A row with only its first slot filled, as happens when the server sends three
		// categories.
		CategoryItemModel shorter = new CategoryItemModel();
		shorter.setModel1(((CategoryItemModel) a.getItem(1)).getModel1());
		a.notifyDataSetChanged(Arrays.asList(full, shorter), null);
		// Draws the short row into the recycled full row.
		View row = a.getView(1, a.getView(0, null, types), types);
		// The empty second slot must be cleared, and the third slot must keep no tag from the full
		// row.
		assertEquals("", ((TextView) row.findViewById(R.id.index_type_item2)).getText().toString());
		assertNull(row.findViewById(R.id.index_type_item3).getTag());
	}

	/** 等当前列表是大图(false)或小图(true)且有n项 */
	private static void waitForRows(final ListView list, final boolean xiao, final int n) throws Exception {
		// True only when the header-wrapped adapter exists, holds n data rows, and is the small
		// adapter exactly when xiao is true.
		TestSupport.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && WodeTestHelper.rows(list) == n
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof IndexXiaoAdapter == xiao);
	}

	@Test
	public void eachListLoadsItsOwnNextPageWhateverTheOtherListDid() throws Exception {
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		PullDownListView pull = (PullDownListView) activity.findViewById(R.id.index_list);
		View viewType = activity.findViewById(R.id.index_title_viewtype_btn);
		waitForRows(pull.mListView, false, 20);
		viewType.performClick();
		waitForRows(pull.mListView, true, 20);
		TestSupport.scrollToEnd(pull);
		// Scrolling to the end loads the next page: 20 rows plus 2 more makes 22.
		waitForRows(pull.mListView, true, 22);
		// 回到大图再翻页，没等这页回来又换到小图：这页仍属大图
		viewType.performClick();
		// Keeps the large list's adapter, because the page it requests arrives after the switch
		// below.
		final ListAdapter da = ((HeaderViewListAdapter) pull.mListView.getAdapter()).getWrappedAdapter();
		TestSupport.scrollToEnd(pull);
		viewType.performClick();
		// The late page still lands in the large list, giving 22.
		TestSupport.waitFor(() -> da.getCount() == 22);
		// The small list keeps its own 22 rows, unchanged.
		waitForRows(pull.mListView, true, 22);
	}

	@Test
	public void aListFirstOpenedAfterAnotherLoadedMoreStartsAtItsFirstPage() throws Exception {
		// 深圳 with id 4 has no trials, so the page falls back to 北京.
		SPUtils.setCity(context, "深圳", 4);
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		PullDownListView pull = (PullDownListView) activity.findViewById(R.id.index_list);
		// 深圳还没有试用，回到北京；大图列表还是空的
		TestSupport.waitFor(() -> "北京".equals(((TextView) activity.findViewById(R.id.index_title_city_btn)).getText()
				.toString()));
		activity.findViewById(R.id.index_title_viewtype_btn).performClick();
		waitForRows(pull.mListView, true, 20);
		GoodsModel.Model first = (GoodsModel.Model) WodeTestHelper.row(pull.mListView, 0);
		TestSupport.scrollToEnd(pull);
		// Only the small list has loaded a second page.
		waitForRows(pull.mListView, true, 22);
		activity.findViewById(R.id.index_title_viewtype_btn).performClick();
		waitForRows(pull.mListView, false, 20);
		// The large list, opened for the first time, starts at its own first page, with the same
		// first goods as the small list.
		assertEquals(first.getGoodsID(), ((GoodsModel.Model) WodeTestHelper.row(pull.mListView, 0)).getGoodsID());
	}
}
