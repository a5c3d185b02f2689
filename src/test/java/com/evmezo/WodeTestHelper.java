/*
 * Gives the test classes a shared way to log a member in and persist the session, to read data
 * rows of a PullDownListView past its header and footer views, and to wait for the dialog that
 * follows a progress dialog. It also cuts and restores HTTP access through the proxy port, and
 * clicks dialog buttons with the main looper drained.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.evmezo.model.UserModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared by the tests of the 我的 tab's message, address, coupon, code and feedback screens: logs a
 * seed member in on the server stand-in (kept as LoginActivity saves it), reads list rows, and
 * waits for the dialog a request shows after its progress dialog.
 */
class WodeTestHelper {

	/**
	 * Logs in synchronously, then writes the keys the app's login check reads; commit finishes the
	 * write before the method returns, ahead of any activity start.
	 */
	static UserModel login(Context context, String account, String password) {
		UserModel user = new JsonUtil(context).login(account, password, SPUtils.getCityId(context));
		context.getSharedPreferences("LOGIN_KEY_NEW", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true)
				.putInt("memberID", user.getMemberID()).putString("token", user.getToken())
				.putString("nickname", user.getNickname()).commit();
		return user;
	}

	/** 小美：两个会话、两条通知、一个地址、三张优惠券、120积点、800积分 */
	static UserModel xiaomei(Context context) {
		return login(context, "xiaomei@trialshop.example", "pass1234");
	}

	static ListView list(Activity activity, int id) {
		// Reaches into the custom view's public mListView field, because the adapters attach to
		// that inner ListView.
		return ((PullDownListView) activity.findViewById(id)).mListView;
	}

	static int rows(ListView list) {
		// Counts data rows only: an adapter count of 22 with one header and one footer gives 20.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static Object row(ListView list, int i) {
		// Adds the header count, so i = 0 is the first data row.
		return list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** 点了提交之后：等进度框之后弹出的提示框 */
	static AlertDialog dialogAfterProgress() throws Exception {
		// Remembers the dialog shown before the submit, so the wait skips it as well as any
		// ProgressDialog, which is itself an AlertDialog.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != before && !(latest instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 断网：请求连到没有服务的端口而失败；online(server) 恢复 */
	static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	static void online(ApiServer server) {
		// Points the proxy port back at the server, so requests reach it again.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** 点提示框的按钮（按钮的处理经主线程消息队列） */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the posted button handler before the caller checks its
		// effect.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
