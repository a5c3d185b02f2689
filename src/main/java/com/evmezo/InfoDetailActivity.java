/*
 * Shows a product detail page in an embedded WebView for the goodsId passed in the launching
 * intent, and lets the user go back or move on to ApplyCheckActivity. onCreate reads the id and
 * appends it to the base url. initUi then configures and loads the WebView, and initEvent wires
 * the two buttons. The two inner clients share the activity's WebView and progress bar: one hides
 * the page while it loads, the other drives the bar. Result codes 2060 and 2050 from the next
 * screen are passed back to this activity's caller.
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;

@SuppressLint("SetJavaScriptEnabled")
public class InfoDetailActivity extends StatActivity {

	private ProgressBar bar;
	private WebView mWeb;	
	private Button returnBtn;
	private Button bottomBtn;
	private String url = "http://www.cosmetics-trial.example/apptry/prod_info?goodsID=";
	private int goodsId;
	private Toast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		// -1 is the default when the extra is absent, so it marks a missing id.
		goodsId = getIntent().getIntExtra("goodsId", -1);
		if(goodsId == -1) {
			if(toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, "获取详情失败", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		} else {
			// The id is appended once per instance; for example, id 37 gives the base url ending
			// in goodsID=37.
			url += goodsId;
		}
		initUi();
		initEvent();
	}
	private void initUi() {
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar starts hidden, and XZWebChromeClient shows it only while a load is in progress.
		bar.setVisibility(View.GONE);
		returnBtn = (Button) findViewById(R.id.info_return_btn);
		bottomBtn = (Button) findViewById(R.id.info_bottom_btn);
        mWeb = (WebView) findViewById(R.id.info_detail_webview);
        mWeb.setWebViewClient(new XZWebViewClient());
        // Both clients are set before loadUrl so the first page's events reach them.
        mWeb.setWebChromeClient(new XZWebChromeClient(bar));
        mWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWeb.getSettings().setAllowFileAccess(false);
        mWeb.getSettings().setSupportZoom(false);
        mWeb.getSettings().setBuiltInZoomControls(false);
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.setVerticalFadingEdgeEnabled(true);
        // JavaScript is turned on for the detail page, and the class-level SuppressLint covers
        // this call.
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.loadUrl(url);
	}
	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The same id is forwarded so the next screen works on this product.
				intent.putExtra("goodsId", goodsId);
				intent.setClass(InfoDetailActivity.this, ApplyCheckActivity.class);
				// 1065 is the request code matched in onActivityResult.
				InfoDetailActivity.this.startActivityForResult(intent, 1065);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1065:
				switch (resultCode) {
					// 2060 and 2050 are relayed unchanged to this screen's caller and this screen
					// closes; any other code, such as from a plain back press, leaves the user
					// here.
					case 2060:
						setResult(2060);
						finish();
						break;
					case 2050:
						setResult(2050);
						finish();
						break;
					default:
						break;
				}
				break;
			default:
				break;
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
			// Loading the url here and returning true keeps every link navigation inside this
			// WebView instead of handing it to another app.
			super.shouldOverrideUrlLoading(view, url);
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			mWeb.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The WebView stays hidden from page start until onPageFinished shows it again.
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
		public void onProgressChanged(WebView view, int progress) {
			updateProgress(progress);
		}

		/**
		 * 更新进度条
		 * 
		 * @param newProgress
		 */
		public void updateProgress(int newProgress) {
			progressBar.setProgress(newProgress);
			// The bar is visible only strictly between 0 and max: with max 100, progress 45 shows
			// it, while 100 or 0 hides it.
			if (newProgress != progressBar.getMax() && newProgress != 0) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
