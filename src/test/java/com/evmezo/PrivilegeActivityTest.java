/*
 * Exercises PrivilegeActivity against the ApiServer, with a member logged in and the application's
 * cityID set to 1 before the screen is created. A code the server accepts starts InfoActivity for
 * a result and is saved under "code" in the PRIVILEGE_CODE_KEY preferences. An empty code is
 * refused at once, and an unknown code is refused after the server answers, with nothing started
 * or saved.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evmezo.model.CacheModel;
import com.evmezo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 旧版特权码页：服务器认可的特权码打开它解锁的商品详情并记下该码 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private PrivilegeActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.user = null;
		WodeTestHelper.xiaomei(context);
		// IndexActivity 记下的城市：北京
		((BMapApiApp) context).cityID = 1;
		activity = Robolectric.setupActivity(PrivilegeActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	private void send(String code) {
		((EditText) activity.findViewById(R.id.privilege_edit)).setText(code);
		activity.findViewById(R.id.privilege_title_send_btn).performClick();
	}

	private String savedCode() {
		// Mode 0 is MODE_PRIVATE. The result is null when no code was ever saved.
		return context.getSharedPreferences("PRIVILEGE_CODE_KEY", 0).getString("code", null);
	}

	@Test
	public void aPrivilegeCodeOpensTheGoodsItUnlocks() throws Exception {
		send("VIP2014");
		// peek leaves the recorded start in place, so the next line can still take it.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		// 专题2的会员专享精华礼盒，小美尚未申请
		assertEquals(27, info.getIntExtra("goodsID", -1));
		assertTrue(info.getBooleanExtra("shenqing", false));
		assertEquals("VIP2014", savedCode());
	}

	@Test
	public void anEmptyOrUnknownCodeIsRefused() throws Exception {
		send("");
		// The empty code is refused with a toast read right after the click, with no wait, so no
		// request is made.
		assertEquals("请输入特权码", ShadowToast.getTextOfLatestToast());

		send("VIP2015");
		TestSupport.waitFor(() -> "验证失败，请核对兑换码格式及有效性".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		assertNull(savedCode());
	}
}
