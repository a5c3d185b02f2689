/*
 * Drives the order list, order detail, delivery track and receipt confirmation screens under
 * Robolectric against a local API server, with the seed member logged in before every test. Each
 * test starts a screen with a selectType extra, waits for the list's asynchronous load to reach a
 * known row count, and clicks rows through the adapter-built child layout. It then builds the next
 * screen from the exact Intent the previous one started. Results travel back only when a test
 * calls receiveResult, which hands a child's result code to its parent and triggers the reload
 * checked at the end.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.model.wode.WuliuxinxiModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的订单（付邮试用）：待付款勾选付款，待收货看详情、物流，确认收货 */
@RunWith(RobolectricTestRunner.class)
public class WodeDingdanActivityTest {
	/**
	 * Started before and stopped after every test, so no server outlives its test; the direct
	 * JsonUtil calls in the tests also go to it.
	 */
	private ApiServer server;
	private Context context;
	private UserModel user;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		// Logging in stores memberID and token in the preferences the screens read, and the
		// returned user supplies the same values to direct JsonUtil calls.
		user = WodeTestHelper.xiaomei(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its first load request
		// is already issued on return; the data still arrives asynchronously, hence the waitFor
		// calls after it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the message of the most recently shown AlertDialog, so it relies on the click
	 * showing a new dialog at once.
	 */
	private static CharSequence alertAfterSubmit(Activity a) {
		a.findViewById(R.id.wode_dingdan_submit_btn).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void paysUpToFiveTickedOrders() throws Exception {
		// 种子里一笔待付款，再下五笔
		for (int goods = 15; goods < 20; goods++) {
			// Each order is placed synchronously on the test thread and must succeed, or the list
			// would never reach six rows.
			assertTrue(new JsonUtil(context).placeAnOrder(goods, user.getMemberID(), "", 1, user.getToken(), "", "").isResult());
		}
		WodeDingdanActivity activity = start(WodeDingdanActivity.class, new Intent().putExtra("selectType", 1));
		final ListView list = list(activity, R.id.wode_dingdan_list);
		TestSupport.waitFor(() -> rows(list) == 6);
		// With nothing ticked, submit must show the choose-orders prompt instead of starting
		// payment.
		assertEquals(context.getString(R.string.qinggouxuanxuyaozhifudedingdan), alertAfterSubmit(activity));

		// 点行即勾选（行的点击转给勾选框）
		for (int i = 0; i < 6; i++) {
			// getView builds a fresh row view for each position past the headers; clicking its
			// child layout toggles that row's tick, so all six end up ticked.
			list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.wode_dingdan_child_layout).performClick();
		}
		// Six ticks exceed the limit of five, so submit shows the limit message and starts
		// nothing.
		assertEquals(context.getString(R.string.zuiduozhinenggouxuanwugedingdan), alertAfterSubmit(activity));

		// A second click on the sixth row unticks it, leaving rows 0 to 4, exactly the allowed
		// five.
		list.getAdapter().getView(list.getHeaderViewsCount() + 5, null, list).findViewById(R.id.wode_dingdan_child_layout).performClick();
		activity.findViewById(R.id.wode_dingdan_submit_btn).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(FukuanActivity.class.getName(), pay.getComponent().getClassName());
		// Builds the expected IDs in list order, comma-joined with no trailing comma, e.g. five
		// rows give "a,b,c,d,e".
		String ids = "";
		for (int i = 0; i < 5; i++) {
			ids += (i > 0 ? "," : "") + ((WodeDingdanModel.Model) row(list, i)).getOrderID();
		}
		assertEquals(ids, pay.getStringExtra("orderIDs"));
		// Order 1004 is expected outside the first five rows, so it is not among the IDs sent to
		// payment.
		assertFalse(ids.contains("1004"));
	}

	@Test
	public void shippedOrderShowsItsDetailAndItsDeliveryTrack() throws Exception {
		// selectType 4 is the awaiting-receipt list, where the seed holds the single order 1005.
		WodeDingdanActivity orders = start(WodeDingdanActivity.class, new Intent().putExtra("selectType", 4));
		final ListView list = list(orders, R.id.wode_dingdan_list);
		TestSupport.waitFor(() -> rows(list) == 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.wode_dingdan_child_layout).performClick();
		// Building the detail screen from the started Intent carries over the extras it loads the
		// order from.
		final DingdanDetailActivity detail = start(DingdanDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		// Waits on the order number because the detail fields are filled only after the
		// asynchronous request returns.
		TestSupport.waitFor(() -> text(detail, R.id.dingdan_detail_dingdanbianhao).equals("1005"));
		assertEquals("已经发货，待收货", text(detail, R.id.dingdan_detail_dingdanzhuangtai));
		assertEquals("顺丰速运", text(detail, R.id.dingdan_detail_wuliugongsi_txt));
		assertEquals("SF1000001005", text(detail, R.id.dingdan_detail_yundanbianhao_txt));
		assertEquals("王小美", text(detail, R.id.dingdan_detail_xingming_txt));

		// Tapping the waybill row opens the delivery track for that same waybill.
		detail.findViewById(R.id.dingdan_detail_yundanbianhao_layout).performClick();
		WuliuxinxiActivity wuliu = start(WuliuxinxiActivity.class, shadowOf(detail).getNextStartedActivity());
		final ListView track = (ListView) wuliu.findViewById(R.id.wuliu_list);
		// Track entries load asynchronously; three is the number seeded for this waybill.
		TestSupport.waitFor(() -> track.getAdapter().getCount() == 3);
		assertEquals("SF1000001005", text(wuliu, R.id.wuliu_yundanbianhao_txt));
		// 最新的在前
		assertEquals("已发货", ((WuliuxinxiModel.Model) track.getAdapter().getItem(0)).getContext());
		assertEquals("订单已提交", ((WuliuxinxiModel.Model) track.getAdapter().getItem(2)).getContext());
	}

	@Test
	public void confirmingReceiptNeedsTenCharactersThenMovesTheOrderToReceived() throws Exception {
		WodeDingdanActivity orders = start(WodeDingdanActivity.class, new Intent().putExtra("selectType", 4));
		final ListView list = list(orders, R.id.wode_dingdan_list);
		TestSupport.waitFor(() -> rows(list) == 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.wode_dingdan_child_layout).performClick();
		// 只有请求码不小于 0 的打开才会收到结果
		ShadowActivity.IntentForResult forResult = shadowOf(orders).getNextStartedActivityForResult();
		assertTrue(forResult.requestCode >= 0);
		// Kept so receiveResult can later be matched against this same request.
		Intent toDetail = forResult.intent;
		final DingdanDetailActivity detail = start(DingdanDetailActivity.class, toDetail);
		TestSupport.waitFor(() -> text(detail, R.id.dingdan_detail_dingdanbianhao).equals("1005"));
		detail.findViewById(R.id.dingdan_detail_submit_btn).performClick();
		// The detail screen also opens confirmation for a result; its Intent is kept for the same
		// reason.
		Intent toConfirm = shadowOf(detail).getNextStartedActivityForResult().intent;
		final DingdanQuerenshouhuoActivity confirm = start(DingdanQuerenshouhuoActivity.class, toConfirm);
		assertEquals("1005", text(confirm, R.id.shouhuo_child_bottom_dingdanhao_txt));

		((EditText) confirm.findViewById(R.id.shouhuo_comment)).setText("很好用");
		// Three characters fall short of the ten-character minimum, so submit only shows a toast
		// and the screen stays open.
		confirm.findViewById(R.id.shouhuo_submit_btn).performClick();
		assertEquals("请输入十个字符以上", ShadowToast.getTextOfLatestToast());

		// 分享成功后上报，得 10 积点
		confirm.findViewById(R.id.shouhuo_fenxiang).performClick();
		TestSupport.waitFor(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));
		// 130 is the seed's 120 points plus the 10 earned by sharing, read straight from the
		// server.
		assertEquals(130, new JsonUtil(context).getwode(user.getMemberID(), user.getToken()).getPoints());

		((EditText) confirm.findViewById(R.id.shouhuo_comment)).setText("质地清爽，吸收很快，会回购的");
		confirm.findViewById(R.id.shouhuo_submit_btn).performClick();
		// A long enough comment is accepted, and the screen finishes once the server call returns.
		TestSupport.waitFor(() -> confirm.isFinishing());
		assertEquals(2001, shadowOf(confirm).getResultCode());
		// Asking the server for type 5, page 1 of up to 20, lists received orders; 1005 must now
		// be first.
		WodeDingdanModel received = new JsonUtil(context).getUserPostOrders(user.getMemberID(), 5, user.getToken(), 1, 20);
		assertEquals("1005", received.getItems().get(0).getOrderID());

		// 详情页把 2001 转给订单列表，列表重新加载：待收货里没有它了
		shadowOf(detail).receiveResult(toConfirm, 2001, null);
		// Getting 2001 makes the detail screen finish, and the result it sets is what the list
		// receives next.
		assertTrue(detail.isFinishing());
		shadowOf(orders).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
		// The list reloads on that result, and the awaiting-receipt list is left empty.
		TestSupport.waitFor(() -> rows(list) == 0);
	}
}
