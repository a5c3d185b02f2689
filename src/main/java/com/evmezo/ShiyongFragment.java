/*
 * Shows a paged list of goods for one city in a pull-down list with an ad header, filtered by one
 * of three select types, a category, a sort order or distance from the current location. Every
 * list load runs in one of the AsyncTask inner classes, which call JsonUtil in the background with
 * the fragment's shared query fields (pageIndex, pageSize, selectType, viewType, cityID,
 * categoryID, memberID, sort) and write the reply into dadatas, total and the ad fields before
 * updateData and initGuanggao redraw. The fields outlive the view: onCreateView runs initUi,
 * initEvent and then initData, and only the first or a forced initData fetches, while later ones
 * redraw from the kept fields. Loads that need a location register a one-shot callback on
 * BMapApiApp and then start or poke its location client. Tapping an item checks its state and
 * login, then loads order details and opens a confirmation screen.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.evmezo.adapter.CategoryAdapter;
import com.evmezo.adapter.IndicatorFragmentAdapter;
import com.evmezo.adapter.ShiyongDaAdapter;
import com.evmezo.adapter.ShiyongXiaoAdapter;
import com.evmezo.model.city.CityModel;
import com.evmezo.model.shiyong.ApplyFufeiOrderDetailModel;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.shiyong.CategoryModel;
import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.model.shiyong.GoodsModel;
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

/**
 * 体验
 */
public class ShiyongFragment extends Fragment {

	/**
	 * 是否需要刷新
	 */
	private boolean isRef = true;
	/**
	 * 页码
	 */
	private int pageIndex = 1;
	/**
	 * 每页条数
	 */
	private int pageSize = 20;
	/**
	 * 总条数
	 */
	private int total = 0;
	/**
	 * 外卖类型
	 */
	private int selectType = 1;
	/**
	 * 页面类型
	 */
	private int viewType = 2;
	/**
	 * 排序方式，取值见sortDatas
	 */
	private int sort = 0;
	/**
	 * 城市ID
	 */
	private int cityID = 1;
	/**
	 * token
	 */
	private String token;

	/**
	 * Guard for paging: onLoadMore clears it before starting a page task and GetGoodsPageAsyncTask
	 * sets it back, so load-more starts a new page request only after the previous one has
	 * returned.
	 */
	private boolean loading = true;

	/**
	 * Null when SPUtils reports -1 for the stored member id; item taps read it again from SPUtils
	 * before each order request.
	 */
	private Integer memberID = null;

	/**
	 * Null means no category filter; entry 0 of categoryDatas carries a null id, so choosing it
	 * clears the filter. A non-null value also keeps the empty-city fallback in GetGoodsAsyncTask
	 * from firing.
	 */
	private Integer categoryID = null;
	/**
	 * Created in onCreateView; every background task calls it, so no task may start before that.
	 */
	private JsonUtil jsonUtil = null;

	/**
	 * Its background and the three buttons' text colours are set by the select-type click handlers
	 * and set again in initData when a view is rebuilt.
	 */
	private LinearLayout selectTypeLayout;// 顶部种类选择
	private TextView selectTypeBtn1;// 种类一
	private TextView selectTypeBtn2;// 种类二
	private TextView selectTypeBtn3;// 种类三

	private PullDownListView pullDownListView;
	private ImageView noBodyImg;// 没数据显示
	private ProgressBar progress;
	private RelativeLayout shiyongTitleLayout;
	private RelativeLayout leftBtn;// 选择城市按钮
	private RelativeLayout rightBtn;// 列表选择按钮
	private ImageView rightBtnIcon;// 列表按钮图标
	private TextView cityNameTxt;// 城市名

	/**
	 * The ListView inside pullDownListView; both adapters take turns on this one list, so the
	 * field name does not tie it to either mode.
	 */
	private ListView shiyongDaList;

	/**
	 * Current rows, read by whichever adapter is active. A full load replaces the reference with
	 * the server's list and a later page appends to it, so its size is the count compared with
	 * total in onLoadMore.
	 */
	private List<GoodsModel.Model> dadatas = new ArrayList<GoodsModel.Model>();// 大图数据
	private ShiyongDaAdapter shiyongDaAdapter;// 大图模式适配器
	private ShiyongXiaoAdapter shiyongXiaoAdapter;// 小图模式适配器

	/**
	 * Kept so a new full load can cancel the running one; a cancelled AsyncTask does not run
	 * onPostExecute, so an older, slower reply cannot overwrite newer rows.
	 */
	private GetGoodsAsyncTask getGoodsTask;

	private RelativeLayout categoryLayout;// 分类布局
	private ProgressBar categoryProgress;// 分类数据获取进度
	private RelativeLayout categoryBtn;// 分类按钮
	private ImageView categoryIcon;// 分类按钮图标
	private TextView categoryTxt;// 分类按钮文字
	private ImageView categoryJiantou;// 分类箭头
	private GetCategoryAsyncTask getCategoryTask;
	private ListView categorylist;
	private CategoryAdapter categoryAdapter;// 分类、排序数据适配器
	/**
	 * 1 = category panel, 2 = distance panel, 3 = sort panel. Closing the panels through
	 * categoryLayout.performClick sets it back to 1, which also takes later pages out of distance
	 * order.
	 */
	private int categoryType = 1;// 选择的是种类还是排序
	/**
	 * Filled by GetCategoryAsyncTask and reused afterwards; categoryBtn only fetches while it is
	 * empty.
	 */
	private List<CategoryModel> categoryDatas = new ArrayList<CategoryModel>();
	/**
	 * Each entry's id is the value stored in sort and sent to the server; id 3 is also the fixed
	 * order used by GetGoodsJuliAsyncTask and by paging in distance mode.
	 */
	private List<CategoryModel> sortDatas = new ArrayList<CategoryModel>();

	private TextView juliLayoutLine;
	private RelativeLayout addressLayout;
	private RelativeLayout sortJuliBtn;// 距离按钮
	private RelativeLayout sortBtn;// 排序按钮
	private TextView sortJuliTxt;// 距离按钮文字
	private TextView sortTxt;// 排序按钮文字
	private ImageView sortJuliIcon;// 距离按钮图标
	private ImageView sortIcon;// 排序按钮图标
	private ImageView sortJuliJiantou;// 距离箭头
	private ImageView sortJiantou;// 排序箭头

	private TextView addressTxt;
	private RelativeLayout addressBtn;
	private GetGoodsJuliAsyncTask getGoodsJuliTask;

	/**
	 * Resolves the located city name to a server city; started only from the location callback in
	 * initData.
	 */
	private GetCityAsyncTask getCityTask;
	private AlertDialog alert;

	/**
	 * Carousel ads from the last full load that returned goods; cleared when a load returns none.
	 */
	private List<GoodsAdModel> addatas = new ArrayList<GoodsAdModel>();
	/**
	 * The second banner; initGuanggao puts it on guanggaoLayout2's tag, which guanggaoClick reads.
	 */
	private GoodsAdModel adModel = null;
	private LinearLayout guanggaoLayout;
	private IndicatorFragmentAdapter guanggaoAdapter;// 轮播广告适配器
	private ViewPager guanggaoPager;
	private CirclePageIndicator guanggaoIndicator;
	private LinearLayout guanggaoLayout2;
	private ImageView guanggao2Icon;
	/**
	 * Checked for null so the same instance is kept when the view is rebuilt.
	 */
	private BitmapUtil bitmaputil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This method runs again whenever the fragment rebuilds its view, so the page restarts at
		// 1 and the member id is reread each time.
		jsonUtil = new JsonUtil(getActivity());
		pageIndex = 1;
		memberID = SPUtils.getUserMemId(getActivity());
		if (memberID == -1)
			memberID = null;
		// The fields survive a view rebuild, so the size check keeps the six sort entries from
		// being added twice.
		if (sortDatas.size() <= 0) {
			sortDatas.add(new CategoryModel(0, "默认排序"));
			sortDatas.add(new CategoryModel(1, "最新发布"));
			sortDatas.add(new CategoryModel(2, "人气最高"));
			sortDatas.add(new CategoryModel(3, "离我最近"));
			sortDatas.add(new CategoryModel(4, "价格最低"));
			sortDatas.add(new CategoryModel(5, "价值最高"));
		}
		if (bitmaputil == null)
			bitmaputil = new BitmapUtil();
		// Order matters: initUi assigns the views that initEvent attaches listeners to and that
		// initData writes into.
		View view = initUi(inflater, container);
		initEvent();
		initData(false);
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData(boolean forceRefresh) {
		// The first call (isRef starts true) or a forced one loads from the server; a later view
		// rebuild takes the else branch and only redraws the kept rows, ads and selections without
		// a request.
		if (isRef || forceRefresh) {
			String cityname = SPUtils.getCityName(getActivity());
			int cityid = SPUtils.getCityId(getActivity());
			// 尚未定位到城市
			if (cityid == -100) {
				// The callback is registered before the location client is started or asked, so a
				// fix that arrives quickly still finds it.
				showProgress();
				((BMapApiApp) getActivity().getApplication())
						.setRefresh(new BMapApiApp.MaplocationRefresh() {

							// Runs when a location arrives: starts the city lookup, then
							// unregisters itself so later location updates do not repeat it.
							@Override
							public void refresh() {
								// The user may have left: a fragment without its activity has
								// nothing to show the city in.
								if (getActivity() == null)
									return;
								// Cancelling an earlier lookup leaves only the newest one able to
								// deliver its result.
								if (getCityTask != null) {
									getCityTask.cancel(true);
									getCityTask = null;
								}
								getCityTask = new GetCityAsyncTask();
								getCityTask.execute();

								((BMapApiApp) getActivity().getApplication())
										.setRefresh(null);

							}
						});
				// A running client is asked for a new fix; a stopped one is started instead.
				if (((BMapApiApp) getActivity().getApplication()).mLocationClient
						.isStarted()) {
					((BMapApiApp) getActivity().getApplication()).mLocationClient
							.requestLocation();
				} else
					((BMapApiApp) getActivity().getApplication()).mLocationClient
							.start();
			} else {
				// A known city skips locating: the saved id and name are used and goods load at
				// once.
				cityID = cityid;
				cityNameTxt.setText(cityname);
				showProgress();
				// A scroll may have hidden the title bar and tabs through onHide, so they are
				// shown again before loading.
				if (shiyongTitleLayout.getVisibility() == View.GONE) {
					shiyongTitleLayout.setVisibility(View.VISIBLE);
					((MainActivity) getActivity()).showOrHideTab(true);
				}
				startGetGoodsTask(false);
			}
			// Cleared whichever branch ran, so later rebuilds reload only when forceRefresh is
			// passed.
			isRef = false;
		} else {
			String cityname = SPUtils.getCityName(getActivity());
			cityNameTxt.setText(cityname);
			updateData();
			noBodyImg.setVisibility(View.GONE);
			initGuanggao();
			// viewType 1 gets the xiao icon and any other value the da icon, the same pairing
			// rightBtn uses.
			if (viewType == 1) {
				rightBtnIcon
						.setImageResource(R.drawable.shiyong_title_right_xiao_icon);
			} else {
				rightBtnIcon
						.setImageResource(R.drawable.shiyong_title_right_da_icon);
			}
			// Repeats the select-type click handlers: selectType 2 belongs to the third button and
			// hides the distance button, while 3 belongs to the second.
			if (selectType == 1) {
				selectTypeLayout
						.setBackgroundResource(R.drawable.shiyong_top_item1);
				selectTypeBtn1.setTextColor(Color.parseColor("#fb4470"));
				selectTypeBtn2.setTextColor(getResources().getColor(
						android.R.color.white));
				selectTypeBtn3.setTextColor(getResources().getColor(
						android.R.color.white));
				sortJuliBtn.setVisibility(View.VISIBLE);
				juliLayoutLine.setVisibility(View.VISIBLE);
			} else if (selectType == 2) {
				selectTypeLayout
						.setBackgroundResource(R.drawable.shiyong_top_item3);
				selectTypeBtn1.setTextColor(getResources().getColor(
						android.R.color.white));
				selectTypeBtn2.setTextColor(getResources().getColor(
						android.R.color.white));
				selectTypeBtn3.setTextColor(Color.parseColor("#fb4470"));
				sortJuliBtn.setVisibility(View.GONE);
				juliLayoutLine.setVisibility(View.GONE);
			} else if (selectType == 3) {
				selectTypeLayout
						.setBackgroundResource(R.drawable.shiyong_top_item2);
				selectTypeBtn1.setTextColor(getResources().getColor(
						android.R.color.white));
				selectTypeBtn2.setTextColor(Color.parseColor("#fb4470"));
				selectTypeBtn3.setTextColor(getResources().getColor(
						android.R.color.white));
				sortJuliBtn.setVisibility(View.VISIBLE);
				juliLayoutLine.setVisibility(View.VISIBLE);
			}
			// Only categoryType 2 is restored here; clicking addressBtn asks for a new location
			// and reloads the list in distance order from page 1.
			if (categoryType == 2) {
				categoryIcon
						.setImageResource(R.drawable.shiyong_type_jiantou_icon);
				sortJuliIcon
						.setImageResource(R.drawable.shiyong_type_jiantou_select_icon);
				sortIcon.setImageResource(R.drawable.shiyong_type_jiantou_icon);

				categoryTxt.setTextColor(Color.parseColor("#666666"));
				sortJuliTxt.setTextColor(Color.parseColor("#fb4470"));
				sortTxt.setTextColor(Color.parseColor("#666666"));

				categoryJiantou.setVisibility(View.GONE);
				sortJuliJiantou.setVisibility(View.VISIBLE);
				sortJiantou.setVisibility(View.GONE);

				addressLayout.setVisibility(View.VISIBLE);
				categoryLayout.setVisibility(View.GONE);
				addressBtn.performClick();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService calls are paired with the one in onPause so the stats library can time this
		// page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Running tasks are dropped so that none of them reaches the fragment after it has lost its
		// activity. A pending location callback stays with the application and checks for itself.
		if (getGoodsTask != null)
			getGoodsTask.cancel(true);
		if (getCategoryTask != null)
			getCategoryTask.cancel(true);
		if (getGoodsJuliTask != null)
			getGoodsJuliTask.cancel(true);
		if (getCityTask != null)
			getCityTask.cancel(true);
	}

	/**
	 * Looks up every view and builds both list adapters around the shared itemClick listener; the
	 * spinner and empty image start hidden and nothing is fetched here.
	 */
	private View initUi(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.activity_shiyong, container,
				false);
		shiyongTitleLayout = (RelativeLayout) view
				.findViewById(R.id.shiyong_title_all_layout);
		leftBtn = (RelativeLayout) view.findViewById(R.id.shiyong_title_left_btn);
		rightBtn = (RelativeLayout) view
				.findViewById(R.id.shiyong_title_right_btn);
		rightBtnIcon = (ImageView) view
				.findViewById(R.id.shiyong_title_right_btn_icon);
		cityNameTxt = (TextView) view.findViewById(R.id.shiyong_city_name);
		noBodyImg = (ImageView) view.findViewById(R.id.shiyong_no_body);
		noBodyImg.setVisibility(View.GONE);
		pullDownListView = (PullDownListView) view
				.findViewById(R.id.shiyong_list);
		progress = (ProgressBar) view.findViewById(R.id.shiyong_progress);
		progress.setVisibility(View.GONE);
		shiyongDaAdapter = new ShiyongDaAdapter(getActivity(), itemClick);
		shiyongXiaoAdapter = new ShiyongXiaoAdapter(getActivity(), itemClick);
		// Must be assigned before addHeader, which adds the ad header to this list.
		shiyongDaList = pullDownListView.mListView;
		// Load-more starts switched off; onLoadMore turns it on only while total exceeds the
		// loaded rows.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);

		// The header is added before setAdapter; on older Android versions ListView.addHeaderView
		// throws once an adapter is set.
		addHeader(inflater);
		// A rebuilt view keeps the mode the user chose; updateData fills only that mode's adapter.
		shiyongDaList.setAdapter(viewType == 1 ? shiyongXiaoAdapter : shiyongDaAdapter);

		selectTypeLayout = (LinearLayout) view
				.findViewById(R.id.shiyong_selecttype_bj);
		selectTypeBtn1 = (TextView) view.findViewById(R.id.shiyong_selecttype1);
		selectTypeBtn2 = (TextView) view.findViewById(R.id.shiyong_selecttype2);
		selectTypeBtn3 = (TextView) view.findViewById(R.id.shiyong_selecttype3);
		sortJuliBtn = (RelativeLayout) view
				.findViewById(R.id.shiyong_child_sort_juli);
		juliLayoutLine = (TextView) view
				.findViewById(R.id.shiyong_child_sort_juli_line);
		categoryBtn = (RelativeLayout) view
				.findViewById(R.id.shiyong_child_category);
		sortBtn = (RelativeLayout) view.findViewById(R.id.shiyong_child_sort);
		sortJuliTxt = (TextView) view
				.findViewById(R.id.shiyong_child_sort_juli_txt);
		categoryTxt = (TextView) view
				.findViewById(R.id.shiyong_child_category_txt);
		sortTxt = (TextView) view.findViewById(R.id.shiyong_child_sort_txt);

		sortJuliIcon = (ImageView) view
				.findViewById(R.id.shiyong_child_sort_juli_icon);
		categoryIcon = (ImageView) view
				.findViewById(R.id.shiyong_child_category_icon);
		sortIcon = (ImageView) view.findViewById(R.id.shiyong_child_sort_icon);

		sortJuliJiantou = (ImageView) view
				.findViewById(R.id.shiyong_child_sort_juli_jiantou);
		categoryJiantou = (ImageView) view
				.findViewById(R.id.shiyong_child_category_jiantou);
		sortJiantou = (ImageView) view
				.findViewById(R.id.shiyong_child_sort_jiantou);
		categorylist = (ListView) view.findViewById(R.id.shiyong_category_list);
		categoryLayout = (RelativeLayout) view
				.findViewById(R.id.shiyong_category_layout);
		categoryProgress = (ProgressBar) view
				.findViewById(R.id.shiyong_category_progress);
		// One adapter serves both the category and the sort panel; categoryBtn and sortBtn each
		// feed it their own list and selected id.
		categoryAdapter = new CategoryAdapter(getActivity());
		categorylist.setAdapter(categoryAdapter);

		addressLayout = (RelativeLayout) view.findViewById(R.id.shiyong_address);
		addressTxt = (TextView) view.findViewById(R.id.shiyong_address_txt);
		addressBtn = (RelativeLayout) view.findViewById(R.id.shiyong_address_btn);
		return view;
	}

	/**
	 * Builds the list header holding the ad carousel and the second banner; both use
	 * guanggaoClick, and their content arrives later through initGuanggao.
	 */
	private void addHeader(LayoutInflater inflater) {
		View view = inflater.inflate(
				R.layout.activity_shiyong_guanggao_head, null);
		guanggaoLayout = (LinearLayout) view
				.findViewById(R.id.shiyong_guanggao_head_layout);
		guanggaoAdapter = new IndicatorFragmentAdapter(getChildFragmentManager(), guanggaoClick);
		guanggaoPager = (ViewPager) view.findViewById(R.id.pager);
		guanggaoPager.removeAllViews();
		guanggaoPager.setAdapter(guanggaoAdapter);
		guanggaoIndicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);
		guanggaoIndicator.setViewPager(guanggaoPager);
		// While a finger moves on the carousel, parents are told not to intercept, so the
		// pull-down list does not take a horizontal swipe as its own scroll; UP or CANCEL hands
		// control back. Returning false lets the pager still handle every event.
		guanggaoPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					guanggaoPager.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					guanggaoPager.requestDisallowInterceptTouchEvent(true);
					break;
				default:
					break;
				}
				return false;
			}

		});

		guanggaoLayout2 = (LinearLayout) view
				.findViewById(R.id.shiyong_guanggao2_head_layout);
		guanggaoLayout2.setOnClickListener(guanggaoClick);
		guanggao2Icon = (ImageView) view
				.findViewById(R.id.shiyong_guanggao2_head_icon);
		shiyongDaList.addHeaderView(view);
	}

	/**
	 * Wires every control. Many handlers end with categoryLayout.performClick(), which closes both
	 * panels and resets categoryType to 1, followed by a reload from page 1.
	 */
	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CityActivity.class);
				// Request code 6000 is matched in onActivityResult, which forces a full reload
				// when a city is chosen.
				startActivityForResult(intent, 6000);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the adapter on the same list and reloads from page 1, since viewType is
				// also sent with the request.
				if (viewType == 1) {
					viewType = 2;
					shiyongDaList.setAdapter(shiyongDaAdapter);
					rightBtnIcon
							.setImageResource(R.drawable.shiyong_title_right_da_icon);
				} else {
					viewType = 1;
					shiyongDaList.setAdapter(shiyongXiaoAdapter);
					rightBtnIcon
							.setImageResource(R.drawable.shiyong_title_right_xiao_icon);
				}
				categoryLayout.performClick();
				pageIndex = 1;
				startGetGoodsTask(false);
			}
		});

		pullDownListView
				.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

					@Override
					public void onRefresh() {// 下拉刷新数据
						// Pull-down starts over at page 1. In distance mode the refresh goes
						// through a new location fix; otherwise startGetGoodsTask(true) skips the
						// full-screen spinner so only the pull indicator shows.
						pageIndex = 1;
						onShow();
						if (categoryType == 2) {
							addressBtn.performClick();
						} else
							startGetGoodsTask(true);

					}

					@Override
					public void onLoadMore() {// 上拉加载更多数据
						// Example with pages of 20: total 45 with 40 rows loaded moves pageIndex
						// from 2 to 3 and fetches page 3; at 45 rows nothing is requested and the
						// footer closes at once.
						if (loading) {
							loading = false;
							int size = dadatas.size();
							if (total > size) {
								pullDownListView.setMore(true);
								pageIndex++;
								new GetGoodsPageAsyncTask().execute();
							} else {
								pullDownListView.onLoadMoreComplete();
								loading = true;
							}
						}

					}

					@Override
					public void onHide() {
						// Scrolling hides the title bar and the activity's tabs, and onShow brings
						// them back; both check visibility first so repeated calls change nothing.
						if (shiyongTitleLayout.getVisibility() == View.VISIBLE) {
							shiyongTitleLayout.setVisibility(View.GONE);
							((MainActivity) getActivity()).showOrHideTab(false);
						}
					}

					@Override
					public void onShow() {
						if (shiyongTitleLayout.getVisibility() == View.GONE) {
							shiyongTitleLayout.setVisibility(View.VISIBLE);
							((MainActivity) getActivity()).showOrHideTab(true);
						}
					}
				});

		categorylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into the panel's data list: categoryDatas for type 1,
				// whose entry 0 has a null id and clears the filter, and sortDatas for type 3.
				// Type 2 shows addressLayout instead of this list, so it has no case here.
				switch (categoryType) {
				case 1:
					categoryID = categoryDatas.get(position).getId();
					break;
				case 3:
					sort = sortDatas.get(position).getId();
					break;
				}
				categoryLayout.performClick();
				pageIndex = 1;
				startGetGoodsTask(false);
			}
		});

		selectTypeBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each select-type button acts only when it changes the type; switching clears the
				// category and sort filters and reloads from page 1.
				if (selectType != 1) {
					selectType = 1;
					selectTypeLayout
							.setBackgroundResource(R.drawable.shiyong_top_item1);
					selectTypeBtn1.setTextColor(Color.parseColor("#fb4470"));
					selectTypeBtn2.setTextColor(getResources().getColor(
							android.R.color.white));
					selectTypeBtn3.setTextColor(getResources().getColor(
							android.R.color.white));
					sortJuliBtn.setVisibility(View.VISIBLE);
					juliLayoutLine.setVisibility(View.VISIBLE);
					categoryLayout.performClick();
					pageIndex = 1;
					sort = 0;
					categoryID = null;
					startGetGoodsTask(false);
				}

			}
		});

		selectTypeBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second button stores selectType 3 and the third stores 2; initData and
				// itemClick use these values, not the button order.
				if (selectType != 3) {
					selectType = 3;
					selectTypeLayout
							.setBackgroundResource(R.drawable.shiyong_top_item2);
					selectTypeBtn1.setTextColor(getResources().getColor(
							android.R.color.white));
					selectTypeBtn2.setTextColor(Color.parseColor("#fb4470"));
					selectTypeBtn3.setTextColor(getResources().getColor(
							android.R.color.white));
					sortJuliBtn.setVisibility(View.VISIBLE);
					juliLayoutLine.setVisibility(View.VISIBLE);
					categoryLayout.performClick();
					pageIndex = 1;
					sort = 0;
					categoryID = null;
					startGetGoodsTask(false);
				}
			}
		});

		selectTypeBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectType != 2) {
					selectType = 2;
					selectTypeLayout
							.setBackgroundResource(R.drawable.shiyong_top_item3);
					selectTypeBtn1.setTextColor(getResources().getColor(
							android.R.color.white));
					selectTypeBtn2.setTextColor(getResources().getColor(
							android.R.color.white));
					selectTypeBtn3.setTextColor(Color.parseColor("#fb4470"));
					// Type 2 offers no distance sorting, so its button and divider are hidden.
					sortJuliBtn.setVisibility(View.GONE);
					juliLayoutLine.setVisibility(View.GONE);
					categoryLayout.performClick();
					pageIndex = 1;
					sort = 0;
					categoryID = null;
					startGetGoodsTask(false);
				}
			}
		});

		categoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Serves as the close-all action: every header button returns to the unselected
				// look, both panels hide and categoryType goes back to 1. Other handlers and
				// GetGoodsAsyncTask.onPreExecute call it through performClick.
				categoryIcon
						.setImageResource(R.drawable.shiyong_type_jiantou_icon);
				sortJuliIcon
						.setImageResource(R.drawable.shiyong_type_jiantou_icon);
				sortIcon.setImageResource(R.drawable.shiyong_type_jiantou_icon);

				categoryTxt.setTextColor(Color.parseColor("#666666"));
				sortJuliTxt.setTextColor(Color.parseColor("#666666"));
				sortTxt.setTextColor(Color.parseColor("#666666"));

				categoryJiantou.setVisibility(View.GONE);
				sortJuliJiantou.setVisibility(View.GONE);
				sortJiantou.setVisibility(View.GONE);

				categoryLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
				categoryType = 1;
			}
		});

		categoryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the category panel when it is closed or another panel is showing; a second
				// tap on an open category panel closes it.
				if (categoryLayout.getVisibility() == View.GONE
						|| categoryType != 1) {
					categoryType = 1;

					categoryIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_select_icon);
					sortJuliIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_icon);
					sortIcon.setImageResource(R.drawable.shiyong_type_jiantou_icon);

					categoryTxt.setTextColor(Color.parseColor("#fb4470"));
					sortJuliTxt.setTextColor(Color.parseColor("#666666"));
					sortTxt.setTextColor(Color.parseColor("#666666"));

					categoryJiantou.setVisibility(View.VISIBLE);
					sortJuliJiantou.setVisibility(View.GONE);
					sortJiantou.setVisibility(View.GONE);

					categoryLayout.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.GONE);

					// Categories are fetched only the first time; later opens reuse categoryDatas
					// and mark categoryID as selected.
					if (categoryDatas.size() <= 0) {
						startCategoryTask();
					} else
						categoryAdapter.notifyDataSetChanged(categoryDatas,
								categoryID);
				} else
					categoryLayout.performClick();

			}
		});

		sortJuliBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the distance panel fetches by distance right away through addressBtn.
				// Tapping it again while open closes the panels, which sets categoryType back to
				// 1, and reloads in the plain sort order.
				if (addressLayout.getVisibility() == View.GONE
						|| categoryType != 2) {
					categoryType = 2;

					categoryIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_icon);
					sortJuliIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_select_icon);
					sortIcon.setImageResource(R.drawable.shiyong_type_jiantou_icon);

					categoryTxt.setTextColor(Color.parseColor("#666666"));
					sortJuliTxt.setTextColor(Color.parseColor("#fb4470"));
					sortTxt.setTextColor(Color.parseColor("#666666"));

					categoryJiantou.setVisibility(View.GONE);
					sortJuliJiantou.setVisibility(View.VISIBLE);
					sortJiantou.setVisibility(View.GONE);

					addressLayout.setVisibility(View.VISIBLE);
					categoryLayout.setVisibility(View.GONE);

					addressBtn.performClick();
				} else {
					categoryLayout.performClick();
					pageIndex = 1;
					startGetGoodsTask(false);
				}

			}
		});

		sortBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sort panel with sortDatas and the current sort id marked; no request
				// is made until an entry is picked.
				if (categoryLayout.getVisibility() == View.GONE
						|| categoryType != 3) {
					categoryType = 3;

					categoryIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_icon);
					sortJuliIcon
							.setImageResource(R.drawable.shiyong_type_jiantou_icon);
					sortIcon.setImageResource(R.drawable.shiyong_type_jiantou_select_icon);

					categoryTxt.setTextColor(Color.parseColor("#666666"));
					sortJuliTxt.setTextColor(Color.parseColor("#666666"));
					sortTxt.setTextColor(Color.parseColor("#fb4470"));

					categoryJiantou.setVisibility(View.GONE);
					sortJuliJiantou.setVisibility(View.GONE);
					sortJiantou.setVisibility(View.VISIBLE);

					categoryLayout.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.GONE);

					categoryAdapter.notifyDataSetChanged(sortDatas, sort);

				} else
					categoryLayout.performClick();

			}
		});

		addressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();
				// 按距离的列表整体替换，从第一页取
				pageIndex = 1;
				// The label shows only its prefix until GetGoodsJuliAsyncTask appends the located
				// address.
				addressTxt.setText(getString(R.string.dangqian));
				((BMapApiApp) getActivity().getApplication())
						.setRefresh(new BMapApiApp.MaplocationRefresh() {

							@Override
							public void refresh() {
								// The location callback can arrive after the user has switched to
								// another panel or left the app. The distance fetch runs only if
								// distance mode is still active, and the callback clears itself so
								// it fires once.
								if (getActivity() == null)
									return;
								if (categoryType == 2) {
									startGetGoodsJuliTask();
								}
								((BMapApiApp) getActivity().getApplication())
										.setRefresh(null);
							}
						});
				// Same start-or-request pattern as in initData; the callback above does the fetch.
				if (((BMapApiApp) getActivity().getApplication()).mLocationClient
						.isStarted()) {
					((BMapApiApp) getActivity().getApplication()).mLocationClient
							.requestLocation();
				} else {
					((BMapApiApp) getActivity().getApplication()).mLocationClient
							.start();
				}

			}
		});

	}

	/**
	 * 刷新界面
	 */
	private void updateData() {
		// Only the adapter for the current viewType gets dadatas; the other one is filled after
		// rightBtn switches modes and reloads.
		if (viewType == 1) {
			shiyongXiaoAdapter.notifyDataSetChanged(dadatas);
		} else {
			shiyongDaAdapter.notifyDataSetChanged(dadatas);
		}
	}

	/**
	 * The carousel is shown only when there is at least one ad. The second banner shows whenever
	 * adModel is set, but without an image its tag is null, so guanggaoClick ignores taps on it.
	 */
	private void initGuanggao() {
		if (addatas.size() > 0) {
			guanggaoLayout.setVisibility(View.VISIBLE);
			guanggaoAdapter.notifyDataSetChanged(addatas);
		} else
			guanggaoLayout.setVisibility(View.GONE);
		if (adModel == null)
			guanggaoLayout2.setVisibility(View.GONE);
		else {
			guanggaoLayout2.setVisibility(View.VISIBLE);
			if (adModel.getImg() != null && adModel.getImg().length() > 0) {
				// The image address goes on the tag and the old bitmap is cleared first, so an
				// earlier banner does not stay visible while the new one loads. A cached file
				// image from bitmaputil is used when present; otherwise AsyncImageLoader fetches
				// it.
				guanggao2Icon.setTag(adModel.getImg());
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
						bitmaputil.getFileImage(adModel.getImg()));
				guanggao2Icon.setImageBitmap(null);
				if (bitmap != null && bitmap.get() != null)
					guanggao2Icon.setImageBitmap(bitmap.get());
				else {
					AsyncImageLoader loader = new AsyncImageLoader(
							getActivity(), guanggao2Icon);
					loader.execute(adModel.getImg());
				}
				guanggaoLayout2.setTag(adModel);
			} else
				guanggaoLayout2.setTag(null);
		}
	}

	/**
	 * 调用获取外卖任务
	 */
	private void startGetGoodsTask(boolean isShuaxin) {
		// isShuaxin is true for pull-to-refresh, where the pull indicator already shows progress;
		// every other load hides the list behind the spinner.
		if (!isShuaxin)
			showProgress();
		// Only the newest full load may write dadatas, so the previous task is cancelled first and
		// its onPostExecute never runs.
		if (getGoodsTask != null) {
			getGoodsTask.cancel(true);
			getGoodsTask = null;
		}
		getGoodsTask = new GetGoodsAsyncTask();
		getGoodsTask.execute();
	}

	private void startCategoryTask() {
		// 取消异步任务
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}

		getCategoryTask = new GetCategoryAsyncTask();
		getCategoryTask.execute();

	}

	private void startGetGoodsJuliTask() {
		// Same cancel-then-start rule as startGetGoodsTask, for distance loads.
		if (getGoodsJuliTask != null) {
			getGoodsJuliTask.cancel(true);
			getGoodsJuliTask = null;
		}
		getGoodsJuliTask = new GetGoodsJuliAsyncTask();
		getGoodsJuliTask.execute();
	}

	/**
	 * Row taps read the row's GoodsModel.Model from the view tag. goodsState 1 opens the detail
	 * screen; otherwise a logged-in user gets an order-detail request, through
	 * GetPostApplyOrderDetailAsyncTask for selectType 2 and ApplyOrderDetailAsyncTask for other
	 * types. Without login the login screen opens with request code 3000 or 1050.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsModel.Model model = (GoodsModel.Model) v.getTag();
			if (model.getGoodsState() == 1) {
				Intent intent = new Intent();
				intent.putExtra("goodsID", model.getGoodsID() + "");
				intent.setClass(getActivity(), DetailActivity.class);
				startActivity(intent);
			} else if (model.getSelectType() == 2) {// 预约
				if (SPUtils.isLogin(getActivity())) {
					// memberID and token are reread here, since a login may have happened after
					// the view was built.
					memberID = SPUtils.getUserMemId(getActivity());
					token = SPUtils.getUserToken(getActivity());
					UIHelper.showProgress(getActivity(), null, "努力加载中...");
					new GetPostApplyOrderDetailAsyncTask().execute(model
							.getGoodsID() + "");
				} else {
					Intent i = new Intent();
					i.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(i, 3000);
				}
			} else if (SPUtils.isLogin(getActivity())) {
				memberID = SPUtils.getUserMemId(getActivity());
				token = SPUtils.getUserToken(getActivity());
				UIHelper.showProgress(getActivity(), null, "努力加载中...");
				new ApplyOrderDetailAsyncTask().execute(model.getGoodsID() + "");
			} else {
				Intent i = new Intent();
				i.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(i, 1050);
			}
		}
	};

	/**
	 * Reads a GoodsAdModel from the tapped view's tag; a null tag does nothing. Its type picks the
	 * screen: url opens a web view with the link, theme passes the link as themeID, goods as
	 * goodsID, and any other type is ignored. All use request code 2050, which onActivityResult
	 * here only forwards.
	 */
	View.OnClickListener guanggaoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsAdModel adModel = (GoodsAdModel) v.getTag();
			if (adModel != null) {
				if (adModel.getType().equals("url")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WebviewActivity.class);
					intent.putExtra("url", adModel.getLink());
					intent.putExtra("title", getString(R.string.lianjiexiangqing));
					startActivityForResult(intent, 2050);
				} else if (adModel.getType().equals("theme")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ThemeActivity.class);
					intent.putExtra("themeID", adModel.getLink());
					startActivityForResult(intent, 2050);
				} else if (adModel.getType().equals("goods")) {
					Intent intent = new Intent();
					intent.putExtra("goodsID", adModel.getLink());
					intent.setClass(getActivity(), DetailActivity.class);
					startActivityForResult(intent, 2050);
				}
			}
		}
	};

	/**
	 * These two swap the list and the full-screen spinner; each load hides the list first and its
	 * onPostExecute shows it again.
	 */
	private void hideProgress() {
		pullDownListView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		pullDownListView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Same swap for the category panel's list and its own spinner.
	 */
	private void hideCategoryProgress() {
		categorylist.setVisibility(View.VISIBLE);
		categoryProgress.setVisibility(View.GONE);
	}

	private void showCategoryProgress() {
		categorylist.setVisibility(View.GONE);
		categoryProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Full load of page pageIndex with the current filters and sort; its reply replaces dadatas.
	 */
	private class GetGoodsAsyncTask extends AsyncTask<String, String, GoodsModel> {

		@Override
		protected void onPreExecute() {
			categoryLayout.performClick();// 隐藏分类选择框
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(GoodsModel result) {
			// Both the pull indicator and the spinner are cleared, since either could have started
			// this load.
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result == null) {
				UIHelper.showToast(getActivity(), "网络异常，请重试！");
				noBodyImg.setVisibility(View.VISIBLE);
			} else if (1 != cityID && categoryID == null
					&& result.getItems().size() <= 0) {// 当前城市无数据时切回默认城市并提示未开通
				// The fallback to city 1 is saved to the same "CITY_KEY_NEW" keys that
				// GetCityAsyncTask writes, so the next full load also starts from city 1. City 1's
				// goods are then loaded from the first page.
				cityID = 1;
				cityNameTxt.setText(getResources().getString(
						R.string.city_default));

				SharedPreferences settings = getActivity()
						.getSharedPreferences("CITY_KEY_NEW",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("city_id", 1);
				edit.putString("city_name",
						getResources().getString(R.string.city_default));
				edit.commit();
				alert = new AlertDialog.Builder(getActivity())
						.setTitle("非常抱歉")
						.setMessage("您当前所在的城市尚未开通服务,我们正在积极筹备,敬请期待!")
						.setPositiveButton("好", null).setCancelable(false)
						.create(); // 创建对话框
				alert.show();
				// cityID is now 1, so if city 1 is also empty this branch is not taken again and
				// the chain stops after one retry.
				pageIndex = 1;
				startGetGoodsTask(false);
			} else {
				// A successful reply replaces the list reference, so later pages append to the
				// server's own list. Ads are kept only when goods came back; an empty reply clears
				// them and shows noBodyImg.
				total = result.getTotalRecords();
				dadatas = result.getItems();
				updateData();
				if (result.getItems().size() <= 0){
					noBodyImg.setVisibility(View.VISIBLE);
					addatas.clear();
					adModel = null;
				}
				else{
					noBodyImg.setVisibility(View.GONE);
					addatas = result.getAdItems();
					adModel = result.getAdModel();
				}
				initGuanggao();
			}

		}

		@Override
		protected GoodsModel doInBackground(String... params) {
			// Reads the latest coordinate kept on the application for each request.
			String coordinate = ((BMapApiApp) getActivity().getApplication()).coordinate;
			return jsonUtil.getGoodsList(pageIndex, pageSize,
					selectType, viewType, cityID, coordinate, categoryID,
					memberID, sort);
		}
	}

	/**
	 * Loads the next page for onLoadMore and appends it to dadatas instead of replacing it.
	 */
	private class GetGoodsPageAsyncTask extends AsyncTask<String, String, GoodsModel> {

		@Override
		protected void onPostExecute(GoodsModel result) {
			// Example: if page 3 comes back empty, pageIndex goes back to 2, so the next scroll
			// again moves it to 3 and retries.
			pullDownListView.onLoadMoreComplete();
			// Only a non-empty page updates total and the list; otherwise the page number goes
			// back, so the next scroll asks for the same page again. loading is released in every
			// case so the user can scroll to load again.
			if (result != null && result.getItems().size() > 0) {
				total = result.getTotalRecords();
				dadatas.addAll(result.getItems());
				updateData();
			} else
				pageIndex--;
			loading = true;
		}

		@Override
		protected GoodsModel doInBackground(String... params) {
			String coordinate = ((BMapApiApp) getActivity().getApplication()).coordinate;
			// A list in distance mode goes on in distance order (3), as GetGoodsJuliAsyncTask
			// started it.
			return jsonUtil.getGoodsList(pageIndex, pageSize,
					selectType, viewType, cityID, coordinate, categoryID,
					memberID, categoryType == 2 ? 3 : sort);
		}
	}

	/**
	 * Full load in distance order (sort 3) after a location fix; it replaces dadatas like
	 * GetGoodsAsyncTask, but has no city fallback and does not close the panels.
	 */
	private class GetGoodsJuliAsyncTask extends AsyncTask<String, String, GoodsModel> {

		/**
		 * Captured from the application on the background thread and shown after the label prefix
		 * in onPostExecute.
		 */
		String address = "";

		@Override
		protected void onPostExecute(GoodsModel result) {
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result == null) {
				UIHelper.showToast(getActivity(), "网络异常，请重试！");
				noBodyImg.setVisibility(View.VISIBLE);
			} else {
				total = result.getTotalRecords();
				dadatas = result.getItems();
				updateData();
				addressTxt.setText(getString(R.string.dangqian) + address);
				if (result.getItems().size() <= 0){
					noBodyImg.setVisibility(View.VISIBLE);
					addatas.clear();
					adModel = null;
				}
				else{
					noBodyImg.setVisibility(View.GONE);
					addatas = result.getAdItems();
					adModel = result.getAdModel();
				}
				initGuanggao();
			}

		}

		@Override
		protected GoodsModel doInBackground(String... params) {
			String coordinate = ((BMapApiApp) getActivity().getApplication()).coordinate;
			address = ((BMapApiApp) getActivity().getApplication()).address;
			// pageIndex is 1 here because addressBtn resets it before asking for a location.
			return jsonUtil.getGoodsList(pageIndex, pageSize,
					selectType, viewType, cityID, coordinate, categoryID,
					memberID, 3);
		}
	}

	private class GetCategoryAsyncTask extends AsyncTask<String, String, List<CategoryModel>> {

		@Override
		protected void onPreExecute() {
			showCategoryProgress();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<CategoryModel> result) {
			// An empty or missing list only raises a toast; the result is still stored and handed
			// to the adapter.
			if (result == null || result.size() <= 0) {
				UIHelper.showToast(getActivity(), "没有相关信息");
			}
			hideCategoryProgress();
			categoryDatas = result;
			categoryAdapter.notifyDataSetChanged(categoryDatas, categoryID);
		}

		@Override
		protected List<CategoryModel> doInBackground(String... params) {
			List<CategoryModel> list = jsonUtil.getCategoryList();
			// Index 0 gets a catch-all entry with a null id, so picking it sets categoryID back to
			// null. With n server categories the panel shows n + 1 rows.
			list.add(0, new CategoryModel(null, "全部分类"));
			return list;
		}
	}

	/**
	 * Maps the located city name to a server city, saves its id, name and pinyin in the
	 * CITY_KEY_NEW preferences and then loads goods for it; a null reply changes nothing.
	 */
	private class GetCityAsyncTask extends AsyncTask<String, String, CityModel> {

		@Override
		protected void onPostExecute(CityModel result) {
			if (result != null) {
				cityID = result.getCityId();
				cityNameTxt.setText(result.getCityName());
				SharedPreferences settings = getActivity()
						.getSharedPreferences("CITY_KEY_NEW",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("city_id", result.getCityId());
				edit.putString("city_name", result.getCityName());
				edit.putString("city_pinyin", result.getCityPinyin());
				edit.commit();
				startGetGoodsTask(false);
			}
		}

		@Override
		protected CityModel doInBackground(String... params) {
			String cityName = ((BMapApiApp) getActivity().getApplication()).city;
			if (cityName != null && !cityName.equals("")) {
				// Every occurrence of the city_shi string is removed before the lookup; with no
				// located name the default city name is used.
				if (cityName.lastIndexOf(getString(R.string.city_shi)) != -1) {
					cityName = cityName.replace(getString(R.string.city_shi), "");
				}
			} else
				cityName = getActivity().getResources().getString(
						R.string.city_default);
			return jsonUtil.getCurrentCity(cityName);
		}
	}

	/**
	 * Order detail for selectType 2 items; the request carries the IMEI with member id and token,
	 * and success opens FufeiHeduiActivity with the model.
	 */
	private class GetPostApplyOrderDetailAsyncTask extends
			AsyncTask<String, String, ApplyFufeiOrderDetailModel>{

		@Override
		protected void onPostExecute(ApplyFufeiOrderDetailModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			// Outcomes in order: no reply, an unlogin message (matched ignoring case) that sends
			// the user through UIHelper.unloginToMain, success, or any other failure shown as its
			// message.
			if (result == null) {
				UIHelper.showToast(getActivity(), "网络故障，请重试");
			} else if (!result.isResult()
					&& result.getMessage().equalsIgnoreCase("unlogin")) {
				UIHelper.unloginToMain(getActivity());
			} else if (result.isResult()) {
				Intent intent = new Intent();
				intent.putExtra("model", result);
				intent.setClass(getActivity(), FufeiHeduiActivity.class);
				startActivityForResult(intent, 2050);
			} else {
				UIHelper.showToast(getActivity(), result.getMessage());
			}
		}

		@Override
		protected ApplyFufeiOrderDetailModel doInBackground(
				String... params) {
			return jsonUtil.getApplyFufeiOrderDetailModel(params[0],
					memberID, token, ImeiUtil.getImei(getActivity()));
		}

	}

	/**
	 * Same outcome handling for other item types; the request carries the coordinate and cityID
	 * instead of the IMEI, and success opens DaodianHeduiActivity.
	 */
	private class ApplyOrderDetailAsyncTask extends
			AsyncTask<String, String, ApplyOrderDetail> {

		@Override
		protected void onPostExecute(ApplyOrderDetail result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(getActivity(), "网络故障，请重试");
			} else if (!result.isResult()
					&& result.getMessage().equalsIgnoreCase("unlogin")) {
				UIHelper.unloginToMain(getActivity());
			} else if (result.isResult()) {
				Intent intent = new Intent();
				intent.putExtra("model", result);
				intent.setClass(getActivity(), DaodianHeduiActivity.class);
				startActivityForResult(intent, 2050);
			} else {
				UIHelper.showToast(getActivity(), result.getMessage());
			}
		}

		@Override
		protected ApplyOrderDetail doInBackground(String... params) {
			String coordinate = ((BMapApiApp) getActivity().getApplication()).coordinate;

			return jsonUtil.getApplyOrderDetail(params[0], memberID,
					token, coordinate, cityID);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to MainActivity, whatever its request code; only a city
		// choice (6000 with RESULT_OK) is acted on here.
		if (getActivity() != null) {
			((MainActivity) getActivity()).onActivityResult(requestCode,
					resultCode, data);
			switch (requestCode) {
			case 6000:
				if (resultCode == Activity.RESULT_OK) {
					// After a new city is picked, a full reload from the first page is forced even
					// though isRef is already false.
					pageIndex = 1;
					initData(true);
				}
				break;
			}
		}
	}
}
