/*
 * Drives the login screen, and the registration screen it opens, against an ApiServer started
 * before and stopped after each test. Input goes in by setting EditText text and clicking buttons.
 * Server answers are awaited with TestSupport.waitFor on the latest dialog's title, and login
 * state is read back through SPUtils. The registration test chains both screens. It takes the
 * intent the login screen started for a result, builds the registration activity from it, and
 * later delivers RESULT_OK back so the login screen can react.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmezo.model.UserModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录页与从它打开的注册页 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Casts the found view to EditText. An id that names another widget type throws
	 * ClassCastException, and a missing id throws NullPointerException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void wrongPasswordShowsTheFailureDialogAndEmptyFieldsAskForInput() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.login_submit_btn).performClick();
		// With both fields empty the refusal is a toast read right after the click with no wait,
		// so it happens before any request is made.
		assertEquals("请输入正确的邮箱和密码", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.login_youxiang_edit, "xiaomei@trialshop.example");
		type(activity, R.id.login_pwd_edit, "wrong-pass");
		activity.findViewById(R.id.login_submit_btn).performClick();
		// The server's answer arrives asynchronously, so the test polls until a dialog exists and
		// carries the failure title. Checking for a dialog alone could match a different one.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "登录失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(SPUtils.isLogin(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void thirdPartySignInWithNoAccountReturnsToTheForm() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		WebView web = (WebView) activity.findViewById(R.id.login_webview);
		activity.findViewById(R.id.login_sina_btn).performClick();
		// Third-party sign-in hides the form layout and loads the authorization page into the
		// embedded WebView. Only the URL's prefix is asserted, and the code parameter after it is
		// left unchecked.
		assertEquals(View.GONE, activity.findViewById(R.id.login_pp_layout).getVisibility());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.login-host.example/apptry/1.1/sinawb?code="));

		// 授权页转回 skinpp:{结果}，没有已登录的第三方账号
		String back = "skinpp:" + URLEncoder.encode("{\"result\":false,\"message\":\"没有已登录的第三方账号\"}", "UTF-8");
		// The test calls the WebViewClient's shouldOverrideUrlLoading directly, the path a
		// navigation to the skinpp: URL would take. With result false the client toasts the
		// failure and shows the form again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_pp_layout).getVisibility());
		assertFalse(SPUtils.isLogin(activity));
	}

	@Test
	public void registrationKeepsTheNewMemberLoggedInAndClosesTheLogin() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_zhuce_btn).performClick();
		// getNextStartedActivityForResult returns and removes the recorded start. The same intent
		// is later passed to receiveResult, so it matches the login screen's original request.
		Intent toZhuce = shadowOf(login).getNextStartedActivityForResult().intent;
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class, toZhuce).setup().get();
		type(zhuce, R.id.zhuce_youxiang_edit, "new@trialshop.example");
		type(zhuce, R.id.zhuce_nicheng_edit, "新来的");
		type(zhuce, R.id.zhuce_pwd_edit, "secret99");
		zhuce.findViewById(R.id.zhuce_submit_btn).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		WodeTestHelper.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Finishing and RESULT_OK are checked only after the success dialog's positive button has
		// been clicked through WodeTestHelper.click.
		assertTrue(zhuce.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(zhuce).getResultCode());

		UserModel kept = SPUtils.getUser(zhuce);
		assertTrue(SPUtils.isLogin(zhuce));
		assertEquals("新来的", kept.getNickname());
		// 保存的会员与令牌在服务器上有效：凭它取“我的”
		assertTrue(new JsonUtil(zhuce).getwode(kept.getMemberID(), kept.getToken()).isResult());

		// The login screen gets RESULT_OK with null data, so its finishing can depend only on the
		// result code and on the user the registration stored.
		shadowOf(login).receiveResult(toZhuce, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationNeedsTheTermsTickedAndTheLinkShowsThem() throws Exception {
		ZhuceActivity zhuce = Robolectric.setupActivity(ZhuceActivity.class);
		type(zhuce, R.id.zhuce_youxiang_edit, "new@trialshop.example");
		type(zhuce, R.id.zhuce_nicheng_edit, "新来的");
		type(zhuce, R.id.zhuce_pwd_edit, "secret99");
		((CheckBox) zhuce.findViewById(R.id.zhuce_checkbox)).setChecked(false);
		zhuce.findViewById(R.id.zhuce_submit_btn).performClick();
		assertEquals("请阅读并勾选使用协议", ShadowToast.getTextOfLatestToast());

		// The terms link swaps the form layout for the WebView with the terms page. The return
		// button shows the form again without closing the screen.
		zhuce.findViewById(R.id.zhuce_link).performClick();
		assertEquals(View.GONE, zhuce.findViewById(R.id.zhuce_pp_layout).getVisibility());
		assertEquals("http://www.beauty-app.example/apptry/terms_of_service",
				shadowOf((WebView) zhuce.findViewById(R.id.zhuce_webview)).getLastLoadedUrl());
		zhuce.findViewById(R.id.zhuce_return_btn).performClick();
		assertEquals(View.VISIBLE, zhuce.findViewById(R.id.zhuce_pp_layout).getVisibility());
		assertFalse(zhuce.isFinishing());
	}
}
