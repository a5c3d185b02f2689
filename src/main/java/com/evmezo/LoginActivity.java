/*
 * Signs a user in either with an email and password sent through jsonUtil on a background task, or
 * through a third-party page loaded into a WebView whose result comes back as a custom-scheme URL.
 * Both paths write the same keys into the LOGIN_KEY_NEW preferences, return RESULT_OK and finish.
 * viewIndex is the shared state: 1 means the form is shown and 2 means the web flow is active. The
 * return button, the back key, the progress client and the page callbacks all branch on it.
 * Registration runs as a child activity, and its success also closes this screen.
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.mobstat.StatService;
import com.evmezo.model.UserModel;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonModelUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private AlertDialog alert;
	private ProgressBar bar;
	private WebView mWeb;
	/**
	 * Base URLs for the two web sign-ins; onCreate appends the device code, from=android and the
	 * city id, so with an imei of abc and city 3 this becomes
	 * ...sinawb?code=abc&from=android&cityId=3, while the QQ URL uses mobileCode instead of code.
	 */
	private String sina_url = "http://www.login-host.example/apptry/1.1/sinawb";
	private String qq_url = "http://www.login-host.example/apptry/1.1/qq";
	private EditText user, pwd;
	private JsonUtil jsonUtil;
	private RelativeLayout returnBtn, zhuceBtn;
	private LinearLayout loginLayout, sinaBtn, qqBtn;
	private Button loginBtn;
	/**
	 * 1 while the email form is visible, 2 after a web sign-in button was pressed.
	 */
	private int viewIndex = 1;
	private TextView titleTxt;
	/**
	 * Defaults to 1 but is overwritten in onCreate before the URLs are built and before any login
	 * task can read it.
	 */
	private int cityID = 1;
	private String imei = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Both values must be ready before the next two lines append them to the sign-in URLs.
		cityID = SPUtils.getCityId(this);
		imei = ImeiUtil.getImei(this);
		
		sina_url+="?code="+imei+"&from=android&cityId="+cityID;
		qq_url+="?mobileCode="+imei+"&from=android&cityId="+cityID;
		
		jsonUtil = new JsonUtil(this);
		initUi();
		initEvent();
	}
 
	
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1000 is the registration screen started by zhuceBtn; a successful registration
		// is passed up as RESULT_OK and this screen closes, just as after a normal login, while
		// any other result leaves the user here.
		case 1000:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	
	/**
	 * Binds the views and configures the WebView: the chrome client drives the progress bar, the
	 * view client intercepts every URL, caching is off so each sign-in page is fetched fresh, and
	 * JavaScript is on for the provider pages. The bar starts hidden and becomes visible only
	 * through progress updates during the web flow.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUi() {
		user = (EditText) findViewById(R.id.login_youxiang_edit);
		pwd = (EditText) findViewById(R.id.login_pwd_edit);
		returnBtn = (RelativeLayout) findViewById(R.id.login_return_btn);
		loginLayout = (LinearLayout) findViewById(R.id.login_pp_layout);
		loginBtn = (Button) findViewById(R.id.login_submit_btn);
		sinaBtn = (LinearLayout) findViewById(R.id.login_sina_btn);
		qqBtn = (LinearLayout) findViewById(R.id.login_qq_btn);
		zhuceBtn = (RelativeLayout) findViewById(R.id.login_zhuce_btn);
		titleTxt = (TextView) findViewById(R.id.login_title_txt);
		titleTxt.setText(getString(R.string.denglu));

		bar = (ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.GONE);

		mWeb = (WebView) findViewById(R.id.login_webview);
		mWeb.setWebViewClient(new XZWebViewClient());
		mWeb.setWebChromeClient(new XZWebChromeClient(bar));
		mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWeb.getSettings().setAllowFileAccess(true);
		// 设置是否支持缩放
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setVerticalFadingEdgeEnabled(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.loadUrl(null);
	}

	/**
	 * Pressing done or Enter in the password field routes through loginBtn, so both share the
	 * empty-field check. The two web buttons hide the form, set viewIndex to 2 and load their URL;
	 * the WebView itself stays hidden until onPageFinished shows it.
	 */
	private void initEvent() {
		
		pwd.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers a hardware Enter key; returning false leaves the default editor
				// handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_NULL){
					loginBtn.performClick();
				}
				return false;
			}
		});
		
		sinaBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginLayout.setVisibility(View.GONE);
				viewIndex=2;
				titleTxt.setText(getString(R.string.shouquandenglu));
				mWeb.loadUrl(sina_url);
			}
		});

		qqBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginLayout.setVisibility(View.GONE);
				titleTxt.setText(getString(R.string.shouquandenglu));
				viewIndex=2;
				mWeb.loadUrl(qq_url);
			}
		});

		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the web flow back returns to the form instead of closing, so a second press
				// is needed to finish the activity.
				if (viewIndex == 2) {
					loginLayout.setVisibility(View.VISIBLE);
					mWeb.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					viewIndex=1;
					titleTxt.setText(getString(R.string.denglu));
				} else {
					finish();
				}
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The email is trimmed but the password is not, so a password made only of spaces
				// passes this check; doInBackground applies the same trim.
				if (user.getText().toString().trim().equals("")
						|| pwd.getText().toString().equals("")) {
					UIHelper.showToast(LoginActivity.this, "请输入正确的邮箱和密码");
					return;
				} else {
					// The progress dialog opened here is closed in onPostExecute.
					UIHelper.showProgress(LoginActivity.this, null, "登录中...");
					new LoginAsyncTask().execute();
				}

			}
		});

		zhuceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ZhuceActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
	}

	/**
	 * Back is routed through returnBtn so it obeys viewIndex; focus and camera keys return true to
	 * consume them, and every other key falls to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// focus and camera keys are consumed
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	/**
	 * Called after a login attempt so the keyboard does not cover the result; does nothing when no
	 * view has focus.
	 */
	public void hideSoftInput() {  
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        if (getCurrentFocus() != null)  
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
    }  
	
	/**
	 * Reports page-load progress to the shared bar, but only while viewIndex is 2, so callbacks
	 * arriving after a return to the form do not show it again.
	 */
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
			if(viewIndex==2){
			progressBar.setProgress(progress);
			// Both 0 and the maximum hide the bar: with the default max of 100, progress 40 shows
			// it and 100 hides it.
			if (progress == progressBar.getMax() || progress == 0) {
				progressBar.setVisibility(View.INVISIBLE);
			} else
				progressBar.setVisibility(View.VISIBLE);
			}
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
			super.shouldOverrideUrlLoading(view, url);
			if (url.startsWith("skinpp:")) {
				try {
					String temp = URLDecoder.decode(
							url.replace("skinpp:", ""), "UTF-8");
					JSONObject obj = new JSONObject(temp);
					UserModel user = JsonModelUtil.getUserModel(obj);
					// Success stores the same keys as the password path in onPostExecute, so the
					// two writes must be kept in step when fields are added.
					if (user.getMessage().equalsIgnoreCase("success")) {
						SharedPreferences settings = getSharedPreferences(
								"LOGIN_KEY_NEW",MODE_PRIVATE);
						SharedPreferences.Editor edit = settings.edit();
						edit.putBoolean("isLogin", true);
						edit.putInt("memberID", user.getMemberID());
						edit.putString("token", user.getToken());
						edit.putString("headImgUrl", user.getHeadImgUrl());
						edit.putString("nickname", user.getNickname());
						edit.putString("source", user.getSource());
						edit.putBoolean("tryer", user.isTryer());
						// commit writes synchronously, so the stored login is in place before the
						// caller receives RESULT_OK.
						edit.commit();
						UIHelper.showToast(LoginActivity.this, "登录成功");
						setResult(RESULT_OK);
						finish();
					} else {
						// An unsuccessful message returns the UI to the form and resets viewIndex
						// to 1, so the next back press finishes the activity.
						UIHelper.showToast(LoginActivity.this, "登录失败");
						loginLayout.setVisibility(View.VISIBLE);
						mWeb.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
						viewIndex=1;
					}
				} catch (JSONException e) {
					// Malformed JSON resets the UI the same way but shows no toast.
					loginLayout.setVisibility(View.VISIBLE);
					mWeb.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					viewIndex=1;
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					UIHelper.showToast(LoginActivity.this, "登录失败");
					loginLayout.setVisibility(View.VISIBLE);
					mWeb.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					viewIndex=1;
					e.printStackTrace();
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The page is revealed only once loaded and only in the web flow; onPageStarted hides
			// it at every start, so redirects between provider pages stay hidden until the final
			// page finishes.
			if(viewIndex==2){
			mWeb.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mWeb.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}
	}


	/**
	 * Runs the email login off the UI thread and applies the result back on it.
	 */
	private class LoginAsyncTask extends AsyncTask<String, String, UserModel> {

		@Override
		protected void onPostExecute(UserModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			hideSoftInput();
			// A null result is treated as a network failure, and the user stays on the form.
			if (result == null) {
				UIHelper.showToast(LoginActivity.this, "网络故障，请重试！");
				return;
			}
			if (result.getMessage().equalsIgnoreCase("success")) {// 登录成功
				SharedPreferences settings = getSharedPreferences(
						"LOGIN_KEY_NEW", MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("isLogin", true);
				edit.putInt("memberID", result.getMemberID());
				edit.putString("token", result.getToken());
				edit.putString("headImgUrl", result.getHeadImgUrl());
				edit.putString("nickname", result.getNickname());
				edit.putString("source", result.getSource());
				edit.putBoolean("tryer", result.isTryer());
				edit.commit();
				
				UIHelper.showToast(LoginActivity.this, "登录成功");
				setResult(RESULT_OK);
				finish();
			} else {
				
				// On wrong credentials a non-cancellable dialog offers two paths: retry starts a
				// fresh task with the current field values, and the other replaces alert with a
				// second notice dialog whose button only dismisses it. The toast below appears
				// alongside the dialog.
				alert= new AlertDialog.Builder(LoginActivity.this)
				.setTitle("登录失败")
				.setMessage("您的账号或密码有误，请查证后重试。输入时请注意区分字母大小写。")
				.setPositiveButton("忘记密码",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// alert is reassigned so that it always refers to the dialog
								// currently showing.
								alert.cancel();
								alert = new AlertDialog.Builder(LoginActivity.this)
								.setTitle("密码重置")
								.setMessage("漂漂已经将密码重置邮件发送到您账号绑定的邮箱中，请查收后设置新密码。如未收到请稍等片刻或查看邮件垃圾箱，如邮箱有变更，请反馈给我们。")
								.setPositiveButton("好的",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).setCancelable(false).create();
								alert.show();
							}
						})
				.setNegativeButton("重试",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new LoginAsyncTask().execute();
							}
						}).setCancelable(false)
				.create();
				alert.show();
				
				UIHelper.showToast(LoginActivity.this, "登录失败，请核对邮箱密码");
			}
		}
		
		@Override
		protected UserModel doInBackground(String... params) {
			return jsonUtil.login(
					LoginActivity.this.user.getText().toString().trim(), pwd
							.getText().toString(),cityID);
		}

	}

}
