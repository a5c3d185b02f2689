/*
 * Lists the logged-in member's coupons with pull-to-refresh. A footer offers two buttons that open
 * other screens for a result. Without a stored member id (-1) it toasts and finishes before any
 * view setup. Tapping a coupon control returns that coupon to the caller as the "couponmodel"
 * extra with RESULT_OK; the return button and back return RESULT_CANCELED. A RESULT_OK from either
 * footer screen reloads the list. Result codes 2000 and 2001 are passed up to this screen's caller
 * and the screen closes. A failed reply whose message is "unlogin" sends the user to log in again.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.YouhuiquanAdapter;
import com.evmezo.model.shiyong.CouponModel;
import com.evmezo.model.shiyong.ListCouponModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.PullDownListView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

public class YouhuiquanActivity extends Activity {

	private RelativeLayout returnBtn;
	private ProgressBar progress;
	private PullDownListView pullDownListView;
	private ListView list;
	private TextView titleTxt;
	private TextView youhuiquanTxt;
	private YouhuiquanAdapter adapter;
	private JsonUtil jsonUtil;
	private LayoutInflater inflater;

	private RelativeLayout jidianDuihuanBtn;
	private RelativeLayout shibiemaDuihuanBtn;

	private List<CouponModel> datas = new ArrayList<CouponModel>();

	/**
	 * Read once in onCreate; -1 means no stored member and aborts the screen.
	 */
	private int memberID;
	/**
	 * Taken from the "youhuiquantype" extra, default 0, and passed to the adapter.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan);
		memberID = SPUtils.getUserMemId(this);
		// The return after finish stops setup, so views, adapter and listeners are never created
		// on this path.
		if (memberID == -1) {
			UIHelper.showToast(this, "获取优惠券失败");
			finish();
			return;
		}
		type = getIntent().getIntExtra("youhuiquantype", 0);
		jsonUtil = new JsonUtil(this);
		inflater = LayoutInflater.from(this);
		initUi();
		initEvent();
		// The first load hides the list behind the progress bar; pull refreshes leave it visible.
		showProgress();
		new GetUserCouponAsyncTask().execute();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2000 and 2001 are forwarded unchanged to this screen's caller and this screen closes.
		// The switch below still runs, but it only reloads on RESULT_OK, so it does nothing for
		// these codes.
		if (resultCode == 2000 || resultCode == 2001) {
			setResult(resultCode);
			finish();
		}
		// 4000 comes from the shibiemaDuihuanBtn screen and 4001 from the jidianDuihuanBtn screen
		// (see initEvent); either one reloads the coupons after a RESULT_OK return.
		switch (requestCode) {
		case 4000:
			if (resultCode == RESULT_OK) {
				showProgress();
				new GetUserCouponAsyncTask().execute();
			}
			break;
		case 4001:
			if (resultCode == RESULT_OK) {
				showProgress();
				new GetUserCouponAsyncTask().execute();
			}
			break;
		}
	}

	private void initUi() {
		progress = (ProgressBar) findViewById(R.id.yohuiquan_progress);
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		youhuiquanTxt = (TextView) findViewById(R.id.youhuiquan_txt);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.youhuiquan));
		pullDownListView = (PullDownListView) findViewById(R.id.yohuiquan_list);
		list = pullDownListView.mListView;
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(false);
		// The footer has to be added before initEvent, which wires the two buttons it finds, and
		// before setAdapter, which older ListView versions require for footers.
		addFooter();
		// The click listener expects each clicked view to carry its CouponModel as its tag; that
		// model goes back to the caller as the "couponmodel" extra.
		adapter = new YouhuiquanAdapter(this, type, new OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponModel model = (CouponModel) v.getTag();
				Intent i = new Intent();
				i.putExtra("couponmodel", model);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		list.setAdapter(adapter);
	}

	private void initEvent() {
		pullDownListView.setRefreshListioner(new OnRefreshListioner() {
			@Override
			public void onShow() {
			}
			@Override
			public void onRefresh() {
				onShow();
				// Unlike the first load, a refresh leaves the list visible while the request runs.
				new GetUserCouponAsyncTask().execute();
			}
			@Override
			public void onLoadMore() {
			}
			@Override
			public void onHide() {
			}
		});

		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels explicitly so the caller can tell that no coupon was picked.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		jidianDuihuanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YouhuiquanActivity.this, YouhuiquanJidianJifenActivity.class);
				startActivityForResult(intent, 4001);
			}
		});
		shibiemaDuihuanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YouhuiquanActivity.this, YouhuiquanShibiemaActivity.class);
				startActivityForResult(intent, 4000);
			}
		});
	}

	private void addFooter() {
		// Inflated with a null parent; the two footer buttons are kept in fields for initEvent.
		View view = inflater.inflate(R.layout.activity_youhuiquan_footer, null);
		jidianDuihuanBtn = (RelativeLayout) view.findViewById(R.id.youhuiquan_footer_jifenduihuan);
		shibiemaDuihuanBtn = (RelativeLayout) view.findViewById(R.id.youhuiquan_footer_shibiemaduihuan);
		list.addFooterView(view);
	}

	private class GetUserCouponAsyncTask extends AsyncTask<String, String, ListCouponModel> {

		@Override
		protected ListCouponModel doInBackground(String... params) {
			// The token is read from SPUtils on every request; the member id was read in onCreate.
			return jsonUtil.getUserCoupon(memberID, SPUtils.getUserToken(YouhuiquanActivity.this));
		}

		@Override
		protected void onPostExecute(ListCouponModel result) {
			// The pull header and progress bar are reset on every completion, even when result is
			// null.
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result != null) {
				// Items are shown when the call succeeded, or when it failed with any message
				// other than "unlogin". For example, a false result with message "timeout" still
				// shows its items; only a false result with "unlogin" goes to re-login.
				if (result.isResult() || !result.getMessage().equalsIgnoreCase("unlogin")) {
					datas = result.getItems();
					// youhuiquanTxt is hidden when the member has no coupons and shown otherwise.
					if (datas.size() == 0) {
						youhuiquanTxt.setVisibility(View.GONE);
					} else {
						youhuiquanTxt.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
				} else {
					UIHelper.unloginToMain(YouhuiquanActivity.this);// 重新登录
				}
			}

		}

	}

	private void notifyDataSetChanged() {
		// Gives the adapter the latest datas list.
		adapter.notifyDataSetChanged(datas);
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// swallow focus and camera keys
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
