/*
 * Shows a feed list with pull-down refresh and automatic load-more, headed by an ad pager and a
 * second ad banner, or by a topic header when a topic filter is picked. A row of topic chips sits
 * above the list. onCreateView builds the views and listeners, then initData either redraws from
 * kept data or starts IndexAsyncTask for page one. NewestIndexAsyncTask puts newer items in front
 * using newestId, and MoreIndexAsyncTask appends pages using pageIndex and endId. All three share
 * tops, datas, topicId and total, and every redraw hands the adapter tops followed by datas.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.IndicatorFragmentAdapter;
import com.evmezo.adapter.MeirenbangAdapter;
import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.model.meirenbang.TopicListModel;
import com.evmezo.model.meirenbang.TopicModel;
import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.CirclePageIndicator;
import com.evmezo.view.PullDownListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 美人帮美图首页
 */
public class MeirenbangFragment extends Fragment {
	private PullDownListView pullDownList;
	private ListView list;
	private MeirenbangAdapter adapter;
	private ProgressBar progress;
	private IndicatorFragmentAdapter guanggaoAdapter;
	private LinearLayout typeHeaderLayout,guanggaoLayout2,
	guanggaoAllLayout,guanggaoLayout;
	private ImageView guanggao2Icon,typeHeaderImg;
	private CirclePageIndicator mIndicator;
	private ViewPager mPager;
	private RelativeLayout huatiBtn,tiwenBtn;
	private LinearLayout contentLayout;
	private LayoutInflater inflater;
	private JsonUtil jsonUtil;
	/**
	 * Ads for the header pager; replaced wholesale by each page-one load made while topicId is 0,
	 * and an empty list hides the pager.
	 */
	private List<GoodsAdModel> addatas = new ArrayList<GoodsAdModel>();
	/**
	 * Single ad for the second banner; null hides that banner.
	 */
	private GoodsAdModel adModel = null; 
	private BitmapUtil bitmaputil;
	/**
	 * Topic filter sent with every request; 0 means all topics, and it also picks the ad header
	 * over the topic header.
	 */
	private int topicId = 0;
	private TextView typeHeaderType,typeHeaderTxt,typeHeaderRen,typeHeaderTiao;
	/**
	 * Pinned records, always placed before datas in the adapter, so item ids count them first.
	 */
	private List<IndexModel.Model> tops = new ArrayList<IndexModel.Model>();
	/**
	 * Paged records; its size is compared with total to decide whether another page exists.
	 */
	private List<IndexModel.Model> datas = new ArrayList<IndexModel.Model>();
	/**
	 * Chips for the topic row; after each load with topicId 0 it also holds a leading "全部" entry
	 * with id 0.
	 */
	private List<TopicListModel> topics = new ArrayList<TopicListModel>();
	/**
	 * Header data for the selected topic, filled only by loads with a nonzero topicId.
	 */
	private TopicModel topic;
	/**
	 * End id of the last page-one load, passed with pageIndex to every load-more request.
	 */
	private String endId;
	/** 下拉刷新取更新记录的起点；endId留作上拉分页的起点 */
	private String newestId;
	/**
	 * Only page-one loads are tracked here, so starting a new one can cancel the one still
	 * running.
	 */
	private IndexAsyncTask indexTask;
	/**
	 * True while no load-more is running; onLoadMore clears it and MoreIndexAsyncTask sets it
	 * back.
	 */
	private boolean loading = true;
	/**
	 * Record count reported by page one, raised by each refresh so prepended items are counted.
	 */
	private int total = 0;
	/**
	 * Page number of the last requested load-more page; reset to 1 by every page-one load.
	 */
	private int pageIndex = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must exist before initEvent attaches listeners to them.
		View view = initUi(inflater,container);
		jsonUtil = new JsonUtil(getActivity());
		bitmaputil = new BitmapUtil();
		// Kept for initTopics, which can run inside initData on the redraw path, so it must be set
		// first.
		this.inflater = inflater;
		initEvent();
		initData(false);
		return view;
	}
	
	  /**
	   * Each result is also passed to the host, which is cast to MainActivity. Only codes 5053
	   * (FabuActivity) and 5051 (HuatizuActivity) with RESULT_OK reload here; initData(true) then
	   * drops the topic filter and loads page one again.
	   */
	  public void onActivityResult(int requestCode, int resultCode, Intent data){
		  super.onActivityResult(requestCode, resultCode, data);
		  if(getActivity()!=null){
			  ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
			  switch (requestCode) {
			   case 5053:
				   if(resultCode==Activity.RESULT_OK){
					   initData(true);
				   }
				   break;
			   case 5051:
				   if(resultCode==Activity.RESULT_OK){
					   initData(true);
				   }
				   break;
		       default:
		     }
	      }
	  }
	  
	/*
	 * 初始化界面
	 */
	private View initUi(LayoutInflater inflater, ViewGroup container){
		View view =	inflater.inflate(R.layout.activity_meirenbang, container,false);
		huatiBtn = (RelativeLayout) view.findViewById(R.id.meirenbang_huati_btn);
		tiwenBtn = (RelativeLayout) view.findViewById(R.id.meirenbang_tiwen_btn);
		contentLayout = (LinearLayout) view.findViewById(R.id.meirenbang_top_content);
		progress = (ProgressBar) view.findViewById(R.id.meirenbang_progress);
		// Hidden at first; showProgress swaps it in for the list while page one loads.
		progress.setVisibility(View.GONE);
		pullDownList = (PullDownListView) view.findViewById(R.id.meirenbang_list);
		pullDownList.setMore(false);
		pullDownList.setAutoLoadMore(true);
		// The inner ListView of the pull-down wrapper receives the headers, the adapter and the
		// item clicks.
		list = pullDownList.mListView;
		// Headers go in before the adapter is set, which ListView requires on older platform
		// versions.
		addHeader(inflater);
		adapter = new MeirenbangAdapter(getActivity());
		list.setAdapter(adapter);
		return view;
	}
	
	/*
	 * 初始化下拉监听事件
	 */
	private void initEvent(){
		pullDownList.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onShow() {
				
			}
			
			@Override
			public void onRefresh() {
				// Calls the empty onShow. The refresh task is not kept in indexTask, so a later
				// page-one load does not cancel it.
				onShow();
				new NewestIndexAsyncTask().execute();
			}
			
			@Override
			public void onLoadMore() {
				// Example: total 45 with 20 items in datas asks for page 2. With total 20 and 20
				// items it only ends the load-more state and sets loading back to true.
				if(loading){
					loading = false;
					int size = datas.size();
					if(total > size)
					{
						pullDownList.setMore(true);
						pageIndex ++;
						new MoreIndexAsyncTask().execute();
					}else
					{
						pullDownList.onLoadMoreComplete();
						loading = true;
					}
				}
			}
			
			@Override
			public void onHide() {
				
			}
		});
		
		/*
		 * 条目点击事件
		 */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The item id is used as an index into tops followed by datas, the same order
				// handed to the adapter, so it only matches when the adapter's ids are positions
				// in that combined list. The header views (ads, topic header) have the id -1 and
				// open nothing.
				int index = (int) id;
				if(index < 0){
					return;
				}
				List<IndexModel.Model> temp = new ArrayList<IndexModel.Model>();
				temp.addAll(tops);
				temp.addAll(datas);
				// A domain other than "post" or "question" opens nothing.
				IndexModel.Model model = temp.get(index);
				if(model.getDomain().equals("post")){
					Intent i = new Intent();
					i.putExtra("xindeId", model.getId());
					i.setClass(getActivity(), XindeActivity.class);
					// Result code 5056 is only forwarded to the host activity.
					startActivityForResult(i ,5056);
				}else if(model.getDomain().equals("question")){
					Intent i = new Intent();
					i.putExtra("wentiId", model.getId());
					i.setClass(getActivity(), WendaActivity.class);
					startActivityForResult(i ,5059);
				}
			}
		});
		
		/*
		 * 话题 topic
		 */
		huatiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), HuatizuActivity.class);
				// A RESULT_OK for 5051 reloads page one through onActivityResult.
				startActivityForResult(i ,5051);
				getActivity().overridePendingTransition(R.anim.activity_push_left_in,R.anim.activity_push_left_out);
			}
		});
		
		/*
		 * 提问
		 */
		tiwenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), FabuActivity.class);
				// A RESULT_OK for 5053 reloads page one through onActivityResult.
				startActivityForResult(i ,5053);
			}
		});
	}
	
	/*
	 * 初始化数据
	 */
	private void initData(boolean isRef){
		// When the fragment's view is rebuilt while datas still holds items, the headers and list
		// are redrawn from the kept data with no new request. Otherwise the topic filter goes back
		// to 0 and paging starts again from page one.
		if(datas.size() > 0 && !isRef){
			// topicId still holds the filter from before the view was rebuilt, so it picks which
			// header comes back.
			if(topicId == 0){
				guanggaoAllLayout.setVisibility(View.VISIBLE);
				typeHeaderLayout.setVisibility(View.GONE);
				initGuanggao();
			}else{
				initTopic();
				guanggaoAllLayout.setVisibility(View.GONE);
				typeHeaderLayout.setVisibility(View.VISIBLE);
			}
			initTopics();
			List<IndexModel.Model> temp = new ArrayList<IndexModel.Model>();
			temp.addAll(tops);
			temp.addAll(datas);
			adapter.notifyDataSetChanged(temp);
		}else{
			topicId = 0;
			pageIndex = 1;
			list.requestFocusFromTouch();
	        list.setSelection(0);
			startIndexTask(false);
		}
	}
	
	/*
	 * 广告数据
	 */
	private void initGuanggao(){
		// The pager is shown only when there are ads to page through.
		if(addatas.size() >0){
			guanggaoLayout.setVisibility(View.VISIBLE);
			guanggaoAdapter.notifyDataSetChanged(addatas);
		}else{
			guanggaoLayout.setVisibility(View.GONE);
		}
		if(adModel == null){
			guanggaoLayout2.setVisibility(View.GONE);
		}else{
			guanggaoLayout2.setVisibility(View.VISIBLE);
			if(adModel.getImg() != null && adModel.getImg().length() > 0){
				// The image address is stored on the view as its tag before any loading starts.
				guanggao2Icon.setTag(adModel.getImg());
				// A bitmap the utility can read from a local file is shown at once; otherwise it
				// is fetched in the background into the same view.
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(adModel.getImg()));
				// Clears the previous bitmap so an old ad does not stay visible while the new one
				// loads.
				guanggao2Icon.setImageBitmap(null);
				if(bitmap != null && bitmap.get() != null){
					guanggao2Icon.setImageBitmap(bitmap.get());
				}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getActivity(), guanggao2Icon);
					asyncImageLoader.execute(adModel.getImg());
				}
				// guanggaoClick reads the ad from this tag. With no image the tag is null, so taps
				// on the banner do nothing.
				guanggaoLayout2.setTag(adModel);
			}else{
				guanggaoLayout2.setTag(null);
			}
		}
	}
	
	/*
	 * Topic
	 */
	private void initTopic(){
		// With no topic loaded the header keeps whatever it showed before.
		if(topic != null){
			typeHeaderImg.setTag(topic.getImage());
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(topic.getImage()));
			typeHeaderImg.setImageBitmap(null);
			if(bitmap != null && bitmap.get() != null){
				typeHeaderImg.setImageBitmap(bitmap.get());
			}else{
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getActivity(), typeHeaderImg);
				asyncImageLoader.execute(topic.getImage());
			}
			typeHeaderType.setText(topic.getTitle());
			typeHeaderTxt.setText(topic.getContent());
			// For example, 12 followers show as "12人关注" and 30 items as "30条内容".
			typeHeaderRen.setText(topic.getFollowers() + "人关注");
			typeHeaderTiao.setText(topic.getItems() + "条内容");
		}
	}
	
	/*
	 * 话题
	 */
	private void initTopics(){
		// The row is rebuilt from scratch on each call, which is how a new selection moves the
		// check mark.
		contentLayout.removeAllViews();
		for (int i = 0; i < topics.size(); i++) {
			TopicListModel model = topics.get(i);
			View view = inflater.inflate(R.layout.activity_meirenbang_top_item,null);
			TextView txt = (TextView) view.findViewById(R.id.item_txt);
			TextView img = (TextView) view.findViewById(R.id.select_img);
			txt.setText(model.getTitle());
			// Only the chip whose id equals topicId shows the marker; with topicId 0 that is the
			// "全部" chip.
			if(topicId == model.getId()){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
			view.setTag(model);
			view.setOnClickListener(topicClick);
			contentLayout.addView(view);
		}
	}
	
	/*
	 * 顶部话题点击
	 */
	View.OnClickListener topicClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TopicListModel model = (TopicListModel) v.getTag();
			// Switches the filter and redraws the chips at once, before the new page one arrives.
			topicId = model.getId();
			initTopics();
			list.requestFocusFromTouch();
	        list.setSelection(0);
	        pageIndex = 1;
	        // Goes through startIndexTask, so any page-one load still running is cancelled and the
	        // progress bar replaces the list.
	        startIndexTask(false);
		}
	};
	
	/*
	 * 广告点击事件
	 */
	View.OnClickListener guanggaoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag comes from a pager page or from the second banner; a null tag is ignored.
			GoodsAdModel model = (GoodsAdModel) v.getTag();
			if(model != null){
				// The link is used as a web address for "url" and as an id for "theme" and
				// "goods"; other types open nothing.
				if(model.getType().equals("url")){//超链接
					Intent intent = new Intent();
					intent.setClass(getActivity(), WebviewActivity.class);
					intent.putExtra("url", model.getLink());
					intent.putExtra("title", getString(R.string.lianjiexiangqing));
					// Code 2050 is handled only by forwarding to the host activity.
					startActivityForResult(intent ,2050);
				}else if(model.getType().equals("theme")){
					Intent intent = new Intent();
					intent.setClass(getActivity(), ThemeActivity.class);
					intent.putExtra("themeID", model.getLink());
					startActivityForResult(intent ,2050);
				}else if(model.getType().equals("goods")){
					Intent intent = new Intent();
					intent.putExtra("goodsID", model.getLink());
					intent.setClass(getActivity(), DetailActivity.class);
					startActivityForResult(intent ,2050);
				}
			}
		}
	};
	
	/*
	 * 添加头
	 */
	private void addHeader(LayoutInflater inflater){
		// This ad header is added first and the topic header second. Both stay in the list for
		// good, and only their visibility changes between filters.
		View guanggaoHeaderView = inflater.inflate(R.layout.activity_shiyong_guanggao_head, null);
		guanggaoAllLayout = (LinearLayout) guanggaoHeaderView.findViewById(R.id.shiyong_guanggao_layout);
		guanggaoLayout = (LinearLayout) guanggaoHeaderView.findViewById(R.id.shiyong_guanggao_head_layout);
		// The pager pages are fragments, so they use the child fragment manager.
		guanggaoAdapter = new IndicatorFragmentAdapter(getChildFragmentManager(),guanggaoClick);
		mPager = (ViewPager) guanggaoHeaderView.findViewById(R.id.pager);
		mPager.removeAllViews();
		mPager.setAdapter(guanggaoAdapter);
		mIndicator = (CirclePageIndicator) guanggaoHeaderView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the finger moves, the pager stops the list from taking the gesture so
				// sideways swipes reach it. Up or cancel releases that, and returning false lets
				// the pager handle each event as usual.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				 case MotionEvent.ACTION_CANCEL:
				        mPager.requestDisallowInterceptTouchEvent(false);
				        break;
				case MotionEvent.ACTION_MOVE:
			        mPager.requestDisallowInterceptTouchEvent(true);
			        break;
				}
				return false;
			}
		});
		guanggaoLayout2 = (LinearLayout) guanggaoHeaderView.findViewById(R.id.shiyong_guanggao2_head_layout);
		guanggaoLayout2.setOnClickListener(guanggaoClick);
		guanggao2Icon = (ImageView) guanggaoHeaderView.findViewById(R.id.shiyong_guanggao2_head_icon);
		list.addHeaderView(guanggaoHeaderView);
		
		View typeHeaderView = inflater.inflate(R.layout.activity_meirenbang_header, null);
		typeHeaderLayout = (LinearLayout) typeHeaderView.findViewById(R.id.meirenbang_header_layout);
		typeHeaderImg = (ImageView) typeHeaderView.findViewById(R.id.meirenbang_header_img);
		typeHeaderType  = (TextView) typeHeaderView.findViewById(R.id.meirenbang_header_type);
		typeHeaderTxt = (TextView) typeHeaderView.findViewById(R.id.meirenbang_header_txt);
		typeHeaderRen = (TextView) typeHeaderView.findViewById(R.id.meirenbang_header_ren_txt);
		typeHeaderTiao = (TextView) typeHeaderView.findViewById(R.id.meirenbang_header_tiao_txt);
		list.addHeaderView(typeHeaderView);
	}
	
	/*
	 * 开始从网络获取首页数据
	 */
	private void startIndexTask(boolean isShuaxin){
		// Every caller shown passes false, so each page-one load hides the list behind the
		// progress bar.
		if(!isShuaxin){//如果不是刷新，则显示进度条
			showProgress();
		}
		// A task cancelled this way gets onCancelled instead of onPostExecute, so only the latest
		// filter's result reaches the list.
		if(indexTask != null){
			indexTask.cancel(true);
			indexTask = null;
		}
		indexTask = new IndexAsyncTask();
		indexTask.execute();
	}
	
	//隐藏进度条
	private void hideProgress(){
		pullDownList.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}
	
	//显示进度条
	private void showProgress(){
		pullDownList.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Paired with onResume to report this page's statistics.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/*
	 * 获取记录
	 */
	private class IndexAsyncTask extends AsyncTask<String, String, IndexModel>{

		@Override
		protected void onPostExecute(IndexModel result) {
			// The refresh state ends and the list returns whether the request succeeded or not.
			pullDownList.onRefreshComplete();
			hideProgress();
			// On failure the old lists stay as they were and only a toast shows.
			if(result == null){
				UIHelper.showToast(getActivity(), "网络异常，请重试！");
			}else{
				// topicId is read when the result arrives; a changed filter would already have
				// cancelled this task.
				if(topicId == 0){
					//显示广告和话题列表
					addatas = result.getAdItems();
					adModel = result.getAdModel();
					guanggaoAllLayout.setVisibility(View.VISIBLE);
					typeHeaderLayout.setVisibility(View.GONE);
					initGuanggao();					
					topics = result.getTopics();
					// The leading "全部" chip with id 0 lets the user return from a topic to the
					// unfiltered list.
					topics.add(0, new TopicListModel(0, "全部"));
					initTopics();
				}else{
					//隐藏广告，显示话题头部
					topic = result.getTopic();
					guanggaoAllLayout.setVisibility(View.GONE);
					typeHeaderLayout.setVisibility(View.VISIBLE);
					initTopic();
				}
				// Both ids start from the same end point, so refresh and load-more begin where
				// page one left off.
				endId = newestId = result.getEndId();
				total = result.getTotalRecords();
				
				// Page one replaces both lists instead of adding to them.
				tops = result.getTops();//置顶记录
				datas = result.getItems();
				List<IndexModel.Model> temp = new ArrayList<IndexModel.Model>();
				temp.addAll(tops);
				temp.addAll(datas);
				adapter.notifyDataSetChanged(temp);
			}
		}
		
		@Override
		protected IndexModel doInBackground(String... params) {
			// Runs off the main thread with the filter, the stored member id and the device IMEI.
			return jsonUtil.getIndex(topicId,SPUtils.getUserMemId(getActivity()),ImeiUtil.getImei(getActivity()));
		}
		
	}
	
	/*
	 * 下拉
	 */
	private class NewestIndexAsyncTask extends AsyncTask<String, String, IndexModel>{
		@Override
		protected void onPostExecute(IndexModel result) {
			// Unlike page-one loads, a refresh never shows the progress bar.
			pullDownList.onRefreshComplete();
			if(result == null){
				UIHelper.showToast(getActivity(), "网络异常，请重试！");
			}else{
				// Moves the refresh start so the next pull only asks for records newer than these.
				newestId = result.getEndId();
				// Example: total 45 plus 3 new items gives 48, keeping total ahead of datas.size()
				// by the same amount.
				total += result.getItems().size();
				// New records go before the paged ones but still after the pinned tops.
				datas.addAll(0, result.getItems());
				List<IndexModel.Model> temp = new ArrayList<IndexModel.Model>();
				temp.addAll(tops);
				temp.addAll(datas);
				adapter.notifyDataSetChanged(temp);
			}
		}
		
		@Override
		protected IndexModel doInBackground(String... params) {
			// Sends the current filter and newestId as the point after which to fetch newer
			// records.
			return jsonUtil.getNewstIndex(topicId ,newestId);
		}
		
	}
	
	/*
	 * 上拉
	 */
	private class MoreIndexAsyncTask extends AsyncTask<String, String, IndexModel>{
		@Override
		protected void onPostExecute(IndexModel result) {
			pullDownList.onRefreshComplete();
			if(result == null){
				// Steps back so the next load-more asks for the same page again.
				pageIndex --;
				UIHelper.showToast(getActivity(), "网络异常，请重试！");
			}else{
				datas.addAll(result.getItems());
				List<IndexModel.Model> temp = new ArrayList<IndexModel.Model>();
				temp.addAll(tops);
				temp.addAll(datas);
				adapter.notifyDataSetChanged(temp);
			}
			// Set on success and on failure alike, so load-more can run again.
			loading = true;
		}
		
		@Override
		protected IndexModel doInBackground(String... params) {
			// The request combines pageIndex with the endId of the last first-page load; newer
			// items from a refresh are already counted in total.
			return jsonUtil.getMoreIndex(topicId ,pageIndex ,endId);
		}
		
	}
	
}
