/*
 * Shows one theme: a header with image, text and status, above a paged, pull-to-refresh list of
 * goods. onCreate reads the stored member and city ids and the intent's themeID and eventCode, and
 * leaves at once if themeID does not parse. ThemeStoresAsyncTask loads page one and replaces both
 * the list and the header; pulling down resets pageIndex and reruns it. Scrolling to the end runs
 * ThemeStoresPageAsyncTask, which appends one more page while total exceeds the loaded count, with
 * the loading flag allowing one page request at a time. Tapping an item opens one of two detail
 * screens with its goodsID and the eventCode.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.ShiyongDaAdapter;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.model.shiyong.ThemeModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.IntegerUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题页面
 * 
 */
public class ThemeActivity extends Activity {

	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private TextView statusTxt;
	private View headView;
	private ImageView headImg;
	private TextView headTxt;
	private ImageView noBodyImg;
	private PullDownListView pullDownListView;
	private ProgressBar progress;
	private ListView themeList;
	private ShiyongDaAdapter themeDaAdapter;

	/**
	 * One-based page number: a refresh resets it to 1, load-more raises it before the request, and
	 * a failed page takes it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Compared against the loaded item count to decide whether another page exists.
	 */
	private int total = 0;	//总记录数
	private Integer themeID = null;	//专题编号
	private int cityID = 1;			//城市编号
	/**
	 * True when no page request is pending; onLoadMore clears it and the page task, or the no-more
	 * branch, sets it back.
	 */
	private boolean loading = true;	
	/**
	 * Sent as null rather than -1 when no member id is stored.
	 */
	private Integer memberID = null;//会员编号
	private String eventCode = "";	//活动码
	
	/**
	 * Replaced wholesale by the first-page task and appended to by the page task.
	 */
	private List<GoodsModel.Model> themeDatas = new ArrayList<GoodsModel.Model>();
	private ThemeModel themeModel = null; //专题实体类



	private JsonUtil jsonUtil = null;
	private BitmapUtil bitmaputil = null;
	private LayoutInflater inflater;
	/**
	 * Kept so that starting a new first-page load can cancel the previous one.
	 */
	private ThemeStoresAsyncTask themeStoresTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_theme);
		jsonUtil = new JsonUtil(this);
		inflater = LayoutInflater.from(this);
		bitmaputil = new BitmapUtil();

		memberID = SPUtils.getUserMemId(this);
		if (memberID == -1)
			memberID = null;
		cityID = SPUtils.getCityId(this);

		Intent intent = getIntent();
		eventCode = intent.getStringExtra("eventCode");

		// A null here means the extra was missing or did not parse, and the screen closes without
		// building its UI or starting any request.
		themeID = IntegerUtil.getInt(intent.getStringExtra("themeID"));
		if (themeID == null) {
			this.finish();
			UIHelper.showToast(this, "打开主题失败");
		} else {
			initUi();
			initEvent();

			// false selects the full-screen progress, since no pull indicator is showing on first
			// entry.
			startThemeStoresTask(false);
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
	private void initUi() {
		returnBtn = (RelativeLayout) this.findViewById(R.id.theme_return_btn);
		titleTxt = (TextView) this.findViewById(R.id.theme_title_txt);
		titleTxt.setText(this.getString(R.string.zhuanti));

		statusTxt = (TextView) this.findViewById(R.id.theme_status_txt);
		statusTxt.setVisibility(View.GONE);

		noBodyImg = (ImageView) this.findViewById(R.id.theme_no_body);
		noBodyImg.setVisibility(View.GONE);

		pullDownListView = (PullDownListView) this.findViewById(R.id.theme_list);
		progress = (ProgressBar) this.findViewById(R.id.theme_progress);
		themeDaAdapter = new ShiyongDaAdapter(this, itemClick);
		
		// The header is added before setAdapter below, an order that older Android ListView
		// versions require for header views.
		themeList = pullDownListView.mListView;
		
		// Load-more starts switched off and is turned on only once a further page is known to
		// exist.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);

		addHeader();
		themeList.setAdapter(themeDaAdapter);
	}
	
	/** 添加Header */
	private void addHeader() {
		headView = inflater.inflate(R.layout.activity_theme_list_head, null);
		headImg = (ImageView) headView.findViewById(R.id.theme_head_img);
		headTxt = (TextView) headView.findViewById(R.id.theme_head_content);
		themeList.addHeaderView(headView);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//下拉刷新
  		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// Page 1 is reloaded and the first-page task replaces themeDatas, so pages
				// appended earlier are dropped.
				pageIndex = 1;
                this.onShow();
				startThemeStoresTask(true);
			}

			@Override
			public void onLoadMore() {
				if(loading){
					loading = false;
					int all = themeDatas.size();
					
					// Example: total 45 with 40 items loaded (pages 1 and 2) turns load-more on
					// and requests page 3; with all 45 loaded it goes to the else branch.
					if(total > all){
						pullDownListView.setMore(true);
						pageIndex += 1;
						new ThemeStoresPageAsyncTask().execute();
					}else{
						// Nothing left to fetch, so the indicator is closed and the gate reopened
						// at once.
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
		
	}
	/** 选中事件*/
	View.OnClickListener itemClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			GoodsModel.Model model = (GoodsModel.Model) v.getTag();
			// The view's tag must hold a GoodsModel.Model; select type 2 opens FufeiHeduiActivity
			// and any other value opens DaodianHeduiActivity, both with request code 2050.
			if (model.getSelectType() == 2) {
				Intent intent = new Intent();
				intent.putExtra("goodsID", model.getGoodsID());
				intent.putExtra("eventCode", eventCode);
				intent.setClass(ThemeActivity.this, FufeiHeduiActivity.class);
				startActivityForResult(intent, 2050);
			} else {
				Intent intent = new Intent();
				intent.putExtra("goodsID", model.getGoodsID());
				intent.putExtra("eventCode", eventCode);
				intent.setClass(ThemeActivity.this, DaodianHeduiActivity.class);
				startActivityForResult(intent, 2050);
			}
		}
	};
	
	/** 初始化header数据*/
	private void initHeaderData() {
		if (themeModel == null) {
			// Without a theme model the whole header is hidden and the status text keeps its
			// current visibility.
			headView.setVisibility(View.GONE);
		} else {
			headView.setVisibility(View.VISIBLE);
			// The status text is shown only when the theme's status is false.
			if (themeModel.getStatus()) {
				statusTxt.setVisibility(View.GONE);
			} else {
				statusTxt.setVisibility(View.VISIBLE);
			}
			if (themeModel.getAdImg() != null && !themeModel.getAdImg().equals("")) {
				headImg.setTag(themeModel.getAdImg());
				// A new SoftReference is never null, so the check below really tests whether
				// getFileImage returned a bitmap; if not, AsyncImageLoader fetches the image into
				// headImg.
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(themeModel.getAdImg()));
				// Cleared first so a previous image is not left showing while an asynchronous load
				// runs.
				headImg.setImageBitmap(null);
				if (bitmap == null || bitmap.get() == null) {
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this, headImg);
					asyncImageLoader.execute(themeModel.getAdImg());
				} else {
					headImg.setImageBitmap(bitmap.get());
				}
			}
			headTxt.setText(themeModel.getContent());
		}
	}

	/** 开始专题网络请求*/
	private void startThemeStoresTask(boolean isShuaxin){
		// isShuaxin is true for pull-to-refresh, where the list's own indicator is already
		// visible.
		if(!isShuaxin){
			showProgress();
		}
		
		// cancel(true) keeps onPostExecute of an older first-page task from running, so only the
		// newest result reaches the list.
		if(themeStoresTask  != null){
			themeStoresTask.cancel(true);
			themeStoresTask = null;
		}
		
		themeStoresTask = new ThemeStoresAsyncTask();
		themeStoresTask.execute();
	}

	/** 隐藏进度*/
	private void hideProgress(){
		pullDownListView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}
	
	/** 显示进度*/
	private void showProgress(){
		pullDownListView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	/** 专题分页商品获取*/
	private class ThemeStoresPageAsyncTask extends AsyncTask<String, String, GoodsModel>{
		
		@Override
		protected GoodsModel doInBackground(String... params) {
			// Reads pageIndex as already raised by onLoadMore.
			return jsonUtil.getThemeStores(themeID, pageIndex, pageSize,cityID,memberID);
		}
		
		@Override
		protected void onPostExecute(GoodsModel result) {
			// Closed before the result is checked, so the indicator stops on failure as well as
			// success.
			pullDownListView.onLoadMoreComplete();
			
			// A failed or empty page leaves total and the list unchanged and takes the page number
			// back, and loading is still reset so later scrolls retry the same page.
			if(result != null && result.getItems().size() >0){
				total = result.getTotalRecords();
				themeDatas.addAll(result.getItems());
				// The adapter receives the whole accumulated list, not just the new page.
				themeDaAdapter.notifyDataSetChanged(themeDatas);
			}else{
				pageIndex -= 1;
			}
			loading = true;
		}
	}
	
	/** 专题商品获取*/
	private class ThemeStoresAsyncTask extends AsyncTask<String, String, GoodsModel>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected GoodsModel doInBackground(String... params) {
			return jsonUtil.getThemeStores(themeID, pageIndex, pageSize,cityID,memberID);
		}
		
		@Override
		protected void onPostExecute(GoodsModel result) {
			// Both indicators are closed, whichever one this load started with.
			pullDownListView.onRefreshComplete();
			hideProgress();
			// On failure the current list is kept and the empty-state image is shown.
			if (result == null) {
				UIHelper.showToast(ThemeActivity.this, "网络异常，请重试！");
				noBodyImg.setVisibility(View.VISIBLE);
			} else {
				total = result.getTotalRecords();
				// The returned list object itself becomes themeDatas, so later pages are appended
				// to it.
				themeDatas= result.getItems();
				themeDaAdapter.notifyDataSetChanged(themeDatas);
				
				themeModel = result.getThemeModel();
				// A theme with no items but a model still counts as content, keeping the header
				// visible without the empty image.
				if (result.getItems().size() <= 0  && themeModel == null) {
					noBodyImg.setVisibility(View.VISIBLE);
				}else{
					noBodyImg.setVisibility(View.GONE);
				}
				// Runs after themeModel is assigned, because initHeaderData reads it.
				initHeaderData();
			}
		}
	}
}
