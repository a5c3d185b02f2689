/*
 * Shows the signed-in user's orders in three status tabs (1, 4 and 5) and loads them page by page
 * from JsonUtil.getUserPostOrders on AsyncTasks. A tab click or a reload sets pageIndex to 1 and
 * runs a full query that replaces datas, while pull-up load-more runs a page task that appends to
 * it. Both tasks read the shared fields selectType, pageIndex and pageSize in doInBackground, so
 * these must be set before execute. Results reach WodedingdanAdapter together with the current
 * tab, and an "unlogin" reply sends the user back to the main screen.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.WodedingdanAdapter;
import com.evmezo.model.wode.WodeDingdanModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class WodeDingdanActivity extends Activity {

	private RelativeLayout returnBtn;// 返回
	private Button submitBtn;// 结算
	private TextView titleTxt;// 标题
	private PullDownListView pullDownListView;
	private ListView list;
	private RelativeLayout submitBtnLayout;
	private RelativeLayout daifukuanBtn;
	private ImageView daifukuanJiantou;
	private TextView daifukuanTxt;
	private RelativeLayout daishouhuoBtn;
	private ImageView daishouhuoJiantou;
	private TextView daishouhuoTxt;
	private RelativeLayout yishouhuoBtn;
	private ImageView yishouhuoJiantou;
	private TextView yishouhuoTxt;

	private ImageView noBodyImg;// 没有内容的场景表情
	private ProgressBar progress;// 菊花
	private JsonUtil jsonUtil;
	private GetUserPostOrdersAsyncTask getUserPostOrdersTask;// 查询订单
	private GetUserPostOrdersPageAsyncTask getUserPostOrdersPageTask;// 查询下一页

	/**
	 * One-based page number; it is raised before a page task starts and lowered again if that task
	 * returns null.
	 */
	private int pageIndex = 1;// 第几页
	private int pageSize = 20;// 每页多少条
	/**
	 * Record count reported by the server. Load-more compares it with datas.size(): with total 45
	 * and pageSize 20, page 3 loads after 40 items, then 45 > 45 fails and loading stops.
	 */
	private int total = 0;
	private boolean loading = true;// 正在加载。true：没在执行；false：在执行

	/**
	 * Starts at -1 so the first tab click from onCreate never matches the current value and always
	 * triggers a load.
	 */
	private int selectType = -1;// 当前选中的是 1 待付款;4 待收货; 5 已收货

	/**
	 * A full query swaps this reference for result.getItems(), and page results are appended to
	 * whatever list it holds then.
	 */
	private List<WodeDingdanModel.Model> datas = new ArrayList<WodeDingdanModel.Model>();
	private WodedingdanAdapter adapter;// 适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodedingdan);

		jsonUtil = new JsonUtil(this);

		initUi();
		initEvent();
		// A missing extra gives 1, and every value other than 4 or 5 opens the pay tab.
		int type = getIntent().getIntExtra("selectType", 1);
		switch (type) {
		case 1:
			daifukuanBtn.performClick();
			break;
		case 4:
			daishouhuoBtn.performClick();
			break;
		case 5:
			yishouhuoBtn.performClick();
			break;
		default:
			daifukuanBtn.performClick();
			break;
		}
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
		// 2000 passes the code up and closes, 2001 reloads the current tab from page 1, and 2003
		// switches to tab 4.
		if (resultCode == 2000) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 2001) {
			pageIndex = 1;
			startGetUserPostOrdersTask(false);
		} else if (resultCode == 2003) {
			// Setting 1 first keeps the tab-4 handler from skipping, so it reloads even when tab 4
			// is already selected.
			selectType = 1;
			daishouhuoBtn.performClick();
		}
	}

	/**
	 * 初始化界面对象
	 */
	private void initUi() {
		progress = (ProgressBar) findViewById(R.id.wode_dingdan_progress);
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.wodedingdan));
		pullDownListView = (PullDownListView) findViewById(R.id.wode_dingdan_list);
		noBodyImg = (ImageView) findViewById(R.id.wode_dingdan_no_body);
		noBodyImg.setVisibility(View.GONE);
		submitBtn = (Button) findViewById(R.id.wode_dingdan_submit_btn);
		daifukuanBtn = (RelativeLayout) findViewById(R.id.wode_dingdan_daifukuan);
		daifukuanJiantou = (ImageView) findViewById(R.id.wode_dingdan_daifukuan_jiantou);
		daifukuanTxt = (TextView) findViewById(R.id.wode_dingdan_daifukuan_txt);
		daishouhuoBtn = (RelativeLayout) findViewById(R.id.wode_dingdan_daishouhuo);
		daishouhuoJiantou = (ImageView) findViewById(R.id.wode_dingdan_daishouhuo_jiantou);
		daishouhuoTxt = (TextView) findViewById(R.id.wode_dingdan_daishouhuo_txt);
		yishouhuoBtn = (RelativeLayout) findViewById(R.id.wode_dingdan_yishouhuo);
		yishouhuoJiantou = (ImageView) findViewById(R.id.wode_dingdan_yishouhuo_jiantou);
		yishouhuoTxt = (TextView) findViewById(R.id.wode_dingdan_yishouhuo_txt);
		submitBtnLayout = (RelativeLayout) findViewById(R.id.wode_dingdan_bottom_btn_layout);
		submitBtnLayout.setVisibility(View.GONE);
		list = pullDownListView.mListView;
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);
		// The clicked view's tag carries the order model; tab 4 opens the order detail for a
		// result, tab 5 opens the goods detail, and tab 1 does nothing here.
		adapter = new WodedingdanAdapter(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WodeDingdanModel.Model model = (WodeDingdanModel.Model) v.getTag();
				if (selectType == 4) {
					Intent intent = new Intent();
					intent.putExtra("orderID", model.getOrderID());
					intent.setClass(WodeDingdanActivity.this, DingdanDetailActivity.class);
					startActivityForResult(intent, 2050);
				} else if (selectType == 5) {
					Intent intent = new Intent();
					intent.putExtra("goodsID", model.getGoodsID());
					intent.setClass(WodeDingdanActivity.this, DetailActivity.class);
					startActivity(intent);
				}
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				onShow();
				pageIndex = 1;
				// Passing true keeps the list visible and the progress spinner hidden, because the
				// pull-down header already shows activity.
				startGetUserPostOrdersTask(true);
			}

			@Override
			public void onLoadMore() {
				// The guard lets only one page request run at a time. It is cleared again in the
				// page task's onPostExecute, even when the result is null, or when a reload cancels
				// the page task.
				if (loading) {
					loading = false;
					int size = datas.size();
					// More pages exist only while the server total exceeds the loaded count;
					// otherwise load-more ends and the guard is released at once.
					if (total > size) {
						pullDownListView.setMore(true);
						pageIndex++;
						getUserPostOrdersPageTask = new GetUserPostOrdersPageAsyncTask();
						getUserPostOrdersPageTask.execute();
					} else {
						pullDownListView.onLoadMoreComplete();
						loading = true;
					}

				}
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onHide() {
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getOrderIds gives a comma-separated id string, and an empty string means no
				// order is checked.
				String orderids = adapter.getOrderIds();
				if (orderids.equals("")) {
					if (alert != null) {
						alert.show();
					} else {
						// Each warning dialog is built once and reused on later clicks.
						alert = new AlertDialog.Builder(WodeDingdanActivity.this).setMessage(R.string.qinggouxuanxuyaozhifudedingdan).setPositiveButton(R.string.haode, null).setCancelable(false).create();
						alert.show();
					}
				} else if (orderids.split(",").length > 5) {
					if (lenAlert != null) {
						lenAlert.show();
					} else {
						lenAlert = new AlertDialog.Builder(WodeDingdanActivity.this).setMessage(R.string.zuiduozhinenggouxuanwugedingdan).setPositiveButton(R.string.haode, null).setCancelable(false).create();
						lenAlert.show();
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("orderIDs", orderids);
					intent.setClass(WodeDingdanActivity.this, FukuanActivity.class);
					startActivityForResult(intent, 2050);
				}
			}
		});

		daifukuanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing and loads nothing.
				if (selectType != 1) {
					selectType = 1;
					daifukuanJiantou.setVisibility(View.VISIBLE);
					daishouhuoJiantou.setVisibility(View.GONE);
					yishouhuoJiantou.setVisibility(View.GONE);
					daifukuanTxt.setTextColor(Color.parseColor("#fb4470"));
					daishouhuoTxt.setTextColor(Color.parseColor("#666666"));
					yishouhuoTxt.setTextColor(Color.parseColor("#666666"));
					// The pay bar stays hidden until the new query returns items for tab 1.
					submitBtnLayout.setVisibility(View.GONE);
					pageIndex = 1;
					startGetUserPostOrdersTask(false);
				}
			}
		});
		daishouhuoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectType != 4) {
					selectType = 4;
					daifukuanJiantou.setVisibility(View.GONE);
					daishouhuoJiantou.setVisibility(View.VISIBLE);
					yishouhuoJiantou.setVisibility(View.GONE);
					daifukuanTxt.setTextColor(Color.parseColor("#666666"));
					daishouhuoTxt.setTextColor(Color.parseColor("#fb4470"));
					yishouhuoTxt.setTextColor(Color.parseColor("#666666"));
					submitBtnLayout.setVisibility(View.GONE);
					pageIndex = 1;
					startGetUserPostOrdersTask(false);
				}
			}
		});
		yishouhuoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectType != 5) {
					selectType = 5;
					daifukuanJiantou.setVisibility(View.GONE);
					daishouhuoJiantou.setVisibility(View.GONE);
					yishouhuoJiantou.setVisibility(View.VISIBLE);
					daifukuanTxt.setTextColor(Color.parseColor("#666666"));
					daishouhuoTxt.setTextColor(Color.parseColor("#666666"));
					yishouhuoTxt.setTextColor(Color.parseColor("#fb4470"));
					submitBtnLayout.setVisibility(View.GONE);
					pageIndex = 1;
					startGetUserPostOrdersTask(false);
				}
			}
		});
	}

	/**
	 * 更新数据
	 */
	private void notifyDataSetChanged() {
		// The adapter gets the tab as well, so it can draw rows for that status.
		adapter.notifyDataSetChanged(datas, selectType);
	}

	private Dialog alert;
	private Dialog lenAlert;

	/**
	 * 开始查询订单数据
	 */
	private void startGetUserPostOrdersTask(boolean isShuaxin) {
		if (!isShuaxin) {
			// A full-screen spinner replaces the list for tab switches and result-driven reloads.
			showProgress();
		}
		if (getUserPostOrdersTask != null) {
			// An older query is cancelled so its result cannot overwrite the new tab; a cancelled
			// AsyncTask does not run onPostExecute.
			getUserPostOrdersTask.cancel(true);
			getUserPostOrdersTask = null;
		}
		// Nor can a page still loading append to it; its guard is cleared here instead.
		if (getUserPostOrdersPageTask != null) {
			getUserPostOrdersPageTask.cancel(true);
			getUserPostOrdersPageTask = null;
			loading = true;
		}
		getUserPostOrdersTask = new GetUserPostOrdersAsyncTask();
		getUserPostOrdersTask.execute();
	}

	private class GetUserPostOrdersAsyncTask extends AsyncTask<String, String, WodeDingdanModel> {

		@Override
		protected void onPostExecute(WodeDingdanModel result) {
			// The spinner and refresh header are cleared even for a null result, which leaves the
			// old list on screen.
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result != null) {
				// A false result with message "unlogin" (any case) means the session is no longer
				// valid.
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(WodeDingdanActivity.this);
				} else {
					total = result.getTotalRecords();
					datas = result.getItems();
					// An empty list shows the no-content image and hides the pay bar, and only tab
					// 1 brings the bar back.
					if (datas.size() == 0) {
						noBodyImg.setVisibility(View.VISIBLE);
						submitBtnLayout.setVisibility(View.GONE);
					} else {
						noBodyImg.setVisibility(View.GONE);
						if (selectType == 1) {
							submitBtnLayout.setVisibility(View.VISIBLE);
						}
					}
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected WodeDingdanModel doInBackground(String... params) {
			// selectType and pageIndex are read at run time on the background thread, so they must
			// not change before this runs.
			return jsonUtil.getUserPostOrders(SPUtils.getUserMemId(WodeDingdanActivity.this), selectType, SPUtils.getUserToken(WodeDingdanActivity.this), pageIndex, pageSize);
		}
	}

	private class GetUserPostOrdersPageAsyncTask extends AsyncTask<String, String, WodeDingdanModel> {

		@Override
		protected void onPostExecute(WodeDingdanModel result) {
			// Only the refresh header is cleared here, because page loads never show the
			// full-screen spinner.
			pullDownListView.onRefreshComplete();
			if (result != null) {
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(WodeDingdanActivity.this);
				} else {
					// The total is refreshed with each page, so the next load-more check uses the
					// latest count.
					total = result.getTotalRecords();
					datas.addAll(result.getItems());
					notifyDataSetChanged();
				}
			} else {
				// The page was not loaded, so the next load-more asks for it again.
				pageIndex--;
			}
			loading = true;
		}

		@Override
		protected WodeDingdanModel doInBackground(String... params) {
			return jsonUtil.getUserPostOrders(SPUtils.getUserMemId(WodeDingdanActivity.this), selectType, SPUtils.getUserToken(WodeDingdanActivity.this), pageIndex, pageSize);
		}
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		// The spinner and the list are swapped, so only one of them is visible at a time.
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back acts like the return button and sets RESULT_OK, while the focus and camera keys are
		// consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
