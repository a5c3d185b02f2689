/*
 * Checks YouhuiquanActivity's coupon list against the local ApiServer after WodeTestHelper.xiaomei
 * has run on the application context. Opened with no extra (youhuiquantype 0, the pay-check case),
 * only the usable coupon's button reacts, and it finishes the screen with that coupon as its
 * result. Opened with youhuiquantype 1, the footer opens YouhuiquanShibiemaActivity for a result,
 * and a coupon bound in the meantime appears once RESULT_OK comes back. Each test gets a fresh
 * server in setUp, which tearDown stops.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evmezo.model.shiyong.CouponModel;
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

@RunWith(RobolectricTestRunner.class)
public class YouhuiquanActivityTest {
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

	/**
	 * Builds the row view for coupon i straight from the adapter, skipping the header views, and
	 * takes its action button. The view is newly made, so its text and listeners are exactly what
	 * the adapter sets for that coupon.
	 */
	private static Button button(ListView list, int i) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return (Button) row.findViewById(R.id.youhuiquan_child_btn);
	}

	@Test
	public void choosingAUsableCouponReturnsItAndUsedOrExpiredOnesCannotBeChosen() throws Exception {
		// 付费核对页打开（youhuiquantype 0）
		YouhuiquanActivity activity = Robolectric.setupActivity(YouhuiquanActivity.class);
		final ListView list = list(activity, R.id.yohuiquan_list);
		// The list fills asynchronously, so the test waits until it holds the server's three
		// coupons before reading any row.
		TestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("已使用", button(list, 1).getText().toString());
		assertEquals("已过期", button(list, 2).getText().toString());
		// Used and expired coupons get no click listener at all, so tapping them can never return
		// them as the choice.
		assertFalse(button(list, 1).hasOnClickListeners());
		assertFalse(button(list, 2).hasOnClickListeners());

		Button use = button(list, 0);
		assertEquals("使用", use.getText().toString());
		use.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The caller reads the chosen coupon from the couponmodel extra; YH5A01 is the coupon in
		// row 0.
		CouponModel chosen = (CouponModel) shadowOf(activity).getResultIntent().getSerializableExtra("couponmodel");
		assertEquals("YH5A01", chosen.getCode());
	}

	@Test
	public void aCouponGotOnTheCodePageShowsOnReturn() throws Exception {
		Intent intent = new Intent(context, YouhuiquanActivity.class).putExtra("youhuiquantype", 1);
		YouhuiquanActivity activity = Robolectric.buildActivity(YouhuiquanActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.yohuiquan_list);
		TestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("可用", button(list, 0).getText().toString());

		activity.findViewById(R.id.youhuiquan_footer_shibiemaduihuan).performClick();
		Intent codePage = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(YouhuiquanShibiemaActivity.class.getName(), codePage.getComponent().getClassName());
		// Binds NEW20 on the server while the code page is notionally open. The reload that
		// follows RESULT_OK then finds a fourth coupon.
		new JsonUtil(context).bindCoupon(SPUtils.getUserMemId(context), SPUtils.getUserToken(context), "NEW20");
		shadowOf(activity).receiveResult(codePage, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> rows(list) == 4);
		// Index 3 is the fourth row, so the new coupon comes after the three the member already
		// held.
		assertEquals("NEW20", ((CouponModel) row(list, 3)).getCode());
	}
}
