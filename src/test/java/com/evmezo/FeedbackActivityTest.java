/*
 * Drives the feedback screen under Robolectric against a local ApiServer that is started before
 * and stopped after every test. The send helper types the text, taps send and waits for the
 * resulting toast. The tests then check the toast, the edit box and, when a member is logged in,
 * the member's message threads as read back from the server through JsonUtil.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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

/** 旧版意见反馈页：反馈作为会员给小助手的私信发出 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private ApiServer server;
	/**
	 * Shared Robolectric application context, used both for the login and for the SPUtils
	 * credential lookups.
	 */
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
	 * Submitting is asynchronous, so the helper blocks until some toast exists; each test sends
	 * only once, so that toast is the submit result.
	 */
	private void send(FeedbackActivity activity, String text) throws Exception {
		((EditText) activity.findViewById(R.id.feedback_edit)).setText(text);
		activity.findViewById(R.id.feedback_title_send_btn).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void theFeedbackReachesTheServiceDesk() throws Exception {
		// Logs the member in before the activity is built, so the page submits with stored
		// credentials.
		WodeTestHelper.xiaomei(context);
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		send(activity, "旧版页面也能反馈");
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		// A successful submit clears the box.
		assertEquals("", ((EditText) activity.findViewById(R.id.feedback_edit)).getText().toString());
		// Reads the member's first page of threads with the id and token that the login stored in
		// SPUtils.
		XiaoxiModel threads = new JsonUtil(context).messageList(1, SPUtils.getUserMemId(context),
				SPUtils.getUserToken(context));
		// The newest thread, at index 0, must be the helper's thread and must carry exactly the
		// text just sent.
		assertEquals("小助手", threads.getItems().get(0).getName());
		assertEquals("旧版页面也能反馈", threads.getItems().get(0).getContent());
	}

	@Test
	public void withoutALoginTheFeedbackFailsAndTheTextStays() throws Exception {
		// No login here, so SPUtils holds no member and the server rejects the submit.
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		send(activity, "没有登录");
		assertEquals("提交反馈失败", ShadowToast.getTextOfLatestToast());
		// On failure the text is kept so the user can retry.
		assertEquals("没有登录", ((EditText) activity.findViewById(R.id.feedback_edit)).getText().toString());
	}
}
