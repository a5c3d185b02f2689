/*
 * Registers an account from email, password and nickname fields, and shows the terms of service in
 * a WebView on the same screen. viewIndex records which of the two is showing. The terms link
 * switches it to 2, hiding the form and loading the terms page, and the return button or back key
 * switch it back to 1 or finish. Submitting needs the agreement box ticked and all three fields
 * filled before ZhuceAsyncTask calls register in the background. On a "success" message the
 * returned user data goes into the LOGIN_KEY_NEW preferences and the activity finishes with
 * RESULT_OK. The two nested web clients show the WebView and progress bar only while viewIndex is
 * 2.
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.UserModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;

/**
 * @descirbe 注册
 * 
 */
public class ZhuceActivity extends Activity {
	private EditText user;// 邮箱
	private EditText pwd;// 密码
	private EditText nicheng;// 昵称
	private TextView zhuceLink;// 注册协议
	private LinearLayout zhuceLayout;// 注册页面
	private RelativeLayout returnBtn;// 返回按钮
	private Button zhuceBtn;// 注册按钮
	private CheckBox checkBox;// 是否同意注册协议
	private TextView titleTxt;// 标题
	private JsonUtil jsonUtil;
	private AlertDialog alert;// 注册成功信息框
	/**
	 * Both web clients read viewIndex, so loads that finish while the form is showing leave the
	 * WebView and bar hidden.
	 */
	private int viewIndex = 1;// 当前所属视图。1为注册视图，2为注册协议加载
	private ProgressBar bar;
	private WebView mWeb;

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		jsonUtil = new JsonUtil(this);
		initUi();
		initEvent();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * @描述初始化View
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUi() {
		user = (EditText) findViewById(R.id.zhuce_youxiang_edit);
		pwd = (EditText) findViewById(R.id.zhuce_pwd_edit);
		nicheng = (EditText) findViewById(R.id.zhuce_nicheng_edit);
		zhuceLayout = (LinearLayout) findViewById(R.id.zhuce_pp_layout);
		returnBtn = (RelativeLayout) findViewById(R.id.zhuce_return_btn);
		zhuceBtn = (Button) findViewById(R.id.zhuce_submit_btn);
		checkBox = (CheckBox) findViewById(R.id.zhuce_checkbox);
		titleTxt = (TextView) findViewById(R.id.zhuce_title_txt);
		titleTxt.setText(getString(R.string.zhuce));
		zhuceLink = (TextView) findViewById(R.id.zhuce_link);
		// setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
		// turned back on in the next step.
		zhuceLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		zhuceLink.getPaint().setAntiAlias(true);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar stays hidden until updateProgress shows it during a load in the terms view.
		bar.setVisibility(View.GONE);
		mWeb = (WebView) findViewById(R.id.zhuce_webview);

		mWeb.setWebViewClient(new XZWebViewClient());
		mWeb.setWebChromeClient(new XZWebChromeClient(bar));
		mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setBuiltInZoomControls(false);
		// With LOAD_NO_CACHE the terms page is fetched from the network on each load.
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setVerticalFadingEdgeEnabled(true);

		mWeb.getSettings().setJavaScriptEnabled(true);

		mWeb.loadUrl(null);
	}

	/**
	 * @描述 事件监听
	 */
	private void initEvent() {
		// The Done action, or IME_NULL as sent by an enter key, submits through the same click
		// path as the button, so the same checks apply.
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					zhuceBtn.performClick();
					flag = true;
				} else {
					flag = false;
				}
				return flag;
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the terms view, return goes back to the form instead of closing; the bar is
				// hidden as well because a load may still be running.
				if (viewIndex == 2) {
					zhuceLayout.setVisibility(View.VISIBLE);
					mWeb.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					viewIndex = 1;
					titleTxt.setText(getString(R.string.zhuce));
				} else {
					finish();
				}
			}
		});

		zhuceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement check comes first. Only the email is trimmed before the empty
				// test, so a password or nickname of just spaces passes.
				if (!checkBox.isChecked()) {
					UIHelper.showToast(ZhuceActivity.this, "请阅读并勾选使用协议");
				} else if (user.getText().toString().trim().equals("")
						|| pwd.getText().toString().equals("")
						|| nicheng.getText().toString().equals("")) {
					UIHelper.showToast(ZhuceActivity.this, "请输入（邮箱、密码、昵称）");
				} else {
					UIHelper.showProgress(ZhuceActivity.this, null, "注册中...");
					new ZhuceAsyncTask().execute();
				}
			}
		});

		zhuceLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps while the terms are already showing do not reload the page.
				if (viewIndex != 2) {
					zhuceLayout.setVisibility(View.GONE);
					viewIndex = 2;
					titleTxt.setText(getString(R.string.shiyongxieyi));
					// The WebView stays hidden here; onPageFinished makes it visible once the page
					// has loaded.
					mWeb.loadUrl("http://www.beauty-app.example/apptry/terms_of_service");
					
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is routed through returnBtn, so in the terms view it returns to the form rather
		// than closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
			flag = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	/**
	 * @描述 注册后台执行
	 */
	private class ZhuceAsyncTask extends AsyncTask<String, String, UserModel> {

		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(ZhuceActivity.this, "注册失败，请重试");
				// The password is cleared on both failure paths so it must be typed again, while
				// the email and nickname are kept.
				pwd.setText("");
			} else if (result.getMessage().equalsIgnoreCase("success")) {
				SharedPreferences settings = getSharedPreferences(
						"LOGIN_KEY_NEW", MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("isLogin", true);
				edit.putInt("memberID", result.getMemberID());
				edit.putString("token", result.getToken());
				edit.putString("headImgUrl", result.getHeadImgUrl());
				edit.putString("nickname",
						result.getNickname());
				edit.putString("source", result.getSource());
				// commit writes the login state synchronously before the success dialog appears,
				// so the data is stored by the time the user taps through.
				edit.commit();
				alert = new AlertDialog.Builder(ZhuceActivity.this)
						.setTitle("注册成功")
						.setMessage(
								"恭喜您加入漂漂，生命有限，就要为美丽而活，漂漂陪你一起开始变得更加美丽。")
						.setPositiveButton("开始愈加美丽",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										setResult(RESULT_OK);
										finish();
									}
								}).setCancelable(false).create();
				alert.show();
			} else {
				UIHelper.showToast(ZhuceActivity.this, result.getMessage());
				pwd.setText("");
			}

		}

		@Override
		protected UserModel doInBackground(String... params) {
			// The email is trimmed here just as in the empty check, while the password and
			// nickname are sent as typed.
			return jsonUtil.register(user.getText().toString().trim(), pwd
					.getText().toString(), nicheng.getText().toString());
		}

	}

	class XZWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every link inside this WebView
			// instead of handing it to another app.
			super.shouldOverrideUrlLoading(view, url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The page becomes visible only in the terms view, which matches the hide done in
			// onPageStarted.
			if (viewIndex == 2) {
				mWeb.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Hiding the WebView at the start of each load keeps a half-loaded page out of sight.
			mWeb.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

	}

	class XZWebChromeClient extends WebChromeClient {
		private ProgressBar progressBar;

		public XZWebChromeClient(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
		}

		public void updateProgress(int progress) {
			if (viewIndex == 2) {
				progressBar.setProgress(progress);
				// The bar is hidden at 0 and at its maximum and shown in between; with the default
				// maximum of 100, a progress of 40 shows the bar and 100 hides it.
				if (progress == progressBar.getMax() || progress == 0) {
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				} else {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		}
	}
}
