/*
 * Exercises the order detail screen, fed an OrderDetailModel fetched from the server, and the
 * payment result screen, which works from intent extras alone. The detail test fetches the model
 * through JsonUtil first, then passes it as order_detail_info with from set to pay_result. The
 * ApiServer is started and stopped around every test.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmezo.model.OrderDetailModel;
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

/** 旧版订单详情页（由 PayResultActivity、UserActivity 以 order_detail_info 打开）与支付结果页 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPostOrderShowsItsGoodsAndDeliveryAddress() throws Exception {
		WodeTestHelper.xiaomei(context);
		// The order is fetched with the member id and token stored by the login helper above, so
		// it must be called before this line.
		OrderDetailModel model = new JsonUtil(context).getOrderDetail(1, 1004, SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context), "");
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_detail_info", model).putExtra("from", "pay_result")).setup().get();
		assertEquals("1004", text(activity, R.id.priceTxt));
		assertEquals("待付款", text(activity, R.id.orderStateTxt));
		assertEquals("王小美", text(activity, R.id.apply_check_store_name));
		assertEquals("朝阳路88号院3号楼", text(activity, R.id.apply_check_address));
		// For this order, still awaiting payment, the logistics panel stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.wlinfoPanel).getVisibility());

		// With from set to pay_result, the back action opens MainActivity and also finishes the
		// detail screen.
		activity.onNaviLeftClcik(null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePayResultShowsSuccessOrFailure() {
		Intent ok = new Intent().putExtra("product_name", "焕亮面膜").putExtra("order_code", "1004");
		PayResultActivity paid = Robolectric.buildActivity(PayResultActivity.class, ok).setup().get();
		assertEquals("支付成功", text(paid, R.id.navi_title));
		assertEquals("焕亮面膜", text(paid, R.id.product_name));

		PayResultActivity failed = Robolectric.buildActivity(PayResultActivity.class,
				new Intent(ok).putExtra("pay_result", false)).setup().get();
		assertEquals("支付失败", text(failed, R.id.navi_title));
		// On the failure screen the share button closes it.
		failed.findViewById(R.id.pay_fenxiang_btn).performClick();
		assertTrue(failed.isFinishing());
	}
}
