/*
 * Tests YouhuiquanShibiemaActivity, where a member types a coupon code to claim it, against the
 * local ApiServer after WodeTestHelper.xiaomei. submit(code) fills the edit box, taps submit and
 * returns the dialog shown after the progress step. A free code ends with RESULT_OK and the coupon
 * on the member's list on the server. An empty box is stopped by a toast before any request, and a
 * code already taken gives a dialog whose button opens FankuiActivity while this screen stays
 * open.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evmezo.model.shiyong.CouponModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouhuiquanShibiemaActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();
	private YouhuiquanShibiemaActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(context);
		activity = Robolectric.setupActivity(YouhuiquanShibiemaActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AlertDialog submit(String code) throws Exception {
		((EditText) activity.findViewById(R.id.youhuiquan_shibiema_edit)).setText(code);
		activity.findViewById(R.id.youhuiquan_shibiema_submit_btn).performClick();
		return WodeTestHelper.dialogAfterProgress();
	}

	@Test
	public void aFreeCodeBecomesTheMembersCoupon() throws Exception {
		AlertDialog ok = submit("NEW10");
		assertEquals("兑换成功", shadowOf(ok).getTitle().toString());
		WodeTestHelper.click(ok, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<CouponModel> mine = new JsonUtil(context).getUserCoupon(SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context)).getItems();
		// The new coupon is the last item getUserCoupon returns, so it was appended after the
		// coupons the member already had.
		assertEquals("NEW10", mine.get(mine.size() - 1).getCode());
	}

	@Test
	public void anEmptyOrTakenCodeIsRefused() throws Exception {
		activity.findViewById(R.id.youhuiquan_shibiema_submit_btn).performClick();
		assertEquals("请输入识别码", ShadowToast.getTextOfLatestToast());

		// YH5A01 is already one of the member's coupons (row 0 in the coupon-list test), so the
		// server refuses it.
		AlertDialog error = submit("YH5A01");
		assertEquals("您的识别码无效", shadowOf(error).getTitle().toString());
		WodeTestHelper.click(error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(FankuiActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());
	}
}
