/*
 * Static UI helpers: short toasts, one shared progress dialog tracked in a static field, and a
 * path that logs out and relaunches.
 */
package com.evmezo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 界面工具：提示、进度框、登录失效回主页
 */
public class UIHelper {

	/**
	 * Only one dialog at a time is tracked; showProgress replaces it and hideProgress sets it to
	 * null.
	 */
	private static ProgressDialog progress;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框（同一时间只有一个，先关掉旧的）
	 */
	public static void showProgress(Context context, String title, String msg) {
		hideProgress();
		// The dialog is indeterminate and cannot be cancelled, so it stays until hideProgress
		// runs.
		progress = ProgressDialog.show(context, title, msg, true, false);
	}

	public static void hideProgress() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在页面已关闭
			}
			// The field is cleared even when dismiss failed, so the next call starts clean.
			progress = null;
		}
	}

	/**
	 * 服务器答登录已失效（unlogin）：清掉登录状态，提示后回到主页（启动页，关掉其上的页面）
	 */
	public static void unloginToMain(Activity activity) {
		SPUtils.setIsLogin(activity, false);
		showToast(activity, "登录已失效，请重新登录");
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
