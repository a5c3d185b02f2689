/*
 * Tests the nearby store list and the store detail screen against an ApiServer, with Beijing (city
 * id 1) stored before every test. The list test writes the app's coordinate field directly and
 * expects goods 1's two stores, store 2 first. The detail test goes through
 * ShiyongFragmentTest.locate instead. It checks the coordinate the app then stores, the map view,
 * and the dial intent.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 附近的门店（StoreActivity）与门店详情（StoreDetailActivity） */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	private ApiServer server;
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		SPUtils.setCity(c, "北京", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheGoodsStoresNearestFirstAndReturnsTheChosenOne() throws Exception {
		((BMapApiApp) c).coordinate = "39.9110,116.3745"; // 西单
		Intent intent = new Intent(c, StoreActivity.class).putExtra("goodsId", 1).putExtra("shopId", 1);
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		final ListView list = ((PullDownListView) a.findViewById(R.id.store_list)).mListView;
		// Two rows with shop 2 first: the list is ordered by distance from the coordinate just
		// set.
		TestSupport.waitFor(() -> WodeTestHelper.rows(list) == 2);
		assertEquals(2, ((StoreModel) WodeTestHelper.row(list, 0)).getShopId());

		// Position getHeaderViewsCount is the first data row; the view is built fresh from the
		// adapter.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Clicking the row opens the detail with shopID 2. The radio button instead finishes the
		// activity with RESULT_OK and the chosen StoreModel under shopmodel.
		first.findViewById(R.id.store_child_layout).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("shopID", -1));
		first.findViewById(R.id.store_child_redio_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, ((StoreModel) shadowOf(a).getResultIntent().getSerializableExtra("shopmodel")).getShopId());
	}

	@Test
	public void theStoreDetailWaitsForTheFixAndDialsTheStore() throws Exception {
		ShiyongFragmentTest.locate(39.9245, 116.5183, "北京市");
		Intent intent = new Intent(c, StoreDetailActivity.class).putExtra("shopID", 1);
		StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
		final View root = a.getWindow().getDecorView();
		// The wait ends when the shop name from the server appears, after which the located
		// position must already be stored.
		TestSupport.waitFor(() -> ShiyongFragmentTest.text(root, R.id.store_detail_name).equals("清妍朝阳大悦城店"));
		// The located latitude and longitude end up in coordinate in the same lat,lon format set
		// by hand in the list test.
		assertEquals("39.9245,116.5183", ((BMapApiApp) c).coordinate);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bmapView).getVisibility());
		a.findViewById(R.id.store_detail_dianhua_txt).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-85551234", dial.getDataString());

		// Shop 4 has no phone: the field shows 暂无, and clicking it starts no activity.
		a = Robolectric.buildActivity(StoreDetailActivity.class, new Intent(c, StoreDetailActivity.class).putExtra("shopID", 4)).setup().get();
		final View root4 = a.getWindow().getDecorView();
		TestSupport.waitFor(() -> ShiyongFragmentTest.text(root4, R.id.store_detail_dianhua_txt).equals("暂无"));
		a.findViewById(R.id.store_detail_dianhua_txt).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
