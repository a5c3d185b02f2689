/*
 * Exercises the paid-order check page: open builds the order detail from the server, the same way
 * the trial list does, and starts the page with it as the "model" extra. Hops to other screens
 * (coupon picker, address form, payment) are simulated by taking the intent the page started,
 * building that activity, driving it, and passing its result code and intent back through
 * receiveResult. One test applies a coupon and follows the order to the payment page. The other
 * starts with a member who has no address, adds one, and then places the order.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.shiyong.ApplyFufeiOrderDetailModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FufeiHeduiActivityTest {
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

	/**
	 * Reads a TextView's current text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 体验列表取得付费核对信息后打开本页(同ShiyongFragment) */
	private FufeiHeduiActivity open(UserModel user, String goodsID) {
		ApplyFufeiOrderDetailModel detail = new JsonUtil(context).getApplyFufeiOrderDetailModel(goodsID, user.getMemberID(), user.getToken(), "");
		Intent intent = new Intent(context, FufeiHeduiActivity.class).putExtra("model", detail);
		// setup runs create, start and resume, so the page is fully shown when returned.
		return Robolectric.buildActivity(FufeiHeduiActivity.class, intent).setup().get();
	}

	@Test
	public void payingWithACouponOrdersAtTheReducedPriceAndOpensThePayment() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(context);
		// Uses goods 17 for the coupon test.
		FufeiHeduiActivity a = open(user, "17");
		assertEquals("王小美", text(a, R.id.hedui_xingming_txt));
		assertEquals("北京市朝阳区", text(a, R.id.hedui_diqu_txt));

		// 在优惠券页用第一张(5元)
		a.findViewById(R.id.hedui_youhuiquan_layout).performClick();
		// getNextStartedActivity removes the intent from the queue, so it is read once and kept
		// for the receiveResult call.
		Intent pick = shadowOf(a).getNextStartedActivity();
		YouhuiquanActivity coupons = Robolectric.buildActivity(YouhuiquanActivity.class, pick).setup().get();
		ListView list = WodeTestHelper.list(coupons, R.id.yohuiquan_list);
		// The coupon list loads asynchronously, so the test waits for its 3 data rows.
		TestSupport.waitFor(() -> WodeTestHelper.rows(list) == 3);
		// Position getHeaderViewsCount skips any header views, so this is the first coupon row;
		// its button picks that coupon.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.youhuiquan_child_btn).performClick();
		// Feeds the picker's result back as if the system delivered it to onActivityResult.
		shadowOf(a).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("-5元", text(a, R.id.hedui_youhuiquan_txt));
		// The amount to pay is the total less the 5 yuan coupon, shown with one decimal as 34.0.
		assertEquals("34.0元", text(a, R.id.hedui_shifue_txt));

		a.findViewById(R.id.hedui_zhifu_btn).performClick();
		// Paying first asks for confirmation; the positive button places the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The order is placed asynchronously, so the test waits until the page starts the next
		// activity.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(FukuanActivity.class.getName(), pay.getComponent().getClassName());
		String orderID = pay.getStringExtra("orderIDs");
		// Confirming the order on the server also returns 34.0 (within 0.001), so the discount was
		// stored with the order and is not only shown on screen.
		assertEquals(34.0, new JsonUtil(context).confirmOrder(orderID, user.getMemberID(), user.getToken()).getLastFee(), 0.001);

		// 付款页未付款返回2001：本页关闭并交给上一页
		shadowOf(a).receiveResult(pay, 2001, null);
		// On result 2001 the page finishes and passes the same code on to its caller.
		assertTrue(a.isFinishing());
		assertEquals(2001, shadowOf(a).getResultCode());
	}

	@Test
	public void withoutAnAddressTheOrderWaitsForOneAddedOnTheAddressPage() throws Exception {
		// This account has no saved address, which is the state under test.
		UserModel user = WodeTestHelper.login(context, "xiaobai@trialshop.example", "xiaobai1");
		FufeiHeduiActivity a = open(user, "14");
		// With no address, the address button shows the add-address label.
		assertEquals(context.getString(R.string.tianjiashouhuodizhi), text(a, R.id.hedui_dizhi_btn_txt));
		a.findViewById(R.id.hedui_xiadan_btn).performClick();
		// Placing the order without an address only shows a prompt titled with the
		// complete-your-info string; nothing is ordered.
		assertEquals(context.getString(R.string.qingwanshanshouhuoxinxi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// 在新增地址页填写并保存
		a.findViewById(R.id.hedui_dizhi_btn).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		AddressAddActivity page = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
		type(page, R.id.address_add_xingming_txt, "赵白");
		type(page, R.id.address_add_shouji_txt, "13700137000");
		type(page, R.id.address_add_youbian_txt, "200030");
		type(page, R.id.address_add_xiangzhi_txt, "虹桥路1号");
		page.findViewById(R.id.address_add_diqu_layout).performClick();
		// The region picker opens three dialogs in turn, one each for province, city and district,
		// and each click opens the next. Items are found by name, so their order in a dialog does
		// not matter; a missing name gives index -1.
		for (String name : new String[] { "上海市", "上海市", "徐汇区" }) {
			ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			d.clickOnItem(Arrays.asList(d.getItems()).indexOf(name));
		}
		page.findViewById(R.id.address_add_submit_btn).performClick();
		// Saving is asynchronous; the form finishes only after the save completes.
		TestSupport.waitFor(page::isFinishing);
		shadowOf(a).receiveResult(add, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// Province 上海市, city 上海市 and district 徐汇区 show as 上海市徐汇区, with the repeated name shown
		// once.
		assertEquals("上海市徐汇区", text(a, R.id.hedui_diqu_txt));

		a.findViewById(R.id.hedui_xiadan_btn).performClick();
		// Takes the dialog that appears once the order request has finished.
		AlertDialog done = WodeTestHelper.dialogAfterProgress();
		assertEquals(context.getString(R.string.xiadanchenggong), shadowOf(done).getTitle().toString());
		// The member's order list read back from the server holds exactly one entry, the order
		// just placed.
		assertEquals(1, new JsonUtil(context).getUserPostOrders(user.getMemberID(), 1, user.getToken(), 1, 10).getItems().size());
	}
}
