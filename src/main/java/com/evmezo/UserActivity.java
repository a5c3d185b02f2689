/*
 * Shows the signed-in member's items in three tabs, in one of two modes that curViewType selects
 * and the title-bar button toggles. Each tab keeps its own list, adapter and server total.
 * GetOrderAsyncTask reloads a tab from page 1, GetOrderPageAsyncTask appends the next page when
 * the pull-down list scrolls to its end, and GetOrderDetailAsyncTask opens a detail screen for one
 * row. All three tasks read selectType, pageIndex and curViewType when they run, so those fields
 * must be set before each task starts. With no cached member ID, LoginActivity runs first and
 * onActivityResult starts the load.
 */
package com.evmezo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.evmezo.model.CacheModel;
import com.evmezo.model.OrderDetailModel;
import com.evmezo.model.OrderModel;
import com.evmezo.model.StaticModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.UserAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends Activity {
	/**
	 * Request code for the login screen; onActivityResult matches it to tell a login result from
	 * other results.
	 */
	private static final int USER_INTENT_REQUEST_LOGIN = 1061;
	private LocationClient mLocClient;
	public TextView tvNaviTitle;
	private RelativeLayout futitle1;
	private RelativeLayout futitle2;
	private RelativeLayout futitle3;
	private TextView futitleTxt1;
	private TextView futitleTxt2;
	private TextView futitleTxt3;
	private ImageView futitleImg1;
	private ImageView futitleImg2;
	private ImageView futitleImg3;

	private ProgressBar progress;
	private ImageView noBodyImg;
	private PullDownListView pullDownListView;
	private ListView userlist;

	private Toast toast;
	private ProgressDialog progressDialog;
	private int[] totals = new int[4]; // 各页签的总数，按 selectType 存放
	private UserAdapter adapter1, adapter2, adapter3;
	/**
	 * Current tab, 1 to 3; it picks the list, adapter and totals slot that most methods use.
	 */
	private int selectType = 1;
	/**
	 * One-based page number sent with each request. Full reloads reset it to 1, and onLoadMore
	 * derives it from the tab's item count.
	 */
	private int pageIndex = 1;
	private int pageSize = 20; // 一次获取数量
	/**
	 * True while no page request is in flight. onLoadMore clears it before starting a task, and
	 * GetOrderPageAsyncTask sets it again when done, so one scroll to the end starts at most one
	 * page fetch.
	 */
	private boolean loading = true;
	/**
	 * One list per tab, in order 1 to 3. A full reload replaces the list, a page fetch appends to
	 * it, and a mode switch clears all three.
	 */
	private List<OrderModel.Model> datas1 = new ArrayList<OrderModel.Model>();
	private List<OrderModel.Model> datas2 = new ArrayList<OrderModel.Model>();
	private List<OrderModel.Model> datas3 = new ArrayList<OrderModel.Model>();
	private int memberID;
	private String token;
	private JsonUtil jsonUtil;
	private Vibrator mVibrator01 = null;
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		if(mSelectRecver != null)
			unregisterReceiver(mSelectRecver);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("view_select2");
		// A broadcast with action view_select2 switches this screen to tab 2 through handle2Click.
		registerReceiver(mSelectRecver, myIntentFilter);
		jsonUtil = new JsonUtil(UserActivity.this);
		initUi();
		initEvent();
		mLocClient = ((BMapApiApp)getApplication()).mLocationClient;
		mVibrator01 = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ((BMapApiApp)getApplication()).mVibrator01 = mVibrator01;
		mLocClient.start();
		// The cached user is rebuilt from saved preferences only when SPUtils reports a login but
		// memory holds no user.
		if (CacheModel.user == null && SPUtils.isLogin(this))
			SPUtils.initUser(this);
		// Without a member ID the login screen runs for a result, and the list is then loaded in
		// onActivityResult's RESULT_OK branch.
		if (CacheModel.user == null
				|| CacheModel.user.getMemberID() == null) {
			Intent intent = new Intent();
			intent.setClass(UserActivity.this, LoginActivity.class);
			startActivityForResult(intent, USER_INTENT_REQUEST_LOGIN);
		} else {
			memberID = CacheModel.user.getMemberID();
			token = CacheModel.user.getToken();
			// When CacheModel.type is 1, the detail for CacheModel.id is fetched at once; on
			// success its detail screen opens.
			if(CacheModel.type == 1) {
				// Any earlier dialog is cancelled first, so the single progressDialog field always
				// holds the dialog on screen.
				if (progressDialog != null)
					progressDialog.cancel();
				progressDialog = ProgressDialog.show(UserActivity.this, null, "提交中...");
				progressDialog.show();
				new GetOrderDetailAsyncTask().execute(CacheModel.id);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Credentials are read again on each resume because a login may have replaced the cached
		// user since onCreate.
		if(CacheModel.user != null) {
			memberID = CacheModel.user.getMemberID();
			token = CacheModel.user.getToken();
		}
		showProgress();
		// Each resume reloads the current tab from page 1.
		pageIndex = 1;
		if (toast != null)
			toast.cancel();
		new GetOrderAsyncTask().execute();
		StaticModel.userRefresh = false;
		StatService.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private BroadcastReceiver mSelectRecver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((UserActivity)context).handle2Click();
		}
	};

	private void initUi() {
		tvNaviTitle = (TextView) findViewById(R.id.navititle);
		futitle1 = (RelativeLayout) findViewById(R.id.user_fu_title_layout1);
		futitle2 = (RelativeLayout) findViewById(R.id.user_fu_title_layout2);
		futitle3 = (RelativeLayout) findViewById(R.id.user_fu_title_layout3);
		futitleTxt1 = (TextView) findViewById(R.id.user_fu_title_txt1);
		futitleTxt2 = (TextView) findViewById(R.id.user_fu_title_txt2);
		futitleTxt3 = (TextView) findViewById(R.id.user_fu_title_txt3);
		futitleImg1 = (ImageView) findViewById(R.id.user_fu_title_icon1);
		futitleImg2 = (ImageView) findViewById(R.id.user_fu_title_icon2);
		futitleImg3 = (ImageView) findViewById(R.id.user_fu_title_icon3);

		progress = (ProgressBar) findViewById(R.id.user_progress);
		noBodyImg = (ImageView) findViewById(R.id.user_no_body);
		pullDownListView = (PullDownListView) findViewById(R.id.user_list);
		// Adapters and item clicks go to the inner list of the pull-down view, not to the wrapper.
		userlist = pullDownListView.mListView;
		// "More" starts off and is turned on only when onLoadMore finds another page to fetch.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);
		// Only the tab 1 adapter gets a click listener; tabs 2 and 3 get null.
		adapter1 = new UserAdapter(UserActivity.this, itemClick);
		adapter2 = new UserAdapter(UserActivity.this, null);
		adapter3 = new UserAdapter(UserActivity.this, null);
	}
	
	/**
	 * Highlights tab 2 and dims the others. Items already held are shown at once; an empty list is
	 * fetched from page 1. Nothing happens if tab 2 is already selected.
	 */
	public void handle2Click() {
		if(selectType != 2) {
			selectType = 2;
			futitleTxt1.setTextColor(getResources().getColor(
					android.R.color.black));
			futitleImg1.setVisibility(View.GONE);

			futitleTxt2.setTextColor(getResources().getColor(
					R.color.index_fu_title_select_color));
			futitleImg2.setVisibility(View.VISIBLE);
			futitleTxt3.setTextColor(getResources().getColor(
					android.R.color.black));
			futitleImg3.setVisibility(View.GONE);

			showProgress();
			if (datas2.size() <= 0) {
				if (toast != null)
					toast.cancel();
				pageIndex = 1;
				new GetOrderAsyncTask().execute();
			} else {
				initData();
				hideProgress();
			}
		}
	}
	
	/**
	 * Same steps as handle2Click for tab 1. onNaviRightClick relies on it after clearing the
	 * lists, so when it switches tabs its fetch finds an empty list.
	 */
	public void handle1Click() {
		if(selectType != 1) {
			selectType = 1;
			futitleTxt1.setTextColor(getResources().getColor(
					R.color.index_fu_title_select_color));
			futitleImg1.setVisibility(View.VISIBLE);

			futitleTxt2.setTextColor(getResources().getColor(
					android.R.color.black));
			futitleImg2.setVisibility(View.GONE);
			futitleTxt3.setTextColor(getResources().getColor(
					android.R.color.black));
			futitleImg3.setVisibility(View.GONE);

			showProgress();
			if (datas1.size() <= 0) {
				if (toast != null)
					toast.cancel();
				pageIndex = 1;
				new GetOrderAsyncTask().execute();
			} else {
				initData();
				hideProgress();
			}
		}
	}

	private void initEvent() {
		pullDownListView
		.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the current tab from page 1 and replaces its list.
				pageIndex = 1;
				if (toast != null)
					toast.cancel();
				new GetOrderAsyncTask().execute();
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onHide() {
			}

			@Override
			public void onLoadMore() {
				// A second end-of-list event while a page is loading finds the gate false and is
				// ignored.
				if (loading) {
					loading = false;
					int size = 0;
					if (selectType == 1) {
						size = datas1.size();
					} else if (selectType == 2) {
						size = datas2.size();
					} else if (selectType == 3) {
						size = datas3.size();
					}
					// A page is fetched only while this tab's server total exceeds what it holds,
					// e.g. total 45 with 40 loaded asks for one more page.
					if (totals[selectType] > size) {
						pullDownListView.setMore(true);
						// pageIndex is set before the task starts because doInBackground reads
						// the field, along with selectType and curViewType, when it runs. The page
						// follows from the items this tab holds.
						pageIndex = size / pageSize + 1;
						new GetOrderPageAsyncTask().execute();
					} else {
						pullDownListView.onLoadMoreComplete();
						loading = true;
					}
				}
			}
		});

		futitle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle1Click();
			}
		});

		// Tab 2 runs the same steps as handle2Click.
		futitle2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectType != 2) {
					selectType = 2;
					futitleTxt1.setTextColor(getResources().getColor(
							android.R.color.black));
					futitleImg1.setVisibility(View.GONE);

					futitleTxt2.setTextColor(getResources().getColor(
							R.color.index_fu_title_select_color));
					futitleImg2.setVisibility(View.VISIBLE);
					futitleTxt3.setTextColor(getResources().getColor(
							android.R.color.black));
					futitleImg3.setVisibility(View.GONE);

					showProgress();
					if (datas2.size() <= 0) {
						if (toast != null)
							toast.cancel();
						pageIndex = 1;
						new GetOrderAsyncTask().execute();
					} else {
						initData();
						hideProgress();
					}
				}
			}
		});

		// Tab 3 runs the same steps for datas3 and highlights only the third tab.
		futitle3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectType != 3) {
					selectType = 3;
					futitleTxt1.setTextColor(getResources().getColor(
							android.R.color.black));
					futitleImg1.setVisibility(View.GONE);

					futitleTxt2.setTextColor(getResources().getColor(
							android.R.color.black));
					futitleImg2.setVisibility(View.GONE);

					futitleTxt3.setTextColor(getResources().getColor(
							R.color.index_fu_title_select_color));
					futitleImg3.setVisibility(View.VISIBLE);

					showProgress();
					if (datas3.size() <= 0) {
						if (toast != null)
							toast.cancel();
						pageIndex = 1;
						new GetOrderAsyncTask().execute();
					} else {
						initData();
						hideProgress();
					}
				}
			}
		});

		userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int row,
					long arg3) {
				// Row positions are one ahead of the data index, so row 1 maps to item 0 of the
				// tab's list.
				int position = row - 1;
				List<OrderModel.Model> data = null;
				if (selectType == 1) {
					data = datas1;
				}
				if (selectType == 2) {
					data = datas2;
				}
				if (selectType == 3) {
					data = datas3;
				}
				OrderModel.Model item = data.get(position);
				// Tab 1 in mode 0 and tab 2 in mode 1 fetch the row's detail. Tab 1 in mode 1
				// opens the payment screen with the goods ID and the order ID as a string. Every
				// other tab and mode pair does nothing.
				if(((selectType == 1) && (curViewType == 0)) || ((selectType == 2) && (curViewType == 1))) {
					if (progressDialog != null)
						progressDialog.cancel();
					progressDialog = ProgressDialog.show(UserActivity.this, null, "正在获取数据...");
					progressDialog.show();
					new GetOrderDetailAsyncTask().execute(item.getOrderID());
				}
				if((selectType == 1) && (curViewType == 1)) {
					Intent intent = new Intent();
					intent.putExtra("goodsId", item.getGoodsID());
					intent.putExtra("orderIDs", String.valueOf(item.getOrderID()));
					intent.setClass(UserActivity.this, FukuanActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	
	/**
	 * The clicked view's tag must hold the row's OrderModel.Model. Routing follows the same tab
	 * and mode rules as a list item click.
	 */
	public void onBtnClick(View v) {
		OrderModel.Model item = (OrderModel.Model)v.getTag();
		if(((selectType == 1) && (curViewType == 0)) || ((selectType == 2) && (curViewType == 1))) {
			if (progressDialog != null)
				progressDialog.cancel();
			progressDialog = ProgressDialog.show(UserActivity.this, null, "正在获取数据...");
			progressDialog.show();
			new GetOrderDetailAsyncTask().execute(item.getOrderID());
		}
		if((selectType == 1) && (curViewType == 1)) {
			Intent intent = new Intent();
			intent.putExtra("goodsId", item.getGoodsID());
			intent.putExtra("orderIDs", String.valueOf(item.getOrderID()));
			intent.setClass(UserActivity.this, FukuanActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows the list and hides the spinner. The empty-state image is hidden in both this method
	 * and showProgress.
	 */
	private void hideProgress() {
		pullDownListView.setVisibility(View.VISIBLE);
		noBodyImg.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		pullDownListView.setVisibility(View.GONE);
		noBodyImg.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the current tab's adapter to the list and gives it that tab's items and tab number.
	 */
	private void initData() {
		if (selectType == 1) {
			userlist.setAdapter(adapter1);
			adapter1.notifyDataSetChanged(datas1, selectType);
		} else if (selectType == 2) {
			userlist.setAdapter(adapter2);
			adapter2.notifyDataSetChanged(datas2, selectType);
		} else if (selectType == 3) {
			userlist.setAdapter(adapter3);
			adapter3.notifyDataSetChanged(datas3, selectType);
		}
	}

	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for focus and camera keys consumes them; every other key goes to the
		// default handling.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			b = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// focus and camera keys are swallowed
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_INTENT_REQUEST_LOGIN:
			switch (resultCode) {
			// RESULT_OK means login succeeded, so the cached member is read again and the list
			// loaded; a cancelled login closes this screen.
			case RESULT_OK:
				// Reloads the saved user before its ID and token are read from CacheModel.user.
				SPUtils.initUser(this);
				memberID = CacheModel.user.getMemberID();
				token = CacheModel.user.getToken();
				if(CacheModel.type == 1) {
					if (progressDialog != null)
						progressDialog.cancel();
					progressDialog = ProgressDialog.show(UserActivity.this, null, "提交中...");
					progressDialog.show();
					new GetOrderDetailAsyncTask().execute(CacheModel.id);
				}
				if (toast != null)
					toast.cancel();
				showProgress();
				// Starts the list load that onCreate skipped while no member was known.
				new GetOrderAsyncTask().execute();
				break;
			case RESULT_CANCELED:
				// Leaving the login screen without logging in closes this screen.
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * Fetches one more page for the tab that was current when it ran and appends it to that tab's
	 * list.
	 */
	private class GetOrderPageAsyncTask extends
			AsyncTask<String, String, OrderModel> {
		@Override
		protected void onPostExecute(OrderModel result) {
			// The load-more footer is reset and the gate reopened even when the result is null, so
			// a later scroll can retry.
			pullDownListView.onLoadMoreComplete();
			if (result != null) {
				if (result.selectType == 1) {
					// Page results are appended to the tab the request was made for, even if
					// another tab is selected when the reply arrives.
					datas1.addAll(result.getItems());
					adapter1.notifyDataSetChanged(datas1, result.selectType);
				} else if (result.selectType == 2) {
					datas2.addAll(result.getItems());
					adapter2.notifyDataSetChanged(datas2, result.selectType);
				} else if (result.selectType == 3) {
					datas3.addAll(result.getItems());
					adapter3.notifyDataSetChanged(datas3, result.selectType);
				}
			}
			loading = true;
		}
		@Override
		protected OrderModel doInBackground(String... params) {
			// Reads the shared fields now, so onLoadMore must set pageIndex before execute.
			return jsonUtil.getOrderList(curViewType, memberID, token, selectType, pageIndex,
					pageSize);
		}
	}
	
	// 0: trial coupons, 1: orders
	int curViewType = 0;
	/**
	 * Fetches page 1 for the current tab and replaces that tab's list and total.
	 */
	private class GetOrderAsyncTask extends AsyncTask<String, String, OrderModel> {
		@Override
		protected void onPostExecute(OrderModel result) {
			pullDownListView.onRefreshComplete();
			List<OrderModel.Model> data = null;
			// The message checks look at the tab selected when the reply arrives, which may differ
			// from result.selectType.
			if (selectType == 1) {
				data = datas1;
			}
			if (selectType == 2) {
				data = datas2;
			}
			if (selectType == 3) {
				data = datas3;
			}
			// A null result shows the list area as it is, with a message only if the current tab
			// holds nothing.
			if (result == null) {
				if (data != null && (data.size() <= 0)) {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(UserActivity.this, "没有相关信息", 2000);
					toast.show();
				}
				hideProgress();
				noBodyImg.setVisibility(View.GONE);
			} else {
				// An empty page gives a message only when the current tab is empty and the reply
				// belongs to that tab.
				if (result.getItems().size() <= 0) {
					if (data != null && (data.size() <= 0)
							&& (selectType == result.selectType)) {
						if (toast != null)
							toast.cancel();
						toast = Toast.makeText(UserActivity.this, "没有相关信息", 2000);
						toast.show();
					}
				} else {
					noBodyImg.setVisibility(View.GONE);
				}
				// Each tab keeps the count from its own most recent full refresh.
				totals[result.selectType] = result.getTotalRecords();
				// The tab's list is swapped for the returned list, so later page fetches append to
				// it.
				if (result.selectType == 1) {
					datas1 = result.getItems();
				} else if (result.selectType == 2) {
					datas2 = result.getItems();
				} else if (result.selectType == 3) {
					datas3 = result.getItems();
				}
				// initData binds the selected tab, so a reply for another tab updates that tab's
				// data but shows the selected one.
				initData();
				hideProgress();
			}
		}
		@Override
		protected OrderModel doInBackground(String... params) {
			return jsonUtil.getOrderList(curViewType, memberID, token,selectType, pageIndex,
					pageSize);
		}
	}
	/**
	 * Fetches one item's detail and opens the screen for the current mode.
	 */
	private class GetOrderDetailAsyncTask extends
			AsyncTask<Integer, String, OrderDetailModel> {
		@Override
		protected void onPostExecute(OrderDetailModel result) {
			// A null result and a false result flag both dismiss the dialog and show the same
			// failure message.
			if (result == null) {
				if(progressDialog != null)
					progressDialog.cancel();
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(UserActivity.this, "提交失败", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// On success, mode 0 opens CardInfoActivity and mode 1 opens OrderDetailActivity.
				// Both get the single fields and the whole model under order_detail_info.
				if (result.isResult()) {
					Intent intent = new Intent();
					intent.putExtra("address", result.getAddress());
					intent.putExtra("brandName", result.getBrandName());
					intent.putExtra("brief", result.getBrief());
					intent.putExtra("distance", result.getDistance());
					intent.putExtra("explain", result.getExplain());
					intent.putExtra("goodsID", result.getGoodsID());
					intent.putExtra("goodsName", result.getGoodsName());
					intent.putExtra("imgUrl", result.getImgUrl());
					intent.putExtra("orderID", result.getOrderID());
					intent.putExtra("rmind", result.isRmind());
					intent.putExtra("shopID", result.getShopID());
					intent.putExtra("shopName", result.getShopName());
					intent.putExtra("userActivity", false);
					intent.putExtra("order_detail_info", result);
					if(curViewType == 0)
						intent.setClass(UserActivity.this, CardInfoActivity.class);
					else
						intent.setClass(UserActivity.this, OrderDetailActivity.class);
					startActivity(intent);
				} else {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(UserActivity.this, "提交失败", Toast.LENGTH_SHORT);
					toast.show();
				}
				if(progressDialog != null)
					progressDialog.cancel();
			}
		}
		@Override
		protected OrderDetailModel doInBackground(Integer... params) {
			// The coordinate comes from the application object and goes to the detail request.
			String coordinate = ((BMapApiApp) getApplication()).coordinate;
			if (coordinate == null || coordinate.equals("")) {
				coordinate = ((BMapApiApp) getApplication()).coordinate;
			}
			// Member ID and token come from CacheModel.user here, not from this activity's fields.
			return jsonUtil.getOrderDetail(curViewType, params[0], CacheModel.user.getMemberID(), CacheModel.user.getToken(), coordinate);
		}
	}
	
	/**
	 * The button's label picks the mode. Tab captions, title and label all switch together, and
	 * the other mode's data is dropped.
	 */
	public void onNaviRightClick(View v) {
		Button btn = (Button)v;
		if(btn.getText().toString().equals("我的订单")) {
			curViewType = 1;
			btn.setText("我的试用券");
			futitleTxt1.setText("等待付款");
			futitleTxt2.setText("已经付款");
			futitleTxt3.setText("已经失效");
			tvNaviTitle.setText("我的订单");
		} else {
			curViewType = 0;
			btn.setText("我的订单");
			futitleTxt1.setText("尚未使用");
			futitleTxt2.setText("已经使用");
			futitleTxt3.setText("已经过期");
			tvNaviTitle.setText("我的试用券");
		}
		// Clearing all three lists makes each tab fetch again on its next selection, so no tab
		// shows rows from the old mode.
		datas1.clear();
		datas2.clear();
		datas3.clear();
		// The adapters keep their own mode, so they are told before any rows are bound.
		adapter1.curViewType = curViewType;
		adapter2.curViewType = curViewType;
		adapter3.curViewType = curViewType;
		handle1Click();
		if (toast != null)
			toast.cancel();
		// Reloads the current tab, which is now tab 1, from page 1 in the new mode.
		showProgress();
		pageIndex = 1;
		new GetOrderAsyncTask().execute();
	}
}
