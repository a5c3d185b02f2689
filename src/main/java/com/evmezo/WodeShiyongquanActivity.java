/*
 * Shows the logged-in user's orders in three tabs (selectType 1, 2 and 3), each loaded as a paged
 * list from jsonUtil.getOrderList, with pull-to-refresh and automatic load-more. The layout is
 * bound first; then an intent extra picks the starting tab, whose simulated click sets selectType
 * and starts a page-1 load. If the user is not logged in, LoginActivity opens first and the tab is
 * chosen when it returns. A full load replaces datas, and a page load appends to it, both through
 * background tasks that read pageIndex and selectType as they run. Tapping a row either opens
 * DetailActivity or fetches order detail and opens a follow-up screen.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.WodeshiyongquanAdapter;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class WodeShiyongquanActivity extends Activity {
	private WodeshiyongquanAdapter adapter;
	private JsonUtil jsonUtil;
	private PullDownListView pullDownListView;
	private ListView list;
	private ProgressBar progress;

	/**
	 * Pages are 1-based and reset to 1 on every tab change or reload; total is the server's record
	 * count and decides whether load-more asks for another page.
	 */
	private int pageIndex = 1; // 页码
	private int pageSize = 20;// 每页数量
	private int total = 0;// 总条数
	private boolean loading = true;
	/**
	 * Starts at -1, a value that matches no tab, so the first performClick always passes the tab
	 * listener's "already selected" check and loads data.
	 */
	private int selectType = -1;

	private ImageView noBodyImg;
	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private RelativeLayout daishiyongBtn, yishiyongBtn, yiguoqiBtn;
	private ImageView daishiyongJiantou, yishiyongJiantou, yiguoqiJiantou;
	private TextView daishiyongTxt, yishiyongTxt, yiguoqiTxt;
	/**
	 * The starting tab requested by the caller, kept so the same tab can be chosen again after
	 * login returns.
	 */
	private int type;

	/**
	 * Replaced by the list object returned from a full load; page loads then add to that same
	 * object.
	 */
	private List<WodeShiyongquanModel.Model> datas = new ArrayList<WodeShiyongquanModel.Model>();
	private GetOrderListAsyncTask getOrderListTask;
	private GetOrderListPageAsyncTask getOrderListPageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeshiyongquan);
		jsonUtil = new JsonUtil(this);
		initUi();
		initEvent();
		
		// Without the extra, the value 1 opens the first tab.
		type = getIntent().getIntExtra("selectType", 1);
		if (SPUtils.isLogin(WodeShiyongquanActivity.this)) {
			// Request values 1, 4 and 5 map to the first, second and third tabs; any other value
			// falls back to the first tab.
			switch (type) {
			case 1:
				daishiyongBtn.performClick();
				break;
			
			case 4:
				yishiyongBtn.performClick();
				break;
			case 5:
				yiguoqiBtn.performClick();
				break;
				
			
				
			default:
				daishiyongBtn.performClick();
			}
			
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			// Request code 4057 is checked in onActivityResult, which picks the tab or closes this
			// screen.
			startActivityForResult(intent, 4057);
		}
	};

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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These result codes are checked for every request code before the switch below. 2000 is
		// passed on to this screen's caller and closes it; 2002 reloads page 1 of the current tab.
		if (resultCode == 2000) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 2002) {
			pageIndex = 1;
			startGetOrderListTask(false);
		}

		switch (requestCode) {
		case 4057:
			// A cancelled login, or one that still leaves the user logged out, closes the screen,
			// because no list can be loaded without a member id and token.
			if (resultCode == RESULT_OK) {
				if (SPUtils.isLogin(WodeShiyongquanActivity.this)) {
					switch (type) {
					case 1:
						daishiyongBtn.performClick();
						break;
					
					case 4:
						yishiyongBtn.performClick();
						break;
					case 5:
						yiguoqiBtn.performClick();
						break;
					default:
						daishiyongBtn.performClick();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	};

	private void initUi() {
		progress = (ProgressBar) findViewById(R.id.wode_shiyongquan_progress);
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.wodeshiyongquan));
		pullDownListView = (PullDownListView) findViewById(R.id.wode_shiyongquan_list);
		noBodyImg = (ImageView) findViewById(R.id.wode_shiyongquan_no_body);
		noBodyImg.setVisibility(View.GONE);
		
		daishiyongBtn = (RelativeLayout) findViewById(R.id.wode_shiyongquan_daishiyong);
		daishiyongJiantou = (ImageView) findViewById(R.id.wode_shiyongquan_daishiyong_jiantou);
		daishiyongTxt = (TextView) findViewById(R.id.wode_shiyongquan_daishiyong_txt);
		yishiyongBtn = (RelativeLayout) findViewById(R.id.wode_shiyongquan_yishiyong);
		yishiyongJiantou = (ImageView) findViewById(R.id.wode_shiyongquan_yishiyong_jiantou);
		yishiyongTxt = (TextView) findViewById(R.id.wode_shiyongquan_yishiyong_txt);
		yiguoqiBtn = (RelativeLayout) findViewById(R.id.wode_shiyongquan_yiguoqi);
		yiguoqiJiantou = (ImageView) findViewById(R.id.wode_shiyongquan_yiguoqi_jiantou);
		yiguoqiTxt = (TextView) findViewById(R.id.wode_shiyongquan_yiguoqi_txt);

		list = pullDownListView.mListView;
		// Load-more stays off until onLoadMore finds more records than are shown.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);
		adapter = new WodeshiyongquanAdapter(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WodeShiyongquanModel.Model model = (WodeShiyongquanModel.Model) v.getTag();
				// On the first tab a row fetches order detail for ShiYongQuanActivity. On the
				// third tab it opens the goods page. On the second tab it opens the goods page
				// when state is 4, and otherwise fetches detail for QuerenshouhuoActivity.
				if (selectType == 1) {
					UIHelper.showProgress(WodeShiyongquanActivity.this, null, "努力加载中...");
					new GetOrderDetailAsyncTask(1).execute(model.getOrderID());
				} else if (selectType == 3) {
					Intent intent = new Intent();
					intent.putExtra("goodsID", model.getGoodsID());
					intent.setClass(WodeShiyongquanActivity.this, DetailActivity.class);
					startActivity(intent);
				} else if (selectType == 2) {
					if (model.getState() == 4) {
						Intent intent = new Intent();
						intent.putExtra("goodsID", model.getGoodsID());
						intent.setClass(WodeShiyongquanActivity.this, DetailActivity.class);
						startActivity(intent);
					} else {
						UIHelper.showProgress(WodeShiyongquanActivity.this, null, "努力加载中...");
						new GetOrderDetailAsyncTask(2).execute(model.getOrderID());
					}
				}
			}
		});
		list.setAdapter(adapter);
	}

	private void initEvent() {
		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onShow() {

			}

			@Override
			public void onRefresh() {
				onShow();
				pageIndex = 1;
				// true keeps the list visible so the pull indicator, not the progress bar, shows
				// the reload.
				startGetOrderListTask(true);
			}

			@Override
			public void onHide() {
			}

			@Override
			public void onLoadMore() {
				// loading blocks overlapping page requests. It is set back to true only here when
				// nothing is left, when GetOrderListPageAsyncTask finishes, including on a null
				// result, or when a reload cancels it.
				if (loading) {
					loading = false;
					int size = datas.size();
					// With pageSize 20 and total 45: the first load holds 20 rows, so page 2 is
					// fetched (40 rows), then page 3 (45 rows). After that size equals total, and
					// load-more just completes.
					if (total > size) {
						pullDownListView.setMore(true);
						pageIndex = pageIndex + 1;
						getOrderListPageTask = new GetOrderListPageAsyncTask();
						getOrderListPageTask.execute();
					} else {
						pullDownListView.onLoadMoreComplete();
						loading = true;
					}
				}
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK is returned even when nothing changed; the back key also ends here.
				setResult(RESULT_OK);
				finish();
			}
		});
		daishiyongBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing. selectType must be set
				// before the load starts, because the task reads it in the background.
				if (selectType != 1) {
					selectType = 1;
					daishiyongJiantou.setVisibility(View.VISIBLE);
					yishiyongJiantou.setVisibility(View.GONE);
					yiguoqiJiantou.setVisibility(View.GONE);
					daishiyongTxt.setTextColor(Color.parseColor("#fb4470"));
					yishiyongTxt.setTextColor(Color.parseColor("#666666"));
					yiguoqiTxt.setTextColor(Color.parseColor("#666666"));
					pageIndex = 1;
					startGetOrderListTask(false);
				}
			}
		});
		yishiyongBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectType != 2) {
					selectType = 2;
					daishiyongJiantou.setVisibility(View.GONE);
					yishiyongJiantou.setVisibility(View.VISIBLE);
					yiguoqiJiantou.setVisibility(View.GONE);
					daishiyongTxt.setTextColor(Color.parseColor("#666666"));
					yishiyongTxt.setTextColor(Color.parseColor("#fb4470"));
					yiguoqiTxt.setTextColor(Color.parseColor("#666666"));
					pageIndex = 1;
					startGetOrderListTask(false);
				}
			}
		});
		yiguoqiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectType != 3) {
					selectType = 3;
					daishiyongJiantou.setVisibility(View.GONE);
					yishiyongJiantou.setVisibility(View.GONE);
					yiguoqiJiantou.setVisibility(View.VISIBLE);
					daishiyongTxt.setTextColor(Color.parseColor("#666666"));
					yishiyongTxt.setTextColor(Color.parseColor("#666666"));
					yiguoqiTxt.setTextColor(Color.parseColor("#fb4470"));
					pageIndex = 1;
					startGetOrderListTask(false);
				}
			}
		});
	}

	private void notifyDataSetChanged() {
		// The adapter also receives selectType, so rows can be drawn for the current tab.
		adapter.notifyDataSetChanged(datas, selectType);
	}

	/**
	 * shuaxin is true only for pull-to-refresh. Tab clicks and result code 2002 pass false and
	 * swap the list for the progress bar.
	 */
	private void startGetOrderListTask(boolean shuaxin) {
		if (!shuaxin) {
			showProgress();
		}
		// The older request is cancelled so its onPostExecute cannot overwrite the list for a
		// newly chosen tab. So is a page still loading, whose onPostExecute would have cleared the
		// load-more guard.
		if (getOrderListTask != null) {
			getOrderListTask.cancel(true);
			getOrderListTask = null;
		}
		if (getOrderListPageTask != null) {
			getOrderListPageTask.cancel(true);
			getOrderListPageTask = null;
			loading = true;
		}
		getOrderListTask = new GetOrderListAsyncTask();
		getOrderListTask.execute();
	}

	// 停止加载
	private void hideProgress() {
		// The progress bar and the list are never shown together; each load ends by showing the
		// list again.
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	// 开始加载
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}

	private class GetOrderListAsyncTask extends AsyncTask<String, String, WodeShiyongquanModel> {
		@Override
		protected WodeShiyongquanModel doInBackground(String... params) {
			// pageIndex and selectType are read when the task runs, not when it is created, so
			// they must already be updated.
			return jsonUtil.getOrderList(SPUtils.getUserMemId(WodeShiyongquanActivity.this), selectType, SPUtils.getUserToken(WodeShiyongquanActivity.this), pageIndex, pageSize);
		}

		@Override
		protected void onPostExecute(WodeShiyongquanModel result) {

			// Called after every full load, including ones not started by a pull, so the header
			// never stays in its refreshing state.
			pullDownListView.onRefreshComplete();
			hideProgress();
			// A null result keeps the old rows and total; only the progress bar goes away.
			if (result != null) {
				// The message is compared only when isResult() is false; an "unlogin" reply sends
				// the user back to the main screen instead of updating the list.
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) { // 未登录
					UIHelper.unloginToMain(WodeShiyongquanActivity.this);
				} else {
					total = result.getTotalRecords();
					datas = result.getItems();
					// An empty first page shows the placeholder image in place of rows.
					if (datas.size() == 0) {
						noBodyImg.setVisibility(View.VISIBLE);
					} else {
						noBodyImg.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	private class GetOrderListPageAsyncTask extends AsyncTask<String, String, WodeShiyongquanModel> {
		@Override
		protected WodeShiyongquanModel doInBackground(String... params) {
			return jsonUtil.getOrderList(SPUtils.getUserMemId(WodeShiyongquanActivity.this), selectType, SPUtils.getUserToken(WodeShiyongquanActivity.this), pageIndex, pageSize);
		}

		@Override
		protected void onPostExecute(WodeShiyongquanModel result) {

			pullDownListView.onRefreshComplete();
			if (result != null) {
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) { // 未登录
					UIHelper.unloginToMain(WodeShiyongquanActivity.this);
				} else {
					// total is refreshed from each page, so a server-side count change alters when
					// load-more stops.
					total = result.getTotalRecords();
					// Appends to the list taken from the last full load. A tab change or reload
					// cancels this task.
					datas.addAll(result.getItems());
					notifyDataSetChanged();
				}
			} else {
				// The page was not loaded, so the next load-more asks for it again.
				pageIndex--;
			}
			loading = true;
		}
	}

	private class GetOrderDetailAsyncTask extends AsyncTask<String, String, ShiYongQuanModel> {
		/**
		 * Chosen by the row click handler: 1 leads to ShiYongQuanActivity, anything else to
		 * QuerenshouhuoActivity.
		 */
		int type = 1;

		// 1 代表使用券,2代表确认收货
		public GetOrderDetailAsyncTask(int type) {
			super();
			this.type = type;
		}

		@Override
		protected ShiYongQuanModel doInBackground(String... params) {
			// params[0] is the order id passed to execute by the row click handler.
			return jsonUtil.getOrderDetail(params[0], SPUtils.getUserMemId(WodeShiyongquanActivity.this), SPUtils.getUserToken(WodeShiyongquanActivity.this));
		}

		@Override
		protected void onPostExecute(ShiYongQuanModel result) {
			// Always hides the dialog shown before execute, whatever the result.
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(WodeShiyongquanActivity.this, "获取失败,请重试");
			} else {
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) { // 未登录
					UIHelper.unloginToMain(WodeShiyongquanActivity.this);
				} else if (result.getMessage() != null && !result.getMessage().equals("") && result.getMessage().equals("error")) {
					UIHelper.showToast(WodeShiyongquanActivity.this, "获取失败");
				} else {
					Intent intent = new Intent();
					// Both targets use request code 2050; their result codes 2000 and 2002 are
					// handled at the top of onActivityResult.
					intent.putExtra("cardinfomodel", result);
					if (type == 1) {
						intent.setClass(WodeShiyongquanActivity.this, ShiYongQuanActivity.class);
						startActivityForResult(intent, 2050);
					} else {
						intent.setClass(WodeShiyongquanActivity.this, QuerenshouhuoActivity.class);
						startActivityForResult(intent, 2050);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the return button, so the caller gets RESULT_OK. Focus and camera keys
		// are consumed and do nothing; other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			returnBtn.performClick();
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:

			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
