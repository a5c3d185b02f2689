/*
 * Covers the exchange-code page. It opens with order 1001 and a scanned shop code in the
 * "cashCode" extra, asks the server for the code and shows it together with the goods and shop.
 * The member is logged in by setUp for every test. A missing or empty order id closes the page at
 * once and records false under "togetit" in the GETIT_KEY preferences. A shop without the goods
 * makes the request fail and close the page.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmezo.model.shiyong.ShiYongQuanModel;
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
import org.robolectric.shadows.ShadowToast;

/** 旧版兑换码页：扫了门店二维码后取兑换码，试用券即已使用 */
@RunWith(RobolectricTestRunner.class)
public class GetitActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private GetitActivity open(String twocode) {
		// twocode goes into the "cashCode" extra; the order is always 1001.
		return Robolectric.buildActivity(GetitActivity.class,
				new Intent().putExtra("orderID", "1001").putExtra("cashCode", twocode)).setup().get();
	}

	@Test
	public void theCashCodeOfTheScannedShopIsShown() throws Exception {
		final GetitActivity activity = open("SHOP-2");
		final View share = activity.findViewById(R.id.getit_bottom_btn);
		// The bottom share button appears only after the code has loaded, so its visibility marks
		// the end of the load.
		TestSupport.waitFor(() -> share.getVisibility() == View.VISIBLE);
		String code = ((TextView) activity.findViewById(R.id.getit_duihuanma)).getText().toString();
		// The code shown is 8 characters long.
		assertEquals(8, code.length());
		assertEquals("水润保湿精华 30ml", ((TextView) activity.findViewById(R.id.getit_bottom_txt1)).getText().toString());
		// The shop line starts with the shop name in brackets; only the prefix is checked.
		assertTrue(((TextView) activity.findViewById(R.id.getit_bottom_txt2)).getText().toString().startsWith("[清妍西单店-"));
		ShiYongQuanModel order = new JsonUtil(context).getOrderDetail("1001", SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context));
		// The server stored the same code on the order, so showing it means the coupon was used.
		assertEquals(code, order.getCashCode());
	}

	@Test
	public void aPageWithAnEmptyOrNoOrderClosesAtOnce() {
		// Covers both an empty order id and no extra at all.
		for (Intent intent : new Intent[] { new Intent().putExtra("orderID", ""), new Intent() }) {
			GetitActivity activity = Robolectric.buildActivity(GetitActivity.class, intent).setup().get();
			assertTrue(activity.isFinishing());
			// getBoolean defaults to true here, so false proves the page wrote the flag itself.
			assertFalse(context.getSharedPreferences("GETIT_KEY", 0).getBoolean("togetit", true));
		}
	}

	@Test
	public void aCodeOfAShopWithoutTheGoodsClosesThePage() throws Exception {
		final GetitActivity activity = open("SHOP-3");
		// The failure also comes back asynchronously, so the test waits for the page to finish.
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
	}
}
