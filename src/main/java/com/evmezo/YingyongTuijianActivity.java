/*
 * Shows a pull-to-refresh list of recommended apps loaded in the background, and opens a tapped
 * item's browse URL with ACTION_VIEW. onCreate builds the views, wires the listeners, then starts
 * a first load behind a full-screen progress bar. A pull refresh reloads while the list stays
 * visible. Each non-null result replaces datas and is pushed to the adapter. The back key behaves
 * like the return button.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.TuijianAdapter;
import com.evmezo.model.gengduo.AppModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.PullDownListView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

public class YingyongTuijianActivity extends Activity {

	private RelativeLayout returnBtn;
	private ProgressBar progress;
	private PullDownListView pullDownListView;
	private ListView list;
	private TextView titleTxt;
	private TuijianAdapter adapter;
	private JsonUtil jsonUtil;

	/**
	 * Replaced as a whole by each non-null load result; item clicks index into it, so it has to
	 * match what the adapter last received.
	 */
	private List<AppModel> datas = new ArrayList<AppModel>();

	private GetAppListAsyncTask getAppListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingyongtuijian);
		jsonUtil = new JsonUtil(this);
		initUi();
		initEvent();
		startGetAppListTaskTask(false);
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

	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.jingpinyingyongtuijian));
		progress = (ProgressBar) findViewById(R.id.tuijian_progress);
		pullDownListView = (PullDownListView) findViewById(R.id.tuijian_list);
		// The ListView inside the pull-down view is what gets the adapter and the item click
		// listener.
		list = pullDownListView.mListView;
		// Load-more is turned off, so pull-to-refresh is the only way to reload.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(false);

		adapter = new TuijianAdapter(this);
		list.setAdapter(adapter);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullDownListView.setRefreshListioner(new OnRefreshListioner() {
			@Override
			public void onShow() {
			}
			@Override
			public void onRefresh() {
				onShow();
				// Passing true keeps the list on screen instead of swapping it for the progress
				// bar, since the pull header already shows loading.
				startGetAppListTaskTask(true);
			}
			@Override
			public void onLoadMore() {
			}
			@Override
			public void onHide() {
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The row id, not the position argument, selects the model from datas.
				int index = (int) id;
				AppModel model = datas.get(index);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW with the model's URL hands it to whichever installed app handles
				// that URI.
				intent.setData(Uri.parse(model.getBrowseUrl()));
				startActivity(intent);
			}
		});
	}

	/**
	 * isShuaxin is true for a pull refresh and false for the first load. A running task is
	 * cancelled first; a cancelled AsyncTask skips onPostExecute, so an older response cannot
	 * overwrite a newer one.
	 */
	private void startGetAppListTaskTask(boolean isShuaxin) {
		if (!isShuaxin) {
			showProgress();
		}
		if (getAppListTask != null) {
			getAppListTask.cancel(true);
			getAppListTask = null;
		}
		getAppListTask = new GetAppListAsyncTask();
		getAppListTask.execute();
	}

	private class GetAppListAsyncTask extends AsyncTask<String, String, List<AppModel>> {

		@Override
		protected List<AppModel> doInBackground(String... params) {
			// Runs off the UI thread; a null return is treated as a failed load.
			return jsonUtil.getAppList();
		}

		@Override
		protected void onPostExecute(List<AppModel> result) {
			// The pull header and progress bar are reset even when result is null, so the screen
			// never stays in a loading state; on null the previous datas stay shown.
			pullDownListView.onRefreshComplete();
			hideProgress();
			// Also hides any progress dialog shown through UIHelper.
			UIHelper.hideProgress();
			if (result != null) {
				datas = result;
				notifyDataSetChanged();
			}
		}

	}

	private void notifyDataSetChanged() {
		// Hands the current datas to the adapter so the rows follow the same list that item clicks
		// read from.
		adapter.notifyDataSetChanged(datas);
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	/**
	 * showProgress and hideProgress swap the spinner and the list, so only one of them is visible
	 * at a time.
	 */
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
