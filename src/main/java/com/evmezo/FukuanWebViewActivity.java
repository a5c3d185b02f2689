/*
 * Hosts a payment page in a WebView and reports to the activity that started it whether the
 * payment succeeded. onCreate reads the page address from the launching intent, initUi sets up the
 * WebView and its two clients, and initEvent wires the back button. XZWebChromeClient drives the
 * progress bar from load progress. XZWebViewClient hides the WebView while a page loads and keeps
 * every navigation inside it. It also watches for "skinpp:" links carrying a JSON payment outcome,
 * which showPayResult turns into RESULT_OK or RESULT_CANCELED before closing.
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.utils.UIHelper;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款WebView
 */
public class FukuanWebViewActivity extends Activity {

    /**
     * Filled from the "wap_url" intent extra in onCreate; the url parameter of
     * shouldOverrideUrlLoading shadows this field inside XZWebViewClient.
     */
    private String url = "";

    // 控件
    private ProgressBar bar;
    private RelativeLayout returnBtn;
    private TextView titleTxt;
    private WebView mWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        url = this.getIntent().getStringExtra("wap_url");
        // A missing or empty extra finishes the activity before initUi runs, so no view field is
        // ever bound and no page load starts.
        if(url == null || url.equals("")) {
            UIHelper.showToast(this, "加载内容失败");
            this.finish();
            return;
        }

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

    @SuppressLint("SetJavaScriptEnabled")
    private void initUi() {
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar starts hidden and is shown only by XZWebChromeClient.updateProgress while a load
        // is partly done.
        bar.setVisibility(View.GONE);

        returnBtn = (RelativeLayout) findViewById(R.id.webview_return_btn);
        titleTxt = (TextView) findViewById(R.id.webview_title_txt);
        titleTxt.setText(getString(R.string.zhifu));

        mWeb = (WebView) findViewById(R.id.webview);
        mWeb.setWebViewClient(new XZWebViewClient());
        // The chrome client gets the bar itself, because it does not reach the activity's fields.
        mWeb.setWebChromeClient(new XZWebChromeClient(bar));
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWeb.getSettings().setAllowFileAccess(true);
        mWeb.getSettings().setSupportZoom(false);
        mWeb.getSettings().setBuiltInZoomControls(false);
        // Every load skips the WebView cache and goes to the network.
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.setVerticalFadingEdgeEnabled(true);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.loadUrl(url);

    }

    private void initEvent() {
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FukuanWebViewActivity.this.finish();
            }
        });
    }

    /**
     * Only the success flag affects the outcome: the caller of startActivityForResult gets
     * RESULT_OK or RESULT_CANCELED, and then the activity closes.
     */
    public void showPayResult(boolean success, String goodName, int orderId){
        if(success){
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    class XZWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Links with this scheme carry the payment outcome instead of a page to load.
            if (url.startsWith("skinpp:")) {
                try {

                    // substring(7) drops the seven characters of "skinpp:", and the remainder is
                    // URL-decoded and parsed as a JSON object. "result", "goodsName" and "orderID"
                    // are all read, and getBoolean, getString and getInt throw JSONException when
                    // a key is absent or has the wrong type.
                    String callbackStr = URLDecoder.decode(url.substring(7));
                    JSONObject callback = new JSONObject(callbackStr);
                    if (callback.getBoolean("result")) {
                        FukuanWebViewActivity.this.showPayResult(true, callback.getString("goodsName"), callback.getInt("orderID"));
                        return true;
                    } else {
                        FukuanWebViewActivity.this.showPayResult(false, callback.getString("goodsName"), callback.getInt("orderID"));
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Any other link is loaded in this same WebView rather than handed to another app, and
            // returning true tells the WebView that this method has handled the load itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Paired with onPageStarted: the WebView stays hidden from the start of each load
            // until the page has finished.
            mWeb.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
         * The bar is visible only for values strictly between 0 and its maximum. With a maximum of
         * 100, a progress of 40 shows the bar at 40, while 0 or 100 makes it INVISIBLE.
         */
        public void updateProgress(int progress) {
            progressBar.setProgress(progress);

            if (progress == progressBar.getMax() || progress == 0) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
