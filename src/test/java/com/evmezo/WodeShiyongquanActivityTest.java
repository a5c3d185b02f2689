/*
 * Exercises the voucher list, voucher use, scan and confirmation screens under Robolectric, with
 * the seed member logged in and a local API server per test. openOnly waits for the asynchronously
 * loaded list to hold exactly one given voucher, clicks it, and returns the Intent the list
 * started; the test then builds that Intent into the next screen. Using a voucher calls the server
 * before the scan screen opens. Confirming a used voucher shares and comments, and the tests then
 * check the server state directly through JsonUtil.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的试用券（到店试用）：待使用的去使用（扫码），已使用的确认收货 */
@RunWith(RobolectricTestRunner.class)
public class WodeShiyongquanActivityTest {
	private ApiServer server;
	private Context context;
	private UserModel user;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		user = WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 等到列表只有这一张券，点开它，返回它打开的页面 */
	private static Intent openOnly(final WodeShiyongquanActivity activity, String orderId) throws Exception {
		final ListView list = list(activity, R.id.wode_shiyongquan_list);
		// Checking the order ID as well as the count ensures the expected tab's data arrived, not
		// just any single row.
		TestSupport.waitFor(() -> rows(list) == 1 && ((WodeShiyongquanModel.Model) row(list, 0)).getOrderID().equals(orderId));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.wode_shiyongquan_child_layout).performClick();
		// Waits until the click has started an activity; peek leaves the Intent in place for
		// getNextStartedActivity to take.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void unusedVoucherIsUsedThroughTheServerThenScanned() throws Exception {
		// selectType 1 is the unused-voucher tab, which holds only voucher 1001 in the seed.
		WodeShiyongquanActivity vouchers = start(WodeShiyongquanActivity.class, new Intent().putExtra("selectType", 1));
		Intent toUse = openOnly(vouchers, "1001");
		assertEquals(ShiYongQuanActivity.class.getName(), toUse.getComponent().getClassName());
		final ShiYongQuanActivity use = start(ShiYongQuanActivity.class, toUse);
		assertEquals("清妍朝阳大悦城店", text(use, R.id.shiyongquan_dianpu_txt));

		// Submit first reports the use to the server, and the scan screen starts only after that
		// succeeds, hence the wait.
		use.findViewById(R.id.shiyongquan_submit_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(use).peekNextStartedActivity() != null);
		Intent scan = shadowOf(use).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The voucher's order ID reaches the scan screen as the orderID extra.
		assertEquals("1001", scan.getStringExtra("orderID"));

		// 兑换码页的 2000 经扫码页转来：本页与列表都关闭
		shadowOf(use).receiveResult(scan, 2000, null);
		// Receiving 2000 from the scan screen makes this screen set 2000 as its own result for the
		// list.
		assertEquals(2000, shadowOf(use).getResultCode());
	}

	@Test
	public void voucherAlreadyUsedCannotBeUsedAgain() throws Exception {
		// Voucher 1002 is already used in the seed; its detail is fetched from the server and
		// passed directly as cardinfomodel.
		ShiYongQuanModel used = new JsonUtil(context).getOrderDetail("1002", user.getMemberID(), user.getToken());
		final ShiYongQuanActivity use = start(ShiYongQuanActivity.class, new Intent().putExtra("cardinfomodel", used));
		use.findViewById(R.id.shiyongquan_submit_btn).performClick();
		// The server refuses a second use, so the screen shows the failure toast and opens no scan
		// screen.
		TestSupport.waitFor(() -> "提交使用失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(use).getNextStartedActivity());
	}

	@Test
	public void usedVoucherIsConfirmedReceivedAndShared() throws Exception {
		// Without selectType the list opens on its default tab; yishiyong switches to used
		// vouchers, where 1002 is the only one.
		WodeShiyongquanActivity vouchers = start(WodeShiyongquanActivity.class, new Intent());
		vouchers.findViewById(R.id.wode_shiyongquan_yishiyong).performClick();
		Intent toConfirm = openOnly(vouchers, "1002");
		assertEquals(QuerenshouhuoActivity.class.getName(), toConfirm.getComponent().getClassName());
		final QuerenshouhuoActivity confirm = start(QuerenshouhuoActivity.class, toConfirm);

		confirm.findViewById(R.id.shouhuo_fenxiang).performClick();
		TestSupport.waitFor(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));
		// 120 seed points plus 10 for sharing give 130.
		assertEquals(130, new JsonUtil(context).getwode(user.getMemberID(), user.getToken()).getPoints());

		((EditText) confirm.findViewById(R.id.shouhuo_comment)).setText("面膜很服帖，第二天皮肤透亮");
		confirm.findViewById(R.id.shouhuo_submit_btn).performClick();
		TestSupport.waitFor(() -> confirm.isFinishing());
		// This confirmation screen finishes with 2002, unlike the 2001 of the order confirmation.
		assertEquals(2002, shadowOf(confirm).getResultCode());
		// 已使用页里这张券成了已收货（state 4），点开它看产品
		WodeShiyongquanModel usedTab = new JsonUtil(context).getOrderList(user.getMemberID(), 2, user.getToken(), 1, 20);
		assertEquals(4, usedTab.getItems().get(0).getState());
	}
}
