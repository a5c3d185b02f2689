/*
 * Tests UserActivity's voucher and order lists against an ApiServer, clearing the static
 * CacheModel.user before and after each test. With a member logged in, the first item opens
 * CardInfoActivity. The order mode chosen through onNaviRightClick opens FukuanActivity for unpaid
 * order 1004. The second title tab opens OrderDetailActivity for order 1005. Without a login the
 * screen asks for one and finishes when the login is cancelled.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.OrderModel;
import com.evmezo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 旧版"我的"页：试用券与订单两种列表，点一项打开试用券页或付款页 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// CacheModel.user is static and outlives each activity, so it is cleared on both sides of
		// every test.
		CacheModel.user = null;
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	/**
	 * Waits for more than two adapter items, then returns the item at position 1, the one each
	 * performItemClick below targets.
	 */
	private OrderModel.Model waitForRow(final ListView list) throws Exception {
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return (OrderModel.Model) list.getItemAtPosition(1);
	}

	@Test
	public void anUnusedVoucherOpensItsCardAndAnUnpaidOrderItsPayment() throws Exception {
		WodeTestHelper.xiaomei(context);
		final UserActivity activity = Robolectric.setupActivity(UserActivity.class);
		final ListView list = WodeTestHelper.list(activity, R.id.user_list);
		OrderModel.Model voucher = waitForRow(list);
		list.performItemClick(null, 1, 0);
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(String.valueOf(voucher.getOrderID()), card.getStringExtra("orderID"));

		// The mode is chosen by passing onNaviRightClick a new Button labelled 我的订单, rather than
		// by clicking a view in the layout.
		Button mode = new Button(activity);
		mode.setText("我的订单");
		activity.onNaviRightClick(mode);
		// The voucher list already had more than two items, so the wait also requires order 1004
		// at position 1 to know the order list has replaced it.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2 && ((OrderModel.Model) list.getItemAtPosition(1)).getOrderID() == 1004);
		list.performItemClick(null, 1, 0);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(FukuanActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1004", pay.getStringExtra("orderIDs"));

		// 已经付款：已付款发货的订单，点开看订单详情
		activity.findViewById(R.id.user_fu_title_layout2).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2 && ((OrderModel.Model) list.getItemAtPosition(1)).getOrderID() == 1005);
		list.performItemClick(null, 1, 0);
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// orderID is read through getExtras().get and String.valueOf, so the check holds whether
		// the extra was put as a number or a string.
		assertEquals("1005", String.valueOf(detail.getExtras().get("orderID")));
	}

	@Test
	public void withoutALoginItAsksForOneAndClosesWhenItIsCancelled() {
		UserActivity activity = Robolectric.setupActivity(UserActivity.class);
		// Without WodeTestHelper.xiaomei, setup starts LoginActivity for a result, and a
		// RESULT_CANCELED reply finishes the screen.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(true, activity.isFinishing());
	}
}
