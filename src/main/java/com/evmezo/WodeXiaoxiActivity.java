/*
 * Shows the signed-in user's private messages and notices as two tabs that share one pull-down
 * list, with pages fetched through JsonUtil on AsyncTasks. onCreate checks login first. It then
 * loads the tab asked for by the "type" extra, or it starts LoginActivity and continues from that
 * result. Every task reads or writes the shared fields type, pageIndex, total, datas and loading.
 * A full reload fetches page 1, cancels all other tasks and replaces datas and total, while a page
 * task appends the next page. The loading flag keeps onLoadMore from starting another page request
 * while one is pending.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.TongzhiAdapter;
import com.evmezo.adapter.XiaoxiAdapter;
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class WodeXiaoxiActivity extends Activity {
	private LinearLayout titleLayout;
	private TextView leftTxt;
	private TextView rightTxt;
	private RelativeLayout returnBtn;
	private ProgressBar progress;
	private PullDownListView pullDownListView;
	private ListView list;

	private XiaoxiAdapter sixinAdapter;
	private TongzhiAdapter tongzhiAdapter;

	/**
	 * Decides which JsonUtil call every reload and page task makes, and which adapter
	 * notifyDataSetChanged binds.
	 */
	private int type = 1;// 1:私信; 2:通知;
	/**
	 * Page number read by the next task's doInBackground. Reloads reset it to 1, onLoadMore raises
	 * it before a page task, and a failed page task lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Record count from the last successful full reload. onLoadMore compares it with datas.size()
	 * to decide whether any pages remain.
	 */
	private int total = 0;
	/**
	 * Starts true so the first load-more callback is accepted.
	 */
	private boolean loading = true;
	/**
	 * Rows of the current tab. A reload swaps in the server's list object, page tasks append to
	 * that same object, and item clicks index into it.
	 */
	private List<XiaoxiModel.Model> datas = new ArrayList<XiaoxiModel.Model>();
	private JsonUtil jsonUtil;
	private MessageListAsyncTask messageListTask;
	private NoticeListAsyncTask noticeListTask;
	/**
	 * Kept so cancelPageTask can cancel a pending page when a reload or tab switch begins.
	 */
	private AsyncTask<String, String, XiaoxiModel> pageTask;// 加载下一页

	private int selectType;// 1:私信页面 ; 2:通知页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_xiaoxi);

		jsonUtil = new JsonUtil(this);

		initUi();
		initEvent();

		Intent intent = getIntent();
		// Defaults to the message tab when the extra is absent. The value is read again in
		// onActivityResult once login returns.
		selectType = intent.getIntExtra("type", 1);

		if (SPUtils.isLogin(this)) {
			if (selectType == 1) {
				startMessageListTaskTask(false);
			} else {
				// Goes through the right tab's listener. Because type starts at 1, its type != 2
				// check passes, so the tab styling is applied and notices load.
				rightTxt.performClick();
			}
		} else {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			// Request code 4056 is matched in onActivityResult, where the login outcome decides
			// whether to load or close.
			startActivityForResult(i, 4056);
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
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Coming back from a message thread reloads the message list from page 1, showing the
		// progress overlay; on the notice tab nothing is reloaded.
		case 4054:
			if (resultCode == Activity.RESULT_OK && type == 1) {
				pageIndex = 1;
				startMessageListTaskTask(false);
			}

			break;

		// A successful login loads the same tab that onCreate would have loaded. A cancelled
		// login, or one that still leaves the user logged out, closes this screen.
		case 4056:
			if (resultCode == Activity.RESULT_OK) {
				if (SPUtils.isLogin(this)) {
					if (selectType == 1) {
						startMessageListTaskTask(false);
					} else {
						rightTxt.performClick();
					}
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}

			break;
		default:
			break;
		}
	}

	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.xiaoxi_return_btn);
		titleLayout = (LinearLayout) findViewById(R.id.xiaoxi_title_layout);
		leftTxt = (TextView) findViewById(R.id.xiaoxi_title_left_txt);
		rightTxt = (TextView) findViewById(R.id.xiaoxi_title_right_txt);
		progress = (ProgressBar) findViewById(R.id.xiaoxi_progress);
		pullDownListView = (PullDownListView) findViewById(R.id.xiaoxi_list);
		// The adapters are set on the ListView held inside PullDownListView rather than on the
		// wrapper.
		list = pullDownListView.mListView;

		// The more indicator starts off; onLoadMore turns it on only when total exceeds the loaded
		// rows.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);

		sixinAdapter = new XiaoxiAdapter(WodeXiaoxiActivity.this);
		tongzhiAdapter = new TongzhiAdapter(WodeXiaoxiActivity.this);

		// The message adapter is bound first because type starts at 1.
		list.setAdapter(sixinAdapter);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back key also routes here, so leaving always reports RESULT_OK to the
				// caller.
				WodeXiaoxiActivity.this.setResult(Activity.RESULT_OK);
				WodeXiaoxiActivity.this.finish();
			}
		});
		leftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the tab already shown does nothing. Switching restarts at page 1 behind
				// the progress overlay.
				if (type != 1) {
					type = 1;
					titleLayout
							.setBackgroundResource(R.drawable.xiaoxi_title_left_bj);
					leftTxt.setTextColor(Color.parseColor("#fb4470"));
					rightTxt.setTextColor(Color.parseColor("#ffffff"));

					pageIndex = 1;

					startMessageListTaskTask(false);
				}
			}
		});
		rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type != 2) {
					type = 2;
					titleLayout
							.setBackgroundResource(R.drawable.xiaoxi_title_right_bj);
					leftTxt.setTextColor(Color.parseColor("#ffffff"));
					rightTxt.setTextColor(Color.parseColor("#fb4470"));

					pageIndex = 1;

					startNoticeListTaskTask(false);
				}
			}
		});

		pullDownListView
				.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

					@Override
					public void onShow() {

					}

					@Override
					public void onRefresh() {
						onShow();

						// Pull-to-refresh reloads page 1 of the current tab with isShuaxin true,
						// so the list stays visible instead of being hidden by the overlay.
						pageIndex = 1;
						if (type == 1) {
							startMessageListTaskTask(true);
						} else {
							startNoticeListTaskTask(true);
						}
					}

					@Override
					public void onHide() {

					}

					@Override
					public void onLoadMore() {
						// loading is true when no page request is in flight. Clearing it here
						// blocks repeated load-more callbacks until the page task's onPostExecute
						// sets it back, or until a reload cancels the page task.
						if (loading) {
							// 未处于加载中。。。
							loading = false;

							int loadedTotal = datas.size();

							// For example, with total 25 and 20 rows loaded, the next page is
							// requested; with total 20 and 20 rows, the else branch ends
							// load-more.
							if (total > loadedTotal) {
								pullDownListView.setMore(true);
								pageIndex++;

								if (type == 1) {
									pageTask = new MessageListPageAsyncTask()
											.execute(new String[] {});
								} else {
									pageTask = new NoticeListPageAsyncTask()
											.execute(new String[] {});
								}
							} else {
								// 已加载所有数据。。。
								pullDownListView.onLoadMoreComplete();

								// Nothing was started, so the guard is released at once and later
								// scroll callbacks are accepted.
								loading = true;
							}
						}
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				// 跳转站内信页面
				XiaoxiModel.Model model = datas.get((int) id);
				// Opens the tapped item's thread with request code 4054, so returning with
				// RESULT_OK reloads the message list.
				Intent i = new Intent();
				i.putExtra("threadId", model.getThreadId());
				i.setClass(WodeXiaoxiActivity.this, SixinActivity.class);
				startActivityForResult(i, 4054);
			}
		});
	}

	/**
	 * With isShuaxin false the list is hidden behind the progress bar. A pull-to-refresh passes
	 * true because the pull-down view shows its own indicator.
	 */
	private void startMessageListTaskTask(boolean isShuaxin) {
		if (!isShuaxin) {
			showProgress();
		}

		// Cancelling the earlier task with AsyncTask means its onPostExecute will not run. A
		// slower, older response therefore cannot overwrite datas or total; nor can one of the
		// notice tab.
		if (messageListTask != null) {
			messageListTask.cancel(true);
			messageListTask = null;
		}
		if (noticeListTask != null) {
			noticeListTask.cancel(true);
			noticeListTask = null;
		}
		cancelPageTask();
		messageListTask = new MessageListAsyncTask();
		messageListTask.execute(new String[] {});
	}

	/**
	 * Mirrors startMessageListTaskTask for the notice tab, cancelling every running task before
	 * starting the notice reload.
	 */
	private void startNoticeListTaskTask(boolean isShuaxin) {
		if (!isShuaxin) {
			showProgress();
		}

		if (noticeListTask != null) {
			noticeListTask.cancel(true);
			noticeListTask = null;
		}
		if (messageListTask != null) {
			messageListTask.cancel(true);
			messageListTask = null;
		}
		cancelPageTask();
		noticeListTask = new NoticeListAsyncTask();
		noticeListTask.execute(new String[] {});
	}

	/**
	 * A page request still running belongs to the list being replaced. Its onPostExecute will not
	 * run, so the load-more guard is cleared here.
	 */
	private void cancelPageTask() {
		if (pageTask != null) {
			pageTask.cancel(true);
			pageTask = null;
			loading = true;
		}
	}

	/**
	 * Full reload of the message tab. onPostExecute ends both the refresh animation and the
	 * overlay whatever the outcome, and a null result leaves datas and total unchanged.
	 */
	private class MessageListAsyncTask extends
			AsyncTask<String, String, XiaoxiModel> {

		@Override
		protected void onPostExecute(XiaoxiModel result) {
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result != null) {
				if (!result.isResult()
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					// 未登录异常
					UIHelper.unloginToMain(WodeXiaoxiActivity.this);
				} else {
					total = result.getTotalRecords();
					datas = result.getItems();
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected XiaoxiModel doInBackground(String... params) {

			// pageIndex is read when the background work runs; every caller of a reload sets it to
			// 1 beforehand.
			return jsonUtil.messageList(pageIndex,
					SPUtils.getUserMemId(WodeXiaoxiActivity.this),
					SPUtils.getUserToken(WodeXiaoxiActivity.this));
		}

	}

	/**
	 * Same flow as MessageListAsyncTask, but it calls noticeList.
	 */
	private class NoticeListAsyncTask extends
			AsyncTask<String, String, XiaoxiModel> {

		@Override
		protected void onPostExecute(XiaoxiModel result) {
			pullDownListView.onRefreshComplete();
			hideProgress();

			if (result != null) {
				if (!result.isResult()
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					// 未登录异常
					UIHelper.unloginToMain(WodeXiaoxiActivity.this);
				} else {
					total = result.getTotalRecords();
					datas = result.getItems();
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected XiaoxiModel doInBackground(String... params) {

			return jsonUtil.noticeList(pageIndex,
					SPUtils.getUserMemId(WodeXiaoxiActivity.this),
					SPUtils.getUserToken(WodeXiaoxiActivity.this));
		}

	}

	/**
	 * Fetches the page that onLoadMore numbered and appends it. onPostExecute resets loading on
	 * every outcome, which frees the guard for the next load-more.
	 */
	private class MessageListPageAsyncTask extends
			AsyncTask<String, String, XiaoxiModel> {

		@Override
		protected void onPostExecute(XiaoxiModel result) {
			pullDownListView.onRefreshComplete();

			if (result != null) {
				if (!result.isResult()
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					// 未登录异常
					UIHelper.unloginToMain(WodeXiaoxiActivity.this);
				} else {

					// Appends to the list object from the last reload; total is not updated by
					// page results.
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
		protected XiaoxiModel doInBackground(String... params) {

			return jsonUtil.messageList(pageIndex,
					SPUtils.getUserMemId(WodeXiaoxiActivity.this),
					SPUtils.getUserToken(WodeXiaoxiActivity.this));
		}

	}

	/**
	 * Same as MessageListPageAsyncTask, but it calls noticeList for the notice tab.
	 */
	private class NoticeListPageAsyncTask extends
			AsyncTask<String, String, XiaoxiModel> {

		@Override
		protected void onPostExecute(XiaoxiModel result) {
			pullDownListView.onRefreshComplete();

			if (result != null) {
				if (!result.isResult()
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					// 未登录异常
					UIHelper.unloginToMain(WodeXiaoxiActivity.this);
				} else {
					datas.addAll(result.getItems());
					notifyDataSetChanged();
				}
			} else {
				// The page was not loaded, so stepping back lets the next load-more request it
				// again.
				pageIndex--;
			}

			loading = true;
		}

		@Override
		protected XiaoxiModel doInBackground(String... params) {

			return jsonUtil.noticeList(pageIndex,
					SPUtils.getUserMemId(WodeXiaoxiActivity.this),
					SPUtils.getUserToken(WodeXiaoxiActivity.this));
		}

	}

	private void notifyDataSetChanged() {
		if (type == 1) {
			// Re-binding on every update makes the list show the current tab's adapter right after
			// a switch, before the adapter receives datas.
			list.setAdapter(sixinAdapter);
			sixinAdapter.notifyDataSetChanged(datas);
		} else {
			list.setAdapter(tongzhiAdapter);
			tongzhiAdapter.notifyDataSetChanged(datas);
		}
	}

	/**
	 * The progress bar and the list swap visibility, so only one of them shows at a time.
	 */
	private void hideProgress() {
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) WodeXiaoxiActivity.this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so with nothing focused there is no
		// keyboard to hide and the call is skipped.
		if (WodeXiaoxiActivity.this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(WodeXiaoxiActivity.this
					.getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// 监控返回键
		case KeyEvent.KEYCODE_BACK:
			// Back goes through the return button, so it gives the same RESULT_OK and finish.
			returnBtn.performClick();
			break;

		case KeyEvent.KEYCODE_FOCUS:
		// Focus and camera keys are consumed: the method returns true and does nothing else.
		case KeyEvent.KEYCODE_CAMERA:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
