/*
 * Lists the shops that offer the item in the "goodsId" extra, fetched with the saved city id and
 * the application's current coordinate. areaID and lotID stay null here. Pull-to-refresh fetches
 * the whole list again, and load-more is not used. Leaving the screen, by the return button, the
 * back key or the adapter's own callback, returns the adapter's selected StoreModel in the
 * "shopmodel" extra.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.StoreAdapter;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的店铺页面
 *
 */
public class StoreActivity extends Activity {
	/** 城市ID **/
	private int cityId;
	/** 店铺ID **/
	private int shopId;
	/** 商品id **/
	private int goodsId;
	/** 地段id **/
	private Integer areaID = null;
	/** 小区id **/
	private Integer lotID = null;
	
	/** ProgressBar **/
	private ProgressBar storeProgress;
	
	/** 标题返回 **/
	private RelativeLayout returnBtn;
	
	/** 下拉列表 **/
	private PullDownListView pullDownListView;
	/** 店铺ListView **/
	private ListView storelist;
	/** 店铺列表适配器 **/
	private StoreAdapter adapter;
	
	/** 店铺列表信息 **/
	private List<StoreModel> datas = new ArrayList<StoreModel>();
	/** json数据解析 **/
	private JsonUtil jsonUtil;
	
	
	/**
	 * goodsId is required, while shopId may be missing and then reaches the adapter as -1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		Intent intent = getIntent();
		goodsId = intent.getIntExtra("goodsId", -1);
		shopId = intent.getIntExtra("shopId", -1);
		if(goodsId == -1){
			UIHelper.showToast(this, "获取店铺失败");
			finish();
			return;
		}
		
		// The city id is read once here and every later refresh reuses it.
		cityId = SPUtils.getCityId(this);
		jsonUtil = new JsonUtil(this);
		
		initUi();
		initEvent();

		
		//请求店铺列表
		showStoreProgress();
		new GetShopListAsyncTask().execute();
		
		
	}


	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	
	private void initUi(){
		storeProgress = (ProgressBar)findViewById(R.id.store_progress);
		returnBtn = (RelativeLayout)findViewById(R.id.store_return_btn);
		pullDownListView = (PullDownListView)findViewById(R.id.store_list);
		storelist = pullDownListView.mListView;
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(false);
		// The adapter receives the incoming shopId and a listener that clicks returnBtn, so a
		// selection made inside the list closes the screen with a result.
		adapter = new StoreAdapter(this, shopId, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBtn.performClick();
			}
		});
		storelist.setAdapter(adapter);
	}
	
	
	private void initEvent(){
		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				onShow();
				// Each refresh starts a new task with the same parameters and keeps the current
				// rows until it finishes.
				new GetShopListAsyncTask().execute();
			}
			@Override
			public void onLoadMore() {
				
			}
			@Override
			public void onHide() {
				
			}
			@Override
			public void onShow() {

			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// Whatever the adapter reports as selected is sent back, together with RESULT_OK.
				it.putExtra("shopmodel", adapter.getStoreModel());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
	}
	
	
	private void storeNotifyDataSetChanged() {
		adapter.notifyDataSetChanged(datas);
	}
	
	
	private void hideStoreProgress() {
		storeProgress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}
	private void showStoreProgress() {
		storeProgress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back follows the same path as the return button, so a result is always set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// 屏蔽对焦键和拍照键
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	
	private class GetShopListAsyncTask extends AsyncTask<String, String, List<StoreModel>> {
		@Override
		protected void onPostExecute(List<StoreModel> result) {
			pullDownListView.onRefreshComplete();
			hideStoreProgress();
			// A null result leaves the earlier list on screen, with the progress bar already
			// hidden.
			if(result != null){
				datas = result;
				// An empty list still replaces datas and notifies the adapter, so old rows go away
				// along with the toast.
				if(datas.size() == 0){
					UIHelper.showToast(StoreActivity.this,"很抱歉，您当前所在的城市没有相关店铺信息");
				}
				storeNotifyDataSetChanged();
			}
		}
		@Override
		protected List<StoreModel> doInBackground(String... params) {
			// The coordinate is read from the application field when the task runs, so each
			// refresh uses the latest location.
			String coordinate=((BMapApiApp) getApplication()).coordinate;
			return jsonUtil.getShopList(goodsId, cityId, coordinate, areaID, lotID);
		}
	}
}
