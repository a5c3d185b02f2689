/*
 * Lists comments for the "goodsId" extra in a PullDownListView. onCreate checks the id, sets up
 * the list and adapter, shows a progress bar and starts GetGoodsCommentsAsyncTask, and
 * pull-to-refresh starts another task of the same kind. Each result ends the refresh, hides the
 * progress bar, replaces datas and hands it to the adapter, with noBodyImg shown when the result
 * is null or empty. The back key goes through returnBtn, which finishes the page.
 */
package com.evmezo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.DianpingAdapter;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 口碑点评列表
 */
public class DianpingActivity extends Activity {
	/**
	 * Replaced wholesale by each load, never appended to.
	 */
	private List<CommentModel> datas=new ArrayList<CommentModel>();//口碑点评列表
	private DianpingAdapter adapter;
	private ListView dianpinglist;
	private ProgressBar dianpingProgress;
	private PullDownListView pullDownListView;
	private String goodsId;
	private JsonUtil jsonUtil;
	private RelativeLayout returnBtn;
	private ImageView noBodyImg;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping);
		goodsId=getIntent().getStringExtra("goodsId");
		// Finishes and returns before any view is set up, so no task is started.
		if(goodsId==null||goodsId.equals("")){//参数出错
			UIHelper.showToast(DianpingActivity.this, "获取口碑点评失败");
			finish();
			return;
		}
		jsonUtil=new JsonUtil(DianpingActivity.this);
		initUi();
		initEvent();
		showProgress();
		new GetGoodsCommentsAsyncTask().execute();
	}

	private void initUi(){
		dianpingProgress=(ProgressBar) findViewById(R.id.dianping_progress);
		returnBtn=(RelativeLayout) findViewById(R.id.dianping_return_btn);
		pullDownListView=(PullDownListView) findViewById(R.id.dianping_list);
		noBodyImg=(ImageView) findViewById(R.id.dianping_no_body);
		noBodyImg.setVisibility(View.GONE);
		// The visible list is PullDownListView's inner mListView; load-more is turned off, which
		// matches the empty onLoadMore.
		dianpinglist=pullDownListView.mListView;
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(false);//设置能否自动加载更多
		adapter=new DianpingAdapter(DianpingActivity.this);
		dianpinglist.setAdapter(adapter);
	}
	private void initEvent(){
		pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onShow() {
			}
			@Override
			public void onHide() {
			}
			@Override
			public void onRefresh() {
				// A refresh does not call showProgress, so the list stays visible while the new
				// task runs.
				onShow();
				//下拉刷新
				new GetGoodsCommentsAsyncTask().execute();
			}

			@Override
			public void onLoadMore() {
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void hideProgress() {
		dianpingProgress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);//主页面显示
	}

	private void showProgress() {
		dianpingProgress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}
	/**
	 * 通知适配器,更新数据
	 */
	private void notifyDataSetChanged(){
		// The list is handed to the adapter through its notifyDataSetChanged(List) overload.
		adapter.notifyDataSetChanged(datas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// Back acts as a returnBtn click; focus and camera keys are consumed by returning true;
		// every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){//单击物理返回按钮
			returnBtn.performClick();
		}else if(keyCode==KeyEvent.KEYCODE_FOCUS||keyCode==KeyEvent.KEYCODE_CAMERA){//屏蔽对焦键和拍照键
		}
		else{//其它按键交给系统处理
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取口碑点评
	 */
	private class GetGoodsCommentsAsyncTask extends AsyncTask<String, String, List<CommentModel>>{
		@Override
		protected void onPostExecute(List<CommentModel> result) {
			// Called on the first load as well as after a pull-to-refresh.
			pullDownListView.onRefreshComplete();
			hideProgress();
			// A null result shows the empty image but keeps the previous datas; an empty list
			// replaces datas and also shows the image.
			if(result==null){
				noBodyImg.setVisibility(View.VISIBLE);
			}else{
				datas=result;
				notifyDataSetChanged();
				if(datas.size()>0){
					noBodyImg.setVisibility(View.GONE);
				}else{
					noBodyImg.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected List<CommentModel> doInBackground(String... params) {
			return jsonUtil.getGoodsComments(goodsId);
		}
	}

}
