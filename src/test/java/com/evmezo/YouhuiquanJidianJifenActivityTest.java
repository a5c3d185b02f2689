/*
 * Exercises YouhuiquanJidianJifenActivity, which exchanges a member's points or scores for a
 * chosen coupon, against the local ApiServer. setUp starts the server, runs
 * WodeTestHelper.xiaomei, opens the screen and waits for its three coupon rows, so every test
 * begins with the rates loaded. Submitting goes through a progress step and then shows a result
 * dialog, which submit() returns. Balances are read back from the server through
 * JsonUtil.getExchange to show what an exchange really changed.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.shiyong.ExchangeModel;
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

@RunWith(RobolectricTestRunner.class)
public class YouhuiquanJidianJifenActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private YouhuiquanJidianJifenActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(context);
		activity = Robolectric.setupActivity(YouhuiquanJidianJifenActivity.class);
		list = list(activity, R.id.youhuiquan_jidian_list);
		TestSupport.waitFor(() -> rows(list) == 3);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server directly for the member's current balances, so the assertions see the stored
	 * outcome rather than what the screen shows.
	 */
	private ExchangeModel balances() {
		return new JsonUtil(context).getExchange(SPUtils.getUserMemId(context), SPUtils.getUserToken(context));
	}

	/**
	 * Clicks submit and returns the dialog that WodeTestHelper.dialogAfterProgress finds once the
	 * progress step is over.
	 */
	private AlertDialog submit() throws Exception {
		activity.findViewById(R.id.youhuiquan_jidian_submit_btn).performClick();
		return WodeTestHelper.dialogAfterProgress();
	}

	@Test
	public void exchangesPointsForTheChosenCoupon() throws Exception {
		assertEquals("账户余额：120", text(R.id.jidian_duihuan_yue));
		// Choosing the second coupon (header views skipped) shows its face value and its price of
		// 100 in points, the currency selected by default.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		assertEquals("10元", text(R.id.youhuiquan_jidian_youhuiquan_txt));
		assertEquals("100积点", text(R.id.youhuiquan_jidian_xiaohao_txt));

		AlertDialog ok = submit();
		assertEquals("兑换成功", shadowOf(ok).getTitle().toString());
		// The 120 held before, minus the 100 spent, leaves 20 on the server.
		assertEquals(20, balances().getUserPoints());
		WodeTestHelper.click(ok, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void tooFewScoresShowTheFailureAndChangeNothing() throws Exception {
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		// The score radio button switches the price to 1000 scores, more than the 800 the member
		// holds, so the exchange has to fail.
		activity.findViewById(R.id.jifen_duihuan_redio_btn).performClick();
		assertEquals("1000积分", text(R.id.youhuiquan_jidian_xiaohao_txt));

		AlertDialog failed = submit();
		assertEquals("兑换失败", shadowOf(failed).getTitle().toString());
		// The balance is still 800 after the failure, so nothing was deducted.
		assertEquals(800, balances().getUserScores());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void submitBeforeTheRatesLoadAsksForAChoice() throws Exception {
		// With WodeTestHelper.offline in effect, a new screen never loads its rates. No coupon is
		// therefore chosen when submit is clicked, and a toast asks for one.
		WodeTestHelper.offline();
		YouhuiquanJidianJifenActivity offline = Robolectric.setupActivity(YouhuiquanJidianJifenActivity.class);
		offline.findViewById(R.id.youhuiquan_jidian_submit_btn).performClick();
		assertEquals("请选择要兑换的优惠券", ShadowToast.getTextOfLatestToast());
	}
}
