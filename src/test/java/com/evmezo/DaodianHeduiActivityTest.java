/*
 * Covers DaodianHeduiActivity, the identity check shown before applying for a trial, against an
 * ApiServer and the member logged in by WodeTestHelper.xiaomei. open() fetches the
 * ApplyOrderDetail the way the trial list does and passes it as the model extra. The last test
 * passes only a goodsID and lets the activity fetch the detail itself. The tests walk through a
 * store switch made in a real StoreActivity, a submit that opens ShiYongQuanActivity, the result
 * code 2002 being passed up, and both the local and server-side refusals of a submit.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DaodianHeduiActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private UserModel user;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		user = WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 体验列表取得核对信息后打开本页(同ShiyongFragment) */
	private DaodianHeduiActivity open(String goodsID, String eventCode) {
		// The detail's shopID is the store the page starts with; the first test reads it back from
		// the intent.
		ApplyOrderDetail detail = new JsonUtil(context).getApplyOrderDetail(goodsID, user.getMemberID(), user.getToken(), null, 1);
		Intent intent = new Intent(context, DaodianHeduiActivity.class).putExtra("model", detail).putExtra("eventCode", eventCode);
		return Robolectric.buildActivity(DaodianHeduiActivity.class, intent).setup().get();
	}

	@Test
	public void applyingAtAnotherStoreOpensTheVoucherForThatStore() throws Exception {
		DaodianHeduiActivity a = open("3", null);
		assertEquals("王小美", text(a, R.id.hedui_detail_xingming_edit));
		int nearest = ((ApplyOrderDetail) a.getIntent().getSerializableExtra("model")).getShopID();

		// 在选分店页选另一家店
		a.findViewById(R.id.hedui_store_btn).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), pick.getComponent().getClassName());
		StoreActivity stores = Robolectric.buildActivity(StoreActivity.class, pick).setup().get();
		ListView list = WodeTestHelper.list(stores, R.id.store_list);
		TestSupport.waitFor(() -> WodeTestHelper.rows(list) > 1);
		// The list may put the current store first, so row 1 is taken in that case to make sure a
		// different store is chosen.
		int i = ((StoreModel) WodeTestHelper.row(list, 0)).getShopId() == nearest ? 1 : 0;
		StoreModel other = (StoreModel) WodeTestHelper.row(list, i);
		// Header views come before data rows in the adapter, so the row is fetched at headers + i
		// before its radio button is clicked.
		list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.store_child_redio_btn).performClick();
		// The picker's own result code and intent are forwarded, so this depends on what
		// StoreActivity set when the radio button was clicked.
		shadowOf(a).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
		assertEquals(other.getName(), text(a, R.id.hedui_dianpu_name));

		a.findViewById(R.id.hedui_submit_btn).performClick();
		// Submit waits on the server, so the test polls until an activity has been started.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent voucher = shadowOf(a).getNextStartedActivity();
		assertEquals(ShiYongQuanActivity.class.getName(), voucher.getComponent().getClassName());
		ShiYongQuanModel card = (ShiYongQuanModel) voucher.getSerializableExtra("cardinfomodel");
		assertEquals(other.getShopId(), card.getShopID());
		assertEquals(other.getName(), card.getShopName());

		// 使用券页返回2002：本页也关闭并交给上一页
		shadowOf(a).receiveResult(voucher, 2002, null);
		assertTrue(a.isFinishing());
		assertEquals(2002, shadowOf(a).getResultCode());
	}

	@Test
	public void incompleteIdentityIsAskedForAndAServerRefusalIsShown() throws Exception {
		DaodianHeduiActivity a = open("28", "");
		((EditText) a.findViewById(R.id.hedui_detail_shouji_edit)).setText("1380013");
		// A seven-digit phone number fails the local check, so a dialog asks for the missing
		// identity details.
		a.findViewById(R.id.hedui_submit_btn).performClick();
		assertEquals("请完善身份信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// 特权商品没有特权码：服务器拒绝，提示其消息
		((EditText) a.findViewById(R.id.hedui_detail_shouji_edit)).setText("13800138000");
		// With a valid phone the local check passes, but for goods 28 with an empty eventCode the
		// server refuses, and its message is shown as a toast.
		a.findViewById(R.id.hedui_submit_btn).performClick();
		TestSupport.waitFor(() -> "特权码无效".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal no next activity was started, so none is recorded.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void openedWithOnlyAGoodsIdItLoadsTheDetailItself() throws Exception {
		// 推送(MainActivity po=1)只带goodsID
		Intent intent = new Intent(context, DaodianHeduiActivity.class).putExtra("goodsID", 5);
		DaodianHeduiActivity a = Robolectric.buildActivity(DaodianHeduiActivity.class, intent).setup().get();
		// The view is null-checked as well, because the page fills its layout only after it has
		// loaded the detail.
		TestSupport.waitFor(() -> a.findViewById(R.id.hedui_dianpu_name) != null && text(a, R.id.hedui_dianpu_name).length() > 0);
		assertEquals("13800138000", text(a, R.id.hedui_detail_shouji_edit));
		// The original price is shown with a ￥ sign in front of the server's value.
		assertEquals("￥59", text(a, R.id.hedui_child_bottom_yuanjia));
	}
}
