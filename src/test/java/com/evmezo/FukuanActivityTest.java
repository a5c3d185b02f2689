/*
 * Covers the payment page, which opens with a comma-separated "orderIDs" extra, lists those
 * orders, confirms the total and pays through a web page. payOnThePage runs the whole web round
 * trip. It fetches the page's HTML from the local server, follows the chosen link by hand without
 * redirects, and passes the Location it gets back to the web view's WebViewClient, which closes
 * the web page. The result is then sent back to the payment page. waiting asks the server whether
 * an order is still in the member's order list, and the tests use that to confirm what was paid.
 * The server accepts payment only when setPaymentAccepted(true) is called; otherwise confirming
 * acts like cancelling.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FukuanActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * Logged in by setUp; its id and token are used for the direct server calls.
	 */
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

	/** 我的订单勾选订单后打开付款页 */
	private FukuanActivity open(String orderIDs) {
		Intent intent = new Intent(context, FukuanActivity.class).putExtra("orderIDs", orderIDs);
		return Robolectric.buildActivity(FukuanActivity.class, intent).setup().get();
	}

	/**
	 * Counts data rows only; footer views are left out of the adapter count.
	 */
	private static int rows(FukuanActivity a) {
		ListView list = (ListView) a.findViewById(R.id.fukuan_list);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** 点了立即付款：打开付款网页，在付款页上点链接(pay/cancel)，把服务器转到的skinpp:回调交给网页的WebViewClient */
	private void payOnThePage(FukuanActivity a, String link) throws Exception {
		// Starting the payment is asynchronous, so the helper waits before taking the web page
		// intent.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent web = shadowOf(a).getNextStartedActivity();
		FukuanWebViewActivity page = Robolectric.buildActivity(FukuanWebViewActivity.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		// The web view must load exactly the URL passed in the "wap_url" extra.
		assertEquals(web.getStringExtra("wap_url"), url);
		// The \A delimiter makes Scanner return the whole response as one token.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The pattern expects the id attribute immediately followed by href, so the link's markup
		// must keep that order.
		Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(html);
		assertTrue(m.find());
		// The href is HTML-escaped, so &amp; is turned back into & before the request.
		HttpURLConnection c = (HttpURLConnection) new URL(m.group(1).replace("&amp;", "&")).openConnection();
		// Redirects are not followed so the Location header of the first response can be read.
		c.setInstanceFollowRedirects(false);
		// getResponseCode sends the request and waits for the response headers.
		c.getResponseCode();
		// true means the client handled the callback URL itself, and that call is what finishes
		// the web page.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, c.getHeaderField("Location")));
		assertTrue(page.isFinishing());
		// Only the result code is passed back; the payment page reads no result intent.
		shadowOf(a).receiveResult(web, shadowOf(page).getResultCode(), null);
	}

	private boolean waiting(String orderID) {
		// Only the orders returned by this one call are checked; an order outside them counts as
		// not waiting.
		for (WodeDingdanModel.Model o : new JsonUtil(context).getUserPostOrders(user.getMemberID(), 1, user.getToken(), 1, 20).getItems()) {
			if (o.getOrderID().equals(orderID)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void payingTheOrdersLeftInTheListPaysJustThose() throws Exception {
		// Places an order for goods 15 so that there is a second payable order beside fixture
		// 1004.
		String placed = new JsonUtil(context).placeAnOrder(15, user.getMemberID(), "", 1, user.getToken(), "", "").getOrderID();
		FukuanActivity a = open("1004," + placed);
		// Two IDs give two rows once the list has loaded.
		TestSupport.waitFor(() -> rows(a) == 2);
		// Both orders come to 34.9. After 1004 is removed the rest is 15.0, so 1004 accounts for
		// 34.9 − 15.0 = 19.9.
		assertEquals("￥34.9元", text(a, R.id.fukuan_shifuzonge_txt));

		// 移出第一笔(1004)，剩下的重新确认金额
		ListView list = (ListView) a.findViewById(R.id.fukuan_list);
		// Row 0 is 1004, following the order of the IDs in the extra.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fukuan_child_del_btn).performClick();
		TestSupport.waitFor(() -> rows(a) == 1);
		assertEquals("￥15.0元", text(a, R.id.fukuan_shifuzonge_txt));

		// Without this call the server would treat the payment like a cancel, as the next test
		// shows.
		server.setPaymentAccepted(true);
		a.findViewById(R.id.fukuan_submit_btn).performClick();
		payOnThePage(a, "pay");
		assertEquals(context.getString(R.string.zhifuchenggong), text(a, R.id.fukuan_result_txt));
		// The result shows only the order that was actually paid.
		assertEquals("订单号：" + placed, text(a, R.id.fukuan_result_dingdanhao_txt));
		assertTrue(waiting("1004"));
		// The paid order has left the list, while the removed 1004 is still waiting.
		assertTrue(!waiting(placed));

		// 查看我的订单：2001
		a.findViewById(R.id.fukuan_result_btn).performClick();
		// The result button closes the page and reports 2001 to the caller.
		assertTrue(a.isFinishing());
		assertEquals(2001, shadowOf(a).getResultCode());
	}

	@Test
	public void aPaymentNotAcceptedCanBeTriedAgainAndLeavingUnpaidReturns2001() throws Exception {
		FukuanActivity a = open("1004");
		TestSupport.waitFor(() -> rows(a) == 1);
		ListView list = (ListView) a.findViewById(R.id.fukuan_list);
		// 只剩一笔时不能移出
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.fukuan_child_del_btn).getVisibility());

		// 付款服务商的替身默认不收款：确认支付与取消一样，订单仍待付款
		a.findViewById(R.id.fukuan_submit_btn).performClick();
		// Even with the "pay" link, the server's default refusal makes the payment fail.
		payOnThePage(a, "pay");
		assertEquals(context.getString(R.string.zhifushibai), text(a, R.id.fukuan_result_txt));
		// The order is unchanged and can be paid later.
		assertTrue(waiting("1004"));

		// 重新支付再打开付款网页；不付款返回：2001
		a.findViewById(R.id.fukuan_result_btn).performClick();
		// Retrying starts the web page again asynchronously.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(FukuanWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Leaving without paying still reports 2001.
		a.onBackPressed();
		assertEquals(2001, shadowOf(a).getResultCode());
	}

	@Test
	public void anOrderThatIsNotWaitingForPaymentCannotBePaid() throws Exception {
		FukuanActivity a = open("1005");
		// Order 1005 is rejected when loading; the test waits for the toast because the check is
		// asynchronous.
		TestSupport.waitFor(() -> "订单不存在或已付款".equals(ShadowToast.getTextOfLatestToast()));
		// With no payable order the bottom buttons are hidden, so nothing can be submitted.
		assertEquals(View.GONE, a.findViewById(R.id.fukuan_bottom_btn_layout).getVisibility());
	}
}
