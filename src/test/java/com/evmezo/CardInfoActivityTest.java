/*
 * Drives CardInfoActivity the way UserActivity opens it, against an ApiServer started before each
 * test. setUp logs the member in through WodeTestHelper.xiaomei, fetches order 1001 through
 * JsonUtil, and passes its order, goods, shop and shop-name fields as extras. The tests cover the
 * store picker round trip (the StoreActivity result goes to the server, then the name label
 * updates or a toast appears) and the use button that leads to CaptureActivity. CacheModel.user is
 * static, so it is cleared in both setUp and tearDown to keep one test's login from reaching the
 * next.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.OrderDetailModel;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 旧版试用券页：换门店、提交使用后去扫门店二维码 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private CardInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// The static cache outlives each activity, so clearing it makes every test start from the
		// login on the next line.
		CacheModel.user = null;
		WodeTestHelper.xiaomei(context);
		// UserActivity 打开本页时放的 extras
		OrderDetailModel m = new JsonUtil(context).getOrderDetail(0, 1001, SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context), "");
		// The fetched order sets the starting store, which the first assertion in each test relies
		// on.
		activity = Robolectric.buildActivity(CardInfoActivity.class, new Intent().putExtra("orderID", m.getOrderID())
				.putExtra("goodsID", m.getGoodsID()).putExtra("shopID", m.getShopID()).putExtra("shopName", m.getShopName())
				.putExtra("userActivity", false)).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	@Test
	public void theVoucherMovesToTheStoreChosenInTheStoreList() throws Exception {
		assertEquals("清妍朝阳大悦城店", ((TextView) activity.findViewById(R.id.card_info_store_name)).getText().toString());
		activity.findViewById(R.id.card_info_update_address_btn).performClick();
		// The recorded launch is popped here, and the same intent is handed back to receiveResult
		// so the result matches the request.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(StoreActivity.class.getName(), pick.getComponent().getClassName());
		// Row 1 of the first page of stores is the new store; the check below expects shop id 2
		// for it on the server.
		StoreModel store = new JsonUtil(context).getShopList(1, 1, "", null, null).get(1);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("shopmodel", store));
		final TextView name = (TextView) activity.findViewById(R.id.card_info_store_name);
		// The store change waits on a server answer, so the label is polled instead of read right
		// after receiveResult.
		TestSupport.waitFor(() -> name.getText().toString().equals("清妍西单店"));
		// Reading the order back from the server shows the move was saved, not only displayed.
		assertEquals(2, new JsonUtil(context).getOrderDetail("1001", SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context)).getShopID());
	}

	@Test
	public void aRefusedStoreChangeKeepsTheVoucherAtItsStore() throws Exception {
		activity.findViewById(R.id.card_info_update_address_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// 花研望京店不提供这件商品，服务器不让换过去
		StoreModel store = new StoreModel();
		store.setShopId(4);
		store.setName("花研望京店");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("shopmodel", store));
		TestSupport.waitFor(() -> "店铺修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清妍朝阳大悦城店", ((TextView) activity.findViewById(R.id.card_info_store_name)).getText().toString());
		// Opening the picker again shows the shop id the activity still holds: 1, the original, so
		// the refused choice was not kept.
		activity.findViewById(R.id.card_info_update_address_btn).performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("shopId", -1));
	}

	@Test
	public void usingTheVoucherOpensTheScanner() throws Exception {
		activity.findViewById(R.id.card_info_btn1).performClick();
		// The scanner opens only after a server round trip, so the test polls with peek before
		// popping the intent.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("1001", scan.getStringExtra("orderID"));
	}
}
