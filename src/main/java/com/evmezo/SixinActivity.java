/*
 * Shows one private-message thread, whose id comes from the "threadId" extra, and lets the user
 * post a reply to it. ThreadAsyncTask loads the first page and replaces datas, total and friendId;
 * ThreadPageAsyncTask appends later pages; SendMessageAsyncTask posts a message to friendId. All
 * three read or update the shared fields pageIndex and loading. A reply can only reach a friend
 * once a thread load has set friendId, and a successful send reloads page 1 so that the new
 * message appears.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.SixinAdapter;
import com.evmezo.model.ResultModel;
import com.evmezo.model.wode.SixinModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信页面
 *
 */
public class SixinActivity extends Activity {
	/** 页面Index **/
	private int pageIndex = 1;
	/** 总条数 **/
	private int total = 0;
	/** 其他用户的id **/
	private String friendId;
	/** 可以加载 **/
	private boolean loading = true;
	
	/** 返回 **/
	private RelativeLayout returnBtn;
	/** 标题 **/
	private TextView titleTxt;
	
	/** progress **/
	private ProgressBar progress;
	
	/** PullDownListView **/
	private PullDownListView pullDownListView;
	/** ListView **/
	private ListView list;
	/** 信息内容 **/
	private List<SixinModel.Model> datas= new ArrayList<SixinModel.Model>();
	/** adapter **/
	private SixinAdapter adapter;
	
	/** 输入框 **/
	private EditText msgEdit;
	/** 提交按钮 **/
	private Button submitBtn;
	
	/** 会话id **/
	private int threadId;
	
	/** JsonUtil **/
	private JsonUtil jsonUtil;


	/** 获取会话Task **/
	private ThreadAsyncTask threadTask;
	/** 发送私信Task **/
	private SendMessageAsyncTask sendMsgTask;
	/** 加载下一页Task **/
	private ThreadPageAsyncTask threadPageTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sixin);
		jsonUtil = new JsonUtil(this);
		
		// -1 marks a missing extra; in that case the screen closes before any view is looked up.
		threadId = getIntent().getIntExtra("threadId", -1);
		if(threadId == -1){
			UIHelper.showToast(this, "获取私信失败");
			finish();
			return;
		}

		initUi();
		initEvent();
		
		// false means the full-screen progress replaces the list until the first page arrives.
		startThreadTaskTask(false);
	}
	
	
	@Override  
	protected void onResume() {
		super.onResume();  
		StatService.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
	private void initUi(){
		returnBtn = (RelativeLayout)findViewById(R.id.return_btn);
		titleTxt = (TextView)findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.sixin));
		
		progress = (ProgressBar)findViewById(R.id.sixin_progress);
		msgEdit = (EditText)findViewById(R.id.sixin_edit);
		submitBtn = (Button)findViewById(R.id.sixin_submit_btn);
		
		pullDownListView = (PullDownListView)findViewById(R.id.sixin_list);
		// Rows go into the ListView held by PullDownListView's mListView field, not into the
		// PullDownListView itself.
		list = pullDownListView.mListView;
		// Load-more starts disabled and is switched on only when onLoadMore sees that more rows
		// exist.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);
		
		adapter = new SixinAdapter(this);
		list.setAdapter(adapter);
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// Page 1 must be set before the reload starts, because ThreadAsyncTask reads
				// pageIndex when it runs.
				onShow();
				pageIndex = 1;
				startThreadTaskTask(true);
			}
			@Override
			public void onLoadMore() {
				// loading is cleared here and set again only when the page task finishes or a reload
				// cancels it, so only one next-page request runs at a time.
				if(loading == true){
					loading = false;
					int dataSize=datas.size();
					// Example: total 45 with 20 rows loaded requests page 2; total 20 with 20 rows
					// loaded ends load-more and frees the guard at once.
					if(total>dataSize){
						pullDownListView.setMore(true);
						pageIndex = pageIndex+1;
						threadPageTask = new ThreadPageAsyncTask();
						threadPageTask.execute();
					}else{
						pullDownListView.onLoadMoreComplete();
						loading = true;
					}
				}
			}
			@Override
			public void onHide() {
				hideSoftInput();
			}
			@Override
			public void onShow() {
				hideSoftInput();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; text made only of spaces is still sent.
				if(msgEdit.getText().toString().length() > 0){
					startSendMessageTaskTask();
				}else{
					UIHelper.showToast(SixinActivity.this, "请输入内容");
				}
			}
		});
	}
	
	
	/**
	 * isShuaxin is true for pull-to-refresh and after a send, where the list stays visible; false
	 * hides the list behind the progress bar.
	 */
	private void startThreadTaskTask(boolean isShuaxin) {

		if (!isShuaxin) {
			showProgress();
		}
		// Cancelling the previous load means its onPostExecute never runs, so an older response
		// cannot overwrite a newer one. A page still loading belongs to the list being replaced, so
		// it is dropped too, and the load-more guard its onPostExecute would clear is cleared here.
		if (threadTask != null) {
			threadTask.cancel(true);
			threadTask = null;
		}
		if (threadPageTask != null) {
			threadPageTask.cancel(true);
			threadPageTask = null;
			loading = true;
		}
		threadTask = new ThreadAsyncTask();
		threadTask.execute();
	}

	private void startSendMessageTaskTask() {
		// The dialog is closed either by SendMessageAsyncTask on failure or, after a successful
		// send, by the reload it starts.
		UIHelper.showProgress(this, null,"努力发送中...");
		// A cancelled earlier send never reaches onPostExecute, so only the latest send reports a
		// result.
		if (sendMsgTask != null) {
			sendMsgTask.cancel(true);
			sendMsgTask = null;
		}
		sendMsgTask = new SendMessageAsyncTask();
		sendMsgTask.execute();
	}
	
	
	/**
	 * The current datas reference is passed each time, because ThreadAsyncTask swaps in a new list
	 * object.
	 */
	private void notifyDataSetChanged() {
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
	
	
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through returnBtn so that RESULT_OK is set; focus and camera keys are consumed
		// by returning true.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// 屏蔽对焦键和拍照键
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	
	/**
	 * Fetches the page that onLoadMore has just set in pageIndex and appends it to the loaded
	 * rows.
	 */
	private class ThreadPageAsyncTask extends AsyncTask<String, String, SixinModel> {
		@Override
		protected void onPostExecute(SixinModel result) {
			pullDownListView.onRefreshComplete();
			if(result != null){
				if (result.isResult() == false
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(SixinActivity.this);
				}else{
					// New rows are added after the existing ones, so pages build up in the order
					// they are requested.
					datas.addAll(result.getItems());
					notifyDataSetChanged();
				}
			}else{
				// The page was not loaded, so the next load-more asks for it again.
				pageIndex--;
			}
			loading = true;
		}
		@Override
		protected SixinModel doInBackground(String... params) {
			// Runs on a worker thread and reads pageIndex and threadId when it runs, not when the
			// task was created.
			return jsonUtil.thread(pageIndex, SPUtils.getUserMemId(SixinActivity.this),
					SPUtils.getUserToken(SixinActivity.this), threadId);
		}
	}
	
	
	/**
	 * Loads page 1 of the thread and replaces everything that was loaded before.
	 */
	private class ThreadAsyncTask extends AsyncTask<String, String, SixinModel> {
		@Override
		protected void onPostExecute(SixinModel result) {
			pullDownListView.onRefreshComplete();
			hideProgress();
			// Closes the sending dialog when this reload was started by a successful send.
			UIHelper.hideProgress();
			// A null result keeps the rows, total and friendId already shown.
			if(result != null){
				if (result.isResult() == false
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(SixinActivity.this);
					return;
				}
				// total bounds load-more in onLoadMore, and friendId is the recipient that
				// SendMessageAsyncTask uses.
				total = result.getTotalRecords();
				friendId = result.getFriendId();
				// From here datas is the returned list itself, so later pages are appended to that
				// list.
				datas = result.getItems();
				notifyDataSetChanged();
			}
		}
		@Override
		protected SixinModel doInBackground(String... params) {
			return jsonUtil.thread(pageIndex, SPUtils.getUserMemId(SixinActivity.this),
					SPUtils.getUserToken(SixinActivity.this), threadId);
		}
	}
	
	
	private class SendMessageAsyncTask extends AsyncTask<String, String, ResultModel> {
		
		@Override
		protected void onPostExecute(ResultModel result) {
			// The keyboard is hidden whatever the outcome.
			hideSoftInput();
			if(result == null){
				UIHelper.showToast(SixinActivity.this, "信息发送失败，请重试");
				UIHelper.hideProgress();
			}else{
				if(result.isResult()){
					// On success the dialog stays up; the reload of page 1 started here hides it.
					// The input is cleared only after success.
					pageIndex = 1;
					startThreadTaskTask(true);
					msgEdit.setText("");
				}else{
					if (result.isResult() == false
							&& result.getMessage().equalsIgnoreCase("unlogin")) {
						UIHelper.unloginToMain(SixinActivity.this);
						return;
					}else{
						UIHelper.showToast(SixinActivity.this, "信息发送失败，请重试");
						UIHelper.hideProgress();
					}
				}
			}
		}
		
		@Override
		protected ResultModel doInBackground(String... params) {
			// The message is read from the input box when the task runs, and friendId is whatever
			// the last successful thread load stored.
			return jsonUtil.sendMessage(msgEdit.getText().toString(), 
						friendId, SPUtils.getUserMemId(SixinActivity.this), 
						SPUtils.getUserToken(SixinActivity.this));
		}
	}
}
