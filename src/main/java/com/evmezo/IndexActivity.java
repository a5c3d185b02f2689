/*
 * Shows a paged goods list for the stored city, with two layouts (viewType 1 or 2) and two
 * selection modes (selectType 1 or 3). onResume reads the saved city, or resolves it first through
 * GetCityAsyncTask, and then runs GetGoodsAsyncTask, which replaces the list for the current pair
 * of modes. Pull-to-refresh, the mode buttons, the category picker and a city result set pageIndex
 * back to 1 and run that task again, while scrolling to the bottom runs GetGoodsPageAsyncTask,
 * which appends. In selectType 3 a one-shot refresh callback is registered on the application
 * object before the location client starts, so the load waits for a location fix. The background
 * tasks read pageIndex, cityID, categoryID and the mode fields when they run, so these fields are
 * shared between the UI handlers and the tasks.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.baidu.mobstat.StatActivity;
import com.evmezo.model.CacheModel;
import com.evmezo.model.CategoryItemModel;
import com.evmezo.model.shiyong.CategoryModel;
import com.evmezo.model.city.CityModel;
import com.evmezo.model.GoodsModel;
import com.evmezo.model.OrderModel;
import com.evmezo.model.StaticModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.view.IndexDaAdapter;
import com.evmezo.view.IndexXiaoAdapter;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.TypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods list screen of the older version. Detail screens are started from here and back/menu keys
 * are handled as usual. Goods are kept in four lists, one per pair of viewType (1 or 2) and selectType
 * (1 or 3). Each list has its own adapter, so switching modes can reuse loaded data.
 */
public class IndexActivity extends StatActivity implements
		MainActivity.OnTabActivityResultListener {

	/**
	 * Request code used when opening CityActivity; onActivityResult acts on it only when the
	 * result code is 2000.
	 */
	private static final int INDEX_INTENT_REQUEST_CITY = 1000;

	private TextView dingweiTxt;
	/**
	 * Taken from the application object in onCreate; every start() call here is preceded by
	 * registering a refresh callback that reloads the goods once a fix arrives.
	 */
	private LocationClient mLocClient;

	/* 正常数据 */
	private PullDownListView pullDownListView;
	private ListView indexlist;
	private ImageView noBodyImg;

	/**
	 * Its click handler sets categoryID from the tapped entry and reloads page 1, so the category
	 * filter applies to all four lists.
	 */
	private TypeAdapter typeAdapter;

	/* 加载数据与正常出现数据切换 */
	private ProgressBar progress;

	/* 城市选择 */
	private Button titleCityBtn;

	/* 列表两个类型选择 */
	private Button titleViewtypeBtn;

	/* 选择器打开与关闭的按钮 */
	private ImageView typeOpenBtn;
	private ImageView typeCloseBtn;

	/* 选择器的几个布局 */
	private RelativeLayout typelayout;
	private ListView typelist;
	private ProgressBar typeProgress;

	/* 头布局文字点击事件 */
	private RelativeLayout futitlezuo;
	private RelativeLayout futitleyou;

	/* 头布局文字选中颜色 */
	private TextView futitlezuoTxt;
	private TextView futitleyouTxt;

	/* 头布局图标选中是否显示 */
	private ImageView futitlezuoImg;
	private ImageView futitleyouImg;

	/* 标题布局ID,用来下滑时消失 */
	private RelativeLayout titlelayout;

	/** 默认页索引 */
	private int pageIndex = 1;
	/** 默认页大小 */
	private int pageSize = 20;
	/** 总记录数，四个列表各一个，按 [viewType][selectType] 存放 */
	private int[][] totals = new int[3][4];

	/** 选择类型 */
	private int selectType = 1;
	/** 显示方式 */
	private int viewType = 2;

	/**
	 * Defaults to 1, which is also the fallback city: GetGoodsAsyncTask switches back to 1 and
	 * saves it when another city returns no items.
	 */
	private int cityID = 1;

	/**
	 * Starts true so the first scroll to the bottom may request a page; it is false only while
	 * GetGoodsPageAsyncTask is pending.
	 */
	private boolean loading = true;
	/**
	 * Null when no user is cached; it is refreshed from CacheModel.user in onCreate and before
	 * each full load, then sent with every goods request.
	 */
	private Integer memberID = null;
	/**
	 * Null means no category filter; the first picker entry built by GetCategoryAsyncTask carries
	 * a null id for that reason.
	 */
	private Integer categoryID = null;

	/**
	 * Kept so that a new "no data" message cancels the one still showing instead of queueing
	 * behind it.
	 */
	private Toast toast;
	/**
	 * Fed by the list's touch listener; its scroll callback hides or shows the title bar in
	 * viewType 2.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * 手机震动
	 */
	private Vibrator mVibrator01 = null;

	/**
	 * Shown by GetGoodsAsyncTask when the chosen city returns no goods and the screen falls back
	 * to city 1.
	 */
	private AlertDialog alert;

	/**
	 * JSON工具
	 */
	private JsonUtil jsonUtil = null;

	/* 适配器 */
	private IndexDaAdapter zxdaAdapter;
	/**
	 * initData maps zx adapters to selectType 1 and wb adapters to selectType 3; da adapters serve
	 * viewType 2 and xiao adapters serve viewType 1.
	 */
	private IndexDaAdapter wbdaAdapter;
	private IndexXiaoAdapter zxxiaoAdapter;
	private IndexXiaoAdapter wbxiaoAdapter;
	/* 最新，最近，定位存放数据集合 */
	private List<GoodsModel.Model> zxdadatas = new ArrayList<GoodsModel.Model>();
	/**
	 * Each list is replaced whole by GetGoodsAsyncTask and grown by GetGoodsPageAsyncTask; an
	 * empty list makes the mode handlers fetch page 1 instead of reusing it.
	 */
	private List<GoodsModel.Model> zxxiaodatas = new ArrayList<GoodsModel.Model>();
	private List<GoodsModel.Model> wbdadatas = new ArrayList<GoodsModel.Model>();
	private List<GoodsModel.Model> wbxiaodatas = new ArrayList<GoodsModel.Model>();

	/**
	 * Rows of up to three categories; it stays empty until the picker is first opened and is then
	 * replaced by whatever GetCategoryAsyncTask returns.
	 */
	private List<CategoryItemModel> types = new ArrayList<CategoryItemModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Clears the shared group list each time this screen is created.
		CacheModel.grouplist = null;
		// initUi must run before initEvent, because the listeners attach to the views that initUi
		// looks up.
		initUi();
		initEvent();
		mLocClient = ((BMapApiApp) getApplication()).mLocationClient;
		mVibrator01 = ((Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE));
		((BMapApiApp) getApplication()).mVibrator01 = mVibrator01;
		// Starts an early location fix, so a coordinate may already be available when selectType 3
		// is first chosen.
		mLocClient.start();
		// Created here, before any task runs; the order task started below and every load from
		// onResume use it.
		jsonUtil = new JsonUtil(this);
		mGestureDetector = new GestureDetector(this,
				new MyGestureListener(this));

		// The order count request needs a member ID and token, so it is started only when a user
		// is cached.
		if (CacheModel.user == null) {
			memberID = null;
		} else {
			memberID = CacheModel.user.getMemberID();
			// 获取点单数量
			new GetOrderAsyncTask().execute();
		}

		// Clears the stored privilege code each time the screen is created.
		SharedPreferences privilege_settings = getSharedPreferences(
				"PRIVILEGE_CODE_KEY", MODE_PRIVATE);
		SharedPreferences.Editor privilege_editor = privilege_settings.edit();
		privilege_editor.putString("code", null);
		privilege_editor.commit();

		// 从分享进入信息详情
		if (CacheModel.type == 2 && CacheModel.id != -1) {
			Intent intent = new Intent();
			intent.putExtra("goodsID", CacheModel.id);
			intent.setClass(this, InfoActivity.class);
			this.startActivityForResult(intent, 1065);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		pageIndex = 1;
		SharedPreferences settings = getSharedPreferences("CITY_KEY_NEW", MODE_PRIVATE);
		String cityname = settings.getString("city_name", null);
		int cityid = settings.getInt("city_id", -100);
		showProgress();
		// -100 marks a missing id; the city is resolved by location only when both the name and
		// the id are missing.
		if (cityname == null && cityid == -100) {
			// 首次进入获取地理位置所在城市
			new GetCityAsyncTask().execute();
		} else {
			cityID = cityid;
			titleCityBtn.setText(cityname);
			// 加载项目数据
			new GetGoodsAsyncTask().execute();
		}
	}

	/**
	 * Public hook that acts only while StaticModel.indexRefresh is set; it forces selectType 1 and
	 * resets its header highlight but keeps viewType, then clears the flag so later calls do
	 * nothing until it is set again.
	 */
	public void refresh() {
		if (StaticModel.indexRefresh) {
			pageIndex = 1;
			selectType = 1;
			futitlezuoTxt.setTextColor(getResources().getColor(
					R.color.index_fu_title_select_color));
			futitlezuoImg.setVisibility(View.VISIBLE);
			futitleyouTxt.setTextColor(getResources().getColor(
					android.R.color.black));
			futitleyouImg.setVisibility(View.GONE);
			dingweiTxt.setVisibility(View.GONE);
			showProgress();
			new GetGoodsAsyncTask().execute();
			StaticModel.indexRefresh = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initUi() {

		titleCityBtn = (Button) findViewById(R.id.index_title_city_btn);
		titleViewtypeBtn = (Button) findViewById(R.id.index_title_viewtype_btn);
		typeOpenBtn = (ImageView) findViewById(R.id.index_type_open_btn);
		typeCloseBtn = (ImageView) findViewById(R.id.index_type_close_btn);
		pullDownListView = (PullDownListView) findViewById(R.id.index_list);
		// The list inside the pull-down wrapper; the adapters and the item and touch listeners are
		// attached to it.
		indexlist = pullDownListView.mListView;
		// Load-more starts off; onLoadMore enables it only when the current list's total exceeds
		// what it holds.
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(true);
		// All four adapters share itemClick, so a tap inside any row opens the detail screen the
		// same way.
		zxdaAdapter = new IndexDaAdapter(this, itemClick);
		wbdaAdapter = new IndexDaAdapter(this, itemClick);
		zxxiaoAdapter = new IndexXiaoAdapter(this, itemClick);
		wbxiaoAdapter = new IndexXiaoAdapter(this, itemClick);
		progress = (ProgressBar) findViewById(R.id.index_progress);
		futitlezuo = (RelativeLayout) findViewById(R.id.index_fu_title_zuo_layout);
		futitleyou = (RelativeLayout) findViewById(R.id.index_fu_title_you_layout);
		futitlezuoTxt = (TextView) findViewById(R.id.index_fu_title_zuo_txt);
		futitleyouTxt = (TextView) findViewById(R.id.index_fu_title_you_txt);
		futitlezuoImg = (ImageView) findViewById(R.id.index_fu_title_zuo_icon);
		futitleyouImg = (ImageView) findViewById(R.id.index_fu_title_you_icon);
		noBodyImg = (ImageView) findViewById(R.id.index_no_body);
		typelayout = (RelativeLayout) findViewById(R.id.index_type_layout);
		titlelayout = (RelativeLayout) findViewById(R.id.index_title);
		typeProgress = (ProgressBar) findViewById(R.id.index_type_progress);
		typelist = (ListView) findViewById(R.id.index_type_list);
		dingweiTxt = (TextView) findViewById(R.id.index_dingwei_txt);
		// In selectType 3 the reload waits for a new location and the picker stays open; in
		// selectType 1 it reloads at once and closes the picker.
		typeAdapter = new TypeAdapter(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();
				// The adapter is expected to tag each clickable view with its CategoryModel; a
				// null id selects all categories.
				CategoryModel model = (CategoryModel) v.getTag();
				categoryID = model.getId();
				if (selectType == 3) {
					dingweiTxt.setVisibility(View.VISIBLE);
					((BMapApiApp) getApplication())
							.setRefresh(new BMapApiApp.MaplocationRefresh() {

								@Override
								public void refresh() {
									pageIndex = 1;
									new GetGoodsAsyncTask().execute();
									((BMapApiApp) getApplication())
											.setRefresh(null);
								}
							});
					mLocClient.start();
					dingweiTxt.setText("定位中...");
				} else {
					dingweiTxt.setVisibility(View.GONE);
					pageIndex = 1;
					new GetGoodsAsyncTask().execute();
					typelayout.setVisibility(View.GONE);
				}
			}
		});
		typelist.setDivider(null);
		typelist.setAdapter(typeAdapter);

	}

	private void initEvent() {

		pullDownListView
				.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

					@Override
					public void onRefresh() {
						// The title is shown again because a scroll in viewType 2 may have hidden
						// it.
						pageIndex = 1;
						titlelayout.setVisibility(View.VISIBLE);
						if (selectType == 3) {
							dingweiTxt.setVisibility(View.VISIBLE);
							((BMapApiApp) getApplication())
									.setRefresh(new BMapApiApp.MaplocationRefresh() {

										@Override
										public void refresh() {
											pageIndex = 1;
											new GetGoodsAsyncTask().execute();
											((BMapApiApp) getApplication())
													.setRefresh(null);
										}
									});
							mLocClient.start();
							dingweiTxt.setText("定位中...");
						} else {
							dingweiTxt.setVisibility(View.GONE);
							new GetGoodsAsyncTask().execute();
						}
					}

					@Override
					public void onShow() {
					}

					@Override
					public void onHide() {
					}

					@Override
					public void onLoadMore() {
						// loading is false while a page request is in flight, so repeated
						// scroll-to-bottom events start only one request. GetGoodsPageAsyncTask
						// sets it back to true, as does the branch below when nothing is left.
						// Each list has its own total, and the next page follows from the items it
						// holds. Example: total 45 with 40 shown at 20 per page moves to page 3.
						// Total 40 with 40 shown only ends the load-more state.
						if (loading) {
							loading = false;
							int size = 0;
							if (viewType == 1 && selectType == 1) {
								size = zxxiaodatas.size();
							} else if (viewType == 1 && selectType == 3) {
								size = wbxiaodatas.size();
							} else if (viewType == 2 && selectType == 1) {
								size = zxdadatas.size();
							} else if (viewType == 2 && selectType == 3) {
								size = wbdadatas.size();
							}
							if (totals[viewType][selectType] > size) {
								pullDownListView.setMore(true);
								pageIndex = size / pageSize + 1;
								new GetGoodsPageAsyncTask().execute();
							} else {
								pullDownListView.onLoadMoreComplete();
								loading = true;
							}
						}
					}
				});

		// Opens the city chooser; its reply is handled in onActivityResult under
		// INDEX_INTENT_REQUEST_CITY.
		titleCityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this,
						CityActivity.class);
				startActivityForResult(intent,
						INDEX_INTENT_REQUEST_CITY);

			}
		});

		// Toggles viewType between 1 and 2. In selectType 1 a list already holding items is shown
		// again without a request; in selectType 3 the screen always locates again and reloads.
		titleViewtypeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (viewType) {
				case 1:
					showProgress();
					viewType = 2;
					if (selectType == 1) {
						// After the switch to viewType 2 the button shows the xiao_sel drawable;
						// after the switch to viewType 1 it shows da_sel.
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.index_title_type_btn_xiao_sel));
						if (zxdadatas.size() <= 0) {
							pageIndex = 1;
							new GetGoodsAsyncTask().execute();
						} else {
							initData();
							hideProgress();
						}
					} else if (selectType == 3) {
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.index_title_type_btn_xiao_sel));
						dingweiTxt.setVisibility(View.VISIBLE);
						((BMapApiApp) getApplication())
								.setRefresh(new BMapApiApp.MaplocationRefresh() {

									@Override
									public void refresh() {
										pageIndex = 1;
										new GetGoodsAsyncTask().execute();
										((BMapApiApp) getApplication())
												.setRefresh(null);
									}
								});
						mLocClient.start();
						dingweiTxt.setText("定位中...");
					}
					break;
				case 2:
					showProgress();
					viewType = 1;
					// Only viewType 2 hides the title on scroll, so it is made visible when
					// leaving that layout.
					titlelayout.setVisibility(View.VISIBLE);
					if (selectType == 1) {
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.index_title_type_btn_da_sel));
						if (zxxiaodatas.size() <= 0) {
							pageIndex = 1;
							new GetGoodsAsyncTask().execute();
						} else {
							initData();
							hideProgress();
						}
					} else if (selectType == 3) {
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.index_title_type_btn_da_sel));
						dingweiTxt.setVisibility(View.VISIBLE);
						((BMapApiApp) getApplication())
								.setRefresh(new BMapApiApp.MaplocationRefresh() {

									@Override
									public void refresh() {
										pageIndex = 1;
										new GetGoodsAsyncTask().execute();
										((BMapApiApp) getApplication())
												.setRefresh(null);
									}
								});
						mLocClient.start();
						dingweiTxt.setText("定位中...");
					}
					break;
				}
			}
		});

		// 打开分类选择
		typeOpenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typelayout.getVisibility() == View.GONE) {
					typeOpenBtn.setImageResource(R.drawable.index_title_logo);
					typelayout.setVisibility(View.VISIBLE);
					if (types != null && types.size() <= 0) {
						typelist.setVisibility(View.GONE);
						typeProgress.setVisibility(View.VISIBLE);
						// 获取类别
						new GetCategoryAsyncTask().execute();
					} else {
						typelist.setVisibility(View.VISIBLE);
						typeProgress.setVisibility(View.GONE);
						typeAdapter.notifyDataSetChanged(types, categoryID);
					}

				} else {
					typeOpenBtn.setImageResource(R.drawable.index_title_logo_1);
					typelayout.setVisibility(View.GONE);
				}
			}
		});

		// 关闭分类选择
		typeCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeOpenBtn.setImageResource(R.drawable.index_title_logo_1);
				typelayout.setVisibility(View.GONE);
			}
		});

		// 防止点击到背后的按钮
		typelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 附头布局选中实时等
		futitlezuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectType != 1) {
					showProgress();
					selectType = 1;
					futitlezuoTxt.setTextColor(getResources().getColor(
							R.color.index_fu_title_select_color));
					futitlezuoImg.setVisibility(View.VISIBLE);
					futitleyouTxt.setTextColor(getResources().getColor(
							android.R.color.black));
					futitleyouImg.setVisibility(View.GONE);
					dingweiTxt.setVisibility(View.GONE);
					if (viewType == 1) {
						if (zxxiaodatas.size() <= 0) {
							pageIndex = 1;
							new GetGoodsAsyncTask().execute();
						} else {
							initData();
							hideProgress();
						}
					} else if (viewType == 2) {
						if (zxdadatas.size() <= 0) {
							pageIndex = 1;
							new GetGoodsAsyncTask().execute();
						} else {
							initData();
							hideProgress();
						}
					}
				}
			}
		});

		// Switching to selectType 3 always reloads, after a new location fix, because the results
		// depend on the current coordinate.
		futitleyou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectType != 3) {
					showProgress();
					selectType = 3;
					futitleyouTxt.setTextColor(getResources().getColor(
							R.color.index_fu_title_select_color));
					futitleyouImg.setVisibility(View.VISIBLE);
					futitlezuoTxt.setTextColor(getResources().getColor(
							android.R.color.black));
					futitlezuoImg.setVisibility(View.GONE);
					dingweiTxt.setVisibility(View.VISIBLE);
					((BMapApiApp) getApplication())
							.setRefresh(new BMapApiApp.MaplocationRefresh() {

								@Override
								public void refresh() {
									pageIndex = 1;
									new GetGoodsAsyncTask().execute();
									((BMapApiApp) getApplication())
											.setRefresh(null);
								}
							});
					mLocClient.start();
					dingweiTxt.setText("定位中...");
				}
			}
		});

		// Position 0 is ignored and the others are shifted down by one, so the data index is one
		// less than the row position. Example: the row at position 3 opens item 2 of the current
		// list.
		indexlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position != 0) {
					position = position - 1;
					GoodsModel.Model model = null;
					if (viewType == 1 && selectType == 1) {
						model = zxxiaodatas.get(position);
					} else if (viewType == 1 && selectType == 3) {
						model = wbxiaodatas.get(position);
					} else if (viewType == 2 && selectType == 1) {
						model = zxdadatas.get(position);
					} else if (viewType == 2 && selectType == 3) {
						model = wbdadatas.get(position);
					}
					Intent intent = new Intent();
					intent.putExtra("goodsID", model.getGoodsID());
					// The flag is true only for goods whose state is 0, unlike itemClick, which
					// always passes true.
					intent.putExtra("shenqing", model.getState() == 0);
					intent.setClass(IndexActivity.this,
							InfoActivity.class);
					IndexActivity.this
							.startActivityForResult(intent, 1065);
				}
			}
		});

		// Tapping the location label locates again and reloads page 1 of the current mode.
		dingweiTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BMapApiApp) getApplication())
						.setRefresh(new BMapApiApp.MaplocationRefresh() {

							@Override
							public void refresh() {
								pageIndex = 1;
								new GetGoodsAsyncTask().execute();
								((BMapApiApp) getApplication()).setRefresh(null);
							}
						});
				mLocClient.start();
				dingweiTxt.setText("重新定位中...");
				showProgress();
			}
		});

		// The detector's result is returned; MyGestureListener.onScroll returns false, so the list
		// still scrolls normally.
		indexlist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

	}

	/**
	 * 加载数据到各个列表
	 */
	private void initData() {
		// The adapter is set again on every call, so the list shows the data set of the current
		// viewType and selectType pair.
		if (viewType == 1 && selectType == 1) {
			indexlist.setAdapter(zxxiaoAdapter);
			zxxiaoAdapter.notifyDataSetChanged(zxxiaodatas, selectType);
		} else if (viewType == 1 && selectType == 3) {
			indexlist.setAdapter(wbxiaoAdapter);
			wbxiaoAdapter.notifyDataSetChanged(wbxiaodatas, selectType);
		} else if (viewType == 2 && selectType == 1) {
			indexlist.setAdapter(zxdaAdapter);
			zxdaAdapter.notifyDataSetChanged(zxdadatas, selectType);
		} else if (viewType == 2 && selectType == 3) {
			indexlist.setAdapter(wbdaAdapter);
			wbdaAdapter.notifyDataSetChanged(wbdadatas, selectType);
		}
	}

	/**
	 * 隐藏导入条，显示数据
	 */
	private void hideProgress() {
		// Shows the list and hides both the spinner and the empty image.
		pullDownListView.setVisibility(View.VISIBLE);
		noBodyImg.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}

	/**
	 * 显示导入条，隐藏数据
	 */
	private void showProgress() {
		// Hides the list and the empty image while a load runs; hideProgress or a result branch
		// must undo this.
		pullDownListView.setVisibility(View.GONE);
		noBodyImg.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Adapters call this with the tapped view tagged with its goods model; it always passes
	 * shenqing as true.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsModel.Model model = (GoodsModel.Model) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("goodsID", model.getGoodsID());
			intent.putExtra("shenqing", true);
			intent.setClass(IndexActivity.this, InfoActivity.class);
			IndexActivity.this.startActivityForResult(intent, 1065);
		}
	};

	/**
	 * 获取类别
	 */
	private class GetCategoryAsyncTask extends
			AsyncTask<String, String, List<CategoryItemModel>> {

		@Override
		protected void onPostExecute(List<CategoryItemModel> result) {
			// An empty or null result only adds a toast; the list area is still shown.
			if (result == null || result.size() <= 0) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(IndexActivity.this,
						"没有相关信息", Toast.LENGTH_SHORT);
				toast.show();
			}
			typelist.setVisibility(View.VISIBLE);
			typeProgress.setVisibility(View.GONE);
			types = result;
			typeAdapter.notifyDataSetChanged(types, categoryID);
		}

		@Override
		protected List<CategoryItemModel> doInBackground(String... params) {
			// A null server list is treated as empty, and the leading "all categories" entry is
			// added anyway, so at least one row is always returned.
			List<CategoryModel> list = jsonUtil.getCategoryList();
			List<CategoryItemModel> returnValue = new ArrayList<CategoryItemModel>();
			if (list == null) {
				list = new ArrayList<CategoryModel>();
			}
			// 处理最前面的全部分类
			CategoryModel category = new CategoryModel();
			category.setId(null);
			category.setName(getResources().getString(R.string.quanbufenlei));
			list.add(0, category);

			// 每行三个分类
			int length = list.size() / 3;
			// Entries are packed three per row with one trailing partial row. Example: 7
			// categories plus the leading entry gives 8 entries, so 2 full rows and a last row
			// holding 2 entries.
			int end = list.size() % 3;
			int index = 0;
			for (int i = 0; i < length; i++) {
				CategoryItemModel item = new CategoryItemModel();
				item.setModel1(list.get(index));
				item.setModel2(list.get(index + 1));
				item.setModel3(list.get(index + 2));
				returnValue.add(item);
				index += 3;
			}
			if (end != 0) {
				CategoryItemModel item = new CategoryItemModel();
				if (end == 1) {
					item.setModel1(list.get(index));
				} else if (end == 2) {
					item.setModel1(list.get(index));
					item.setModel2(list.get(index + 1));
				}
				returnValue.add(item);
			}
			return returnValue;
		}
	}

	private class GetGoodsAsyncTask extends
			AsyncTask<String, String, GoodsModel> {

		/**
		 * Filled in the background for selectType 3 and shown in the location label once the
		 * result arrives.
		 */
		String address = "";

		@Override
		protected void onPostExecute(GoodsModel result) {
			// The pull-to-refresh state is ended first, whichever branch follows.
			pullDownListView.onRefreshComplete();
			// A failed request leaves all four lists and their totals unchanged.
			if (result == null) {
				hideProgress();
			} else if (categoryID == null && selectType == 1 && 1 != cityID
					&& result.getItems().size() <= 0) {
				// 所在城市无数据时切换回默认城市
				cityID = 1;
				titleCityBtn.setText(getResources().getString(
						R.string.city_default));
				SharedPreferences settings = getSharedPreferences(
						"CITY_KEY_NEW", MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("city_id", 1);
				edit.putString("city_name", getResources()
						.getString(R.string.city_default));
				edit.commit();
				// This branch saves city 1 and shows the notice but starts no new load; the next
				// onResume reads the saved city 1 and loads it.
				alert = new AlertDialog.Builder(IndexActivity.this)
						.setTitle("非常抱歉")
						.setMessage("您当前所在的城市尚未开通服务,我们正在积极筹备,敬请期待!")
						.setPositiveButton("好", null)
						.create();
				alert.show();
				hideProgress();
			} else if (selectType == 3 && result.getItems().size() <= 0) {
				// An empty selectType 3 result shows the empty image and the address, yet still
				// stores the empty list and total so the adapter matches them.
				dingweiTxt.setText(address);
				dingweiTxt.setVisibility(View.VISIBLE);
				indexlist.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				noBodyImg.setVisibility(View.VISIBLE);
				totals[viewType][selectType] = result.getTotalRecords();
				if (viewType == 1 && selectType == 1) {
					zxxiaodatas = result.getItems();
				} else if (viewType == 1 && selectType == 3) {
					wbxiaodatas = result.getItems();
				} else if (viewType == 2 && selectType == 1) {
					zxdadatas = result.getItems();
				} else if (viewType == 2 && selectType == 3) {
					wbdadatas = result.getItems();
				}
				initData();
			} else {
				// The total is stored per list, because onLoadMore compares it with that list's
				// size to decide whether more pages exist.
				totals[viewType][selectType] = result.getTotalRecords();
				if (viewType == 1 && selectType == 1) {
					zxxiaodatas = result.getItems();
				} else if (viewType == 1 && selectType == 3) {
					wbxiaodatas = result.getItems();
				} else if (viewType == 2 && selectType == 1) {
					zxdadatas = result.getItems();
				} else if (viewType == 2 && selectType == 3) {
					wbdadatas = result.getItems();
				}
				if (selectType == 3) {
					dingweiTxt.setText(address);
					dingweiTxt.setVisibility(View.VISIBLE);
				}
				initData();
				hideProgress();
				// This empty case is reached for selectType 1 with a category set or with city 1;
				// only a toast marks it.
				if (result.getItems().size() <= 0) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(IndexActivity.this,
							"没有相关信息", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

		@Override
		protected GoodsModel doInBackground(String... params) {
			// The coordinate stays empty in selectType 1 and is read from the application only in
			// selectType 3.
			String coordinate = "";
			if (selectType == 3) {
				coordinate = ((BMapApiApp) getApplication()).coordinate;
				if (coordinate == null || coordinate.equals("")) {
					coordinate = ((BMapApiApp) getApplication()).coordinate;
				}
				if (coordinate != null) {
					address = ((BMapApiApp) getApplication()).address;
				}
			}
			// The member ID is refreshed here so that a login or logout since onCreate affects the
			// next full load.
			if (CacheModel.user == null) {
				memberID = null;
			} else {
				memberID = CacheModel.user.getMemberID();
			}
			((BMapApiApp) getApplication()).cityID = cityID;

			// The fields are read on the worker thread when it runs, so a mode change made after
			// execute() but before this line changes the request.
			return jsonUtil.getGoodsList(pageIndex, pageSize, selectType,
					viewType, cityID, coordinate, categoryID, memberID);
		}
	}

	private class GetGoodsPageAsyncTask extends
			AsyncTask<String, String, GoodsModel> {

		String address = "";
		/** The list the page is asked for; a reply after a mode switch still goes to it. */
		int pageViewType = viewType;
		int pageSelectType = selectType;

		@Override
		protected void onPostExecute(GoodsModel result) {
			// Ends the load-more spinner even when the request fails.
			pullDownListView.onLoadMoreComplete();
			if (result != null) {
				// An empty page appends nothing and leaves the adapters untouched.
				if (result.getItems().size() > 0) {
					if (pageViewType == 1 && pageSelectType == 1) {
						zxxiaodatas.addAll(result.getItems());
						zxxiaoAdapter.notifyDataSetChanged(zxxiaodatas,
								pageSelectType);
					} else if (pageViewType == 1 && pageSelectType == 3) {
						wbxiaodatas.addAll(result.getItems());
						wbxiaoAdapter.notifyDataSetChanged(wbxiaodatas,
								pageSelectType);
					} else if (pageViewType == 2 && pageSelectType == 1) {
						zxdadatas.addAll(result.getItems());
						zxdaAdapter.notifyDataSetChanged(zxdadatas, pageSelectType);
					} else if (pageViewType == 2 && pageSelectType == 3) {
						wbdadatas.addAll(result.getItems());
						wbdaAdapter.notifyDataSetChanged(wbdadatas, pageSelectType);
					}
					if (selectType == 3) {
						dingweiTxt.setText(address);
						dingweiTxt.setVisibility(View.VISIBLE);
					}
				}
			}
			// Reset on every outcome, including a null result, so a failed page never blocks later
			// load-more requests.
			loading = true;
		}

		@Override
		protected GoodsModel doInBackground(String... params) {
			// Unlike the full load, the coordinate is read and sent whatever the selectType.
			String coordinate = ((BMapApiApp) getApplication()).coordinate;
			if (coordinate == null || coordinate.equals("")) {
				coordinate = ((BMapApiApp) getApplication()).coordinate;
			}
			if (selectType == 3 && coordinate != null) {
				address = ((BMapApiApp) getApplication()).address;
			}
			// Page index, city, category and member ID are read live, while the mode pair is the
			// one captured at creation; the member ID is the value left by the last full load.
			return jsonUtil.getGoodsList(pageIndex, pageSize, pageSelectType,
					pageViewType, cityID, coordinate, categoryID, memberID);
		}
	}

	/**
	 * The context argument is not kept; the listener reads the activity's fields directly.
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		MyGestureListener(Context context) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			if (viewType == 2) {
				// The drag must pass 50 pixels. Example: starting at y 400 and moving to y 330
				// gives 70, which hides the title; moving down to y 460 gives -60, which shows it.
				if (e1.getY() - e2.getY() > 50) {
					titlelayout.setVisibility(View.GONE);
				} else if (e1.getY() - e2.getY() < -50) {
					titlelayout.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	}

	private class GetCityAsyncTask extends AsyncTask<String, String, CityModel> {

		@Override
		protected void onPostExecute(CityModel result) {
			// A null result leaves the spinner showing and starts no goods load.
			if (result != null) {
				cityID = result.getCityId();
				titleCityBtn.setText(result.getCityName());
				SharedPreferences settings = getSharedPreferences(
						"CITY_KEY_NEW", MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("city_id", result.getCityId());
				edit.putString("city_name", result.getCityName());
				edit.putString("city_pinyin",
						result.getCityPinyin());
				edit.commit();
				// 加载项目数据
				new GetGoodsAsyncTask().execute();
			}
		}

		@Override
		protected CityModel doInBackground(String... params) {
			// A non-empty city from the application is passed on as is; only the second read
			// strips the city_shi suffix, and when that read is also empty the default city name
			// is used.
			String result = ((BMapApiApp) getApplication()).city;
			if (result == null || result.equals("")) {
				result = ((BMapApiApp) getApplication()).city;
				if (result != null && !result.equals("")) {
					if (result.lastIndexOf(getString(R.string.city_shi)) != -1) {
						result = result.replace(getString(R.string.city_shi),
								"");
					}
				} else {
					result = getString(R.string.city_default);
				}
			}
			// Makes sure a non-empty name always reaches the server lookup.
			if (result == null || result.equals("")) {
				result = getResources().getString(R.string.city_default);
			}
			// The server maps the name to a city id, name and pinyin, which onPostExecute saves
			// for the next onResume.
			return jsonUtil.getCurrentCity(result);
		}

	}

	/**
	 * Started only when a user is cached. The old tab host showed the total record count; no
	 * screen shows it now.
	 */
	private class GetOrderAsyncTask extends AsyncTask<String, String, OrderModel> {

		@Override
		protected void onPostExecute(OrderModel result) {
			if (result != null) {
				int total = result.getTotalRecords();
			}
		}

		/**
		 * Reads CacheModel.user directly, so it depends on onCreate having started it only when a
		 * user was cached.
		 */
		@Override
		protected OrderModel doInBackground(String... params) {
			// 获取点单数量
			return jsonUtil.getOrderList(0, CacheModel.user.getMemberID(),
					CacheModel.user.getToken(), 1, 1, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INDEX_INTENT_REQUEST_CITY:
			switch (resultCode) {
			// Only result code 2000 carries a chosen city, and its data intent must be present; a
			// missing id falls back to 1.
			case 2000:
				showProgress();
				int cityid = data.getIntExtra("cityid", 1);
				String cityname = data.getStringExtra("cityname");
				String citypinyin = data.getStringExtra("citypinyin");
				cityID = cityid;
				titleCityBtn.setText(cityname);
				SharedPreferences settings = getSharedPreferences(
						"CITY_KEY_NEW", MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("city_id", cityid);
				edit.putString("city_name", cityname);
				edit.putString("city_pinyin", citypinyin);
				// The choice is saved so that the next onResume loads the same city.
				edit.commit();
				pageIndex = 1;
				// As with the other reload paths, selectType 3 waits for a new location fix before
				// loading.
				if (selectType == 3) {
					dingweiTxt.setVisibility(View.VISIBLE);
					((BMapApiApp) getApplication())
							.setRefresh(new BMapApiApp.MaplocationRefresh() {

								@Override
								public void refresh() {
									pageIndex = 1;
									new GetGoodsAsyncTask().execute();
									((BMapApiApp) getApplication())
											.setRefresh(null);
								}
							});
					mLocClient.start();
					dingweiTxt.setText("定位中...");
				} else {
					dingweiTxt.setVisibility(View.GONE);
					new GetGoodsAsyncTask().execute();
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back and menu keys and all other keys go to the default handling; focus and camera keys
	 * return true, so they are consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			// 返回键和菜单键按默认处理
			result = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// 屏蔽对焦键和拍照键
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Screens opened with 1065 report to onActivityResult; nothing is left for the tab host.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
