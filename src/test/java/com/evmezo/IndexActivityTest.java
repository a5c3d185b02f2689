package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.GoodsModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;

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
		final ListView list = ((com.evmezo.view.PullDownListView) activity.findViewById(R.id.index_list)).mListView;
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("北京", ((TextView) activity.findViewById(R.id.index_title_city_btn)).getText().toString());
		GoodsModel.Model first = (GoodsModel.Model) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(InfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getGoodsID(), detail.getIntExtra("goodsID", -1));

		activity.findViewById(R.id.index_type_open_btn).performClick();
		final ListView types = (ListView) activity.findViewById(R.id.index_type_list);
		TestSupport.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
		View row = types.getAdapter().getView(0, null, types);
		assertEquals("全部分类", ((TextView) row.findViewById(R.id.index_type_item1)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.index_type_item2)).getText().length() > 0);
	}
}
