/*
 * Checks that FankuiActivity requires a login before feedback can be sent: on start it launches
 * LoginActivity for a result, and it closes if that result is a cancel. After a real login through
 * LoginActivity, empty feedback is rejected locally. Filled-in feedback is then sent and read back
 * from the server as a private message in the member's message list, and confirming the thank-you
 * dialog closes the page.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evmezo.model.wode.XiaoxiModel;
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
public class FankuiActivityTest {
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

	@Test
	public void afterLoggingInTheFeedbackReachesTheServiceDeskAsAMessage() throws Exception {
		FankuiActivity activity = Robolectric.setupActivity(FankuiActivity.class);
		// With no stored login, the page asks for one as soon as it starts.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(R.id.login_youxiang_edit)).setText("xiaomei@trialshop.example");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("pass1234");
		login.findViewById(R.id.login_submit_btn).performClick();
		TestSupport.waitFor(login::isFinishing);
		// LoginActivity's own result code is passed back, so the page stays open only because that
		// login succeeded.
		shadowOf(activity).receiveResult(asked, shadowOf(login).getResultCode(), null);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.fankui_submit_btn).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.fankui_edit)).setText("希望多一些油性皮肤的试用");
		activity.findViewById(R.id.fankui_submit_btn).performClick();
		// Waits past the progress dialog for the dialog shown once sending has finished.
		AlertDialog thanks = WodeTestHelper.dialogAfterProgress();
		// 反馈是发给小助手(1号会员)的私信
		XiaoxiModel threads = new JsonUtil(context).messageList(1, SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context));
		// The newest thread comes first and is with the account the feedback is addressed to.
		assertEquals("小助手", threads.getItems().get(0).getName());
		assertEquals("希望多一些油性皮肤的试用", threads.getItems().get(0).getContent());

		WodeTestHelper.click(thanks, DialogInterface.BUTTON_POSITIVE);
		// Confirming the thank-you dialog closes the page.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutALoginItAsksForOneAndClosesWhenItIsCancelled() {
		FankuiActivity activity = Robolectric.setupActivity(FankuiActivity.class);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A cancelled login finishes the page, because nothing can be sent without one.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
