/*
 * Exercises DuiHuanMaActivity, which turns a scanned store code into a cash code, against an
 * ApiServer and the logged-in member. open() passes orderID and the scanned cashCode, as the
 * scanner or MainActivity would. The tests check four cases: a fresh code is shown and saved in
 * SPUtils with a flag; reopening soon after shows the same live code; a stored used code shows
 * greyed with the expired label; and sharing, a wrong store, or no order closes the page.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmezo.model.UserModel;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuiHuanMaActivityTest {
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

	/** 扫描门店二维码后(或MainActivity再次)打开本页 */
	private DuiHuanMaActivity open(String orderID, String cashCode) throws Exception {
		Intent intent = new Intent(context, DuiHuanMaActivity.class).putExtra("orderID", orderID).putExtra("cashCode", cashCode);
		return Robolectric.buildActivity(DuiHuanMaActivity.class, intent).setup().get();
	}

	private static TextView code(Activity a) {
		return (TextView) a.findViewById(R.id.duihuanma_txt);
	}

	@Test
	public void theStoreCodeGivesTheCashCodeAndSharingItRecordsTheShare() throws Exception {
		DuiHuanMaActivity a = open("1001", "SHOP-2");
		// The submit button turns visible only once the server has answered, so it marks the page
		// as loaded.
		TestSupport.waitFor(() -> a.findViewById(R.id.duihuanma_submit_btn).getVisibility() == View.VISIBLE);
		// A valid code is eight digits, drawn in the pink colour.
		assertTrue(code(a).getText().toString().matches("\\d{8}"));
		assertEquals(Color.parseColor("#fb4470"), code(a).getCurrentTextColor());
		assertEquals("水润保湿精华 30ml", ((TextView) a.findViewById(R.id.duihuanma_child_bottom_txt)).getText().toString());
		assertTrue(SPUtils.getToDuihuanma(context));
		// The shown code is saved so a later opening can show it again.
		assertEquals(code(a).getText().toString(), SPUtils.getDuihuanma(context));

		// 5分钟内MainActivity再次打开本页：兑换码仍有效
		DuiHuanMaActivity again = open("1001", "SHOP-2");
		TestSupport.waitFor(() -> again.findViewById(R.id.duihuanma_submit_btn).getVisibility() == View.VISIBLE);
		assertEquals(code(a).getText().toString(), code(again).getText().toString());
		assertEquals(Color.parseColor("#fb4470"), code(again).getCurrentTextColor());

		// 分享到微信朋友圈：分享记录交给服务器(+10集点)，本页以2000关闭
		a.findViewById(R.id.duihuanma_submit_btn).performClick();
		// Item 1 of the share dialog is the share named in the note above; it is reported to the
		// server before the page closes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(a::isFinishing);
		assertEquals(2000, shadowOf(a).getResultCode());
		assertFalse(SPUtils.getToDuihuanma(context));
		// 130 is the member's point total after the 10 added for the share.
		assertEquals(130, new JsonUtil(context).getwode(user.getMemberID(), user.getToken()).getPoints());
	}

	@Test
	public void reopenedAfterUseTheSavedCodeShowsAsExpired() throws Exception {
		// 上次显示的兑换码已存下；MainActivity以它再次打开本页
		SPUtils.setDuihuanma(context, "38472910", "1002");
		// The order and code are read back from SPUtils, as MainActivity would do.
		DuiHuanMaActivity a = open(SPUtils.getDuihuanmaOrderId(context), SPUtils.getDuihuanma(context));
		TestSupport.waitFor(() -> a.findViewById(R.id.duihuanma_submit_btn).getVisibility() == View.VISIBLE);
		assertEquals("38472910", code(a).getText().toString());
		// The grey colour and the visible expired label mark the saved code as used.
		assertEquals(Color.parseColor("#dddddd"), code(a).getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.duihuanma_txt_shixiao).getVisibility());
	}

	@Test
	public void aWrongStoreCodeOrNoOrderClosesThePage() throws Exception {
		// 该门店不提供此试用
		DuiHuanMaActivity a = open("1001", "SHOP-4");
		// The store does not offer this trial, so the server refuses and the page closes with a
		// toast.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());

		DuiHuanMaActivity none = open("", "");
		// With empty ids the page closes during setup with no wait, and the flag is left unset.
		assertTrue(none.isFinishing());
		assertFalse(SPUtils.getToDuihuanma(context));
	}
}
