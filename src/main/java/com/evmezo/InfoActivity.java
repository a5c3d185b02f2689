/*
 * Shows the detail page for one goods item. It reads the goods id from the launching intent and
 * waits for the application's location refresh hook to fire. It then fetches the detail on a
 * background task and fills the views from the result. onCreate runs initUi before initEvent,
 * because the listeners need the views. initData runs only after GetGoodsDetailAsyncTask returns a
 * successful model, which stays in model for the share button and the store switch. Child screens
 * are opened with request codes, and onActivityResult either swaps the shown store or passes
 * result codes 2050 and 2060 up to the caller before closing.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatActivity;
import com.evmezo.model.CacheModel;
import com.evmezo.model.GoodsDetailModel;
import com.evmezo.onekeyshare.ShareAllGird;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.MD5Transfer;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class InfoActivity extends StatActivity implements WeiboActionListener {
	/**
	 * Request code for the store list. The three other child screens all share 1065.
	 */
	private static final int APPLY_CHECK_INTENT_REQUEST_STORE = 1041;
	private LocationClient mLocClient;
	private Vibrator mVibrator01 = null;

	/**
	 * Stays null until a detail fetch succeeds. The share button checks for this before using it.
	 */
	private GoodsDetailModel model;
	private JsonUtil jsonUtil;

	private ProgressBar progress;
	private TextView infoTxt1;
	private TextView infoTxt2;
	private ImageView infoImg;
	private LinearLayout bodyLayout;

	private int goodsId;
	/**
	 * Null when no user is cached, and passed as null to the detail request.
	 */
	private Integer memberID = null;

	private Toast toast;

	private Button btnSelf;
	private Button btnPay;

	private RelativeLayout detailBtn;
	private Button returnBtn;
	private Button fenxiangBtn;

	private ImageView processImg;
	private ImageView shopAdImg;
	private BitmapUtil bitmaputil;

	private TextView storeName;
	private TextView storeJuli;
	private TextView storeAddress;
	private TextView shopPhone;
	private TextView notifyTxt;

	private RelativeLayout otherShopLayout;
	private TextView otherShopCountTxt;

	/**
	 * Starts as the model's shop and is replaced by the store picked in StoreActivity. It is sent
	 * back to StoreActivity on the next open.
	 */
	private int shopId;
	/** 等位置刷新后加载详情的回调，页面关闭时若还没用上就撤掉 */
	private BMapApiApp.MaplocationRefresh detailRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		Intent intent = getIntent();
		goodsId = intent.getIntExtra("goodsID", -1);
		// -1 marks a missing goodsID extra: the page closes without asking for a detail.
		if (goodsId == -1) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, "获取详情失败", Toast.LENGTH_SHORT);
			toast.show();
			this.finish();
			return;
		}
		// The member id is read once here, so logging in later does not change an open page's
		// request.
		if (CacheModel.user == null) {
			memberID = null;
		} else {
			memberID = CacheModel.user.getMemberID();
		}
		this.jsonUtil = new JsonUtil(this);

		this.bitmaputil = new BitmapUtil();

		initUi();

		initEvent();

		mLocClient = ((BMapApiApp) this.getApplication()).mLocationClient;
		mVibrator01 = (Vibrator) this.getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		((BMapApiApp) this.getApplication()).mVibrator01 = mVibrator01;

		// The body stays hidden behind the spinner until onPostExecute runs, whether the fetch
		// succeeds or fails.
		showProgress();
		// load the goods details once the location has been refreshed
		((BMapApiApp) this.getApplication())
				.setRefresh(detailRefresh = new BMapApiApp.MaplocationRefresh() {
					@Override
					public void refresh() {
						new GetGoodsDetailAsyncTask().execute();
						((BMapApiApp) InfoActivity.this.getApplication())
								.setRefresh(null);
					}
				});
		mLocClient.start();

		// 初始化分享
		AbstractWeibo.initSDK(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUi() {
		progress = (ProgressBar) this.findViewById(R.id.info_progress);
		bodyLayout = (LinearLayout) this.findViewById(R.id.info_body_layout);
		infoImg = (ImageView) this.findViewById(R.id.info_child_image);
		infoTxt1 = (TextView) this.findViewById(R.id.info_child_bottom_txt1);
		infoTxt2 = (TextView) this.findViewById(R.id.info_child_bottom_txt2);
		this.fenxiangBtn = (Button) this
				.findViewById(R.id.info_title_fenxiang_btn);

		processImg = (ImageView) this.findViewById(R.id.processImg);
		shopAdImg = (ImageView) this.findViewById(R.id.shopAdImg);

		this.storeName = (TextView) this.findViewById(R.id.apply_check_store_name);
		this.storeJuli = (TextView) this.findViewById(R.id.apply_check_store_juli);
		this.storeAddress = (TextView) this.findViewById(R.id.apply_check_address);
		this.shopPhone = (TextView) this.findViewById(R.id.apply_check_phone_num);

		otherShopCountTxt = (TextView) findViewById(R.id.otherShopCountTxt);
		otherShopLayout = (RelativeLayout) findViewById(R.id.otherShop_layout);
		
		notifyTxt = (TextView) findViewById(R.id.notifyTxt);
		
		btnSelf = (Button) this.findViewById(R.id.get_by_self_btn);
		btnPay = (Button) this.findViewById(R.id.get_by_pay_btn);
		detailBtn = (RelativeLayout) this.findViewById(R.id.info_detail_btn_layout);
		returnBtn = (Button) this.findViewById(R.id.info_return_btn);
	}

	@Override
	public void onDestroy() {
		// The hook is removed and location stopped only if this page's hook is still installed,
		// meaning it never fired. If another screen has since set its own hook, that hook is left
		// alone.
		if (detailRefresh != null && ((BMapApiApp) getApplication()).getRefresh() == detailRefresh) {
			((BMapApiApp) getApplication()).setRefresh(null);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoActivity.this.finish();
			}
		});
		// The detail, self-pickup and paid screens all use request code 1065, so onActivityResult
		// handles their result codes together.
		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsId", goodsId);
				intent.setClass(InfoActivity.this, InfoDetailActivity.class);
				InfoActivity.this.startActivityForResult(intent, 1065);
			}
		});
		btnSelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null located city falls back to the default city resource. Otherwise
				// every occurrence of the city_shi resource string is removed, so the located name
				// can match the stored city name.
				String gpscity = ((BMapApiApp) getApplication()).city;
				if ((gpscity == null) || (gpscity.equals("")))
					gpscity = getString(R.string.city_default);
				else if (gpscity.lastIndexOf(getString(R.string.city_shi)) != -1) {
					gpscity = gpscity.replace(getString(R.string.city_shi), "");
				}

				SharedPreferences preferences = getSharedPreferences("CITY_KEY_NEW", MODE_PRIVATE);
				String usercity = preferences.getString("city_name", "上海");

				// Pickup opens only when the cleaned located city equals the city saved under
				// city_name. Any other case, including no saved value while located elsewhere than
				// the default, shows the refusal dialog.
				if (gpscity.equals(usercity)) {
					Intent intent = new Intent();
					intent.putExtra("goodsId", goodsId);
					intent.setClass(InfoActivity.this, ApplyCheckActivity.class);
					InfoActivity.this.startActivityForResult(intent, 1065);
				} else {
					AlertDialog dialog = new AlertDialog.Builder(
							InfoActivity.this)
							.setTitle("非常抱歉")
							.setMessage("由于您当前所在区域与产品领取地址不在同一个城市,无法完成申领")
							.setPositiveButton("知道了", null).create();
					dialog.show();
				}
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This screen takes the id under the key "goodsID", unlike the "goodsId" key used
				// for the other screens.
				intent.putExtra("goodsID", goodsId);
				intent.setClass(InfoActivity.this, FufeiHeduiActivity.class);
				InfoActivity.this.startActivityForResult(intent, 1065);
			}
		});
		
		fenxiangBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button does nothing until a detail with a name has loaded, because
				// getShareIntent reads model.
				if (model == null) {
					return;
				}
				if (model.getName() == null) {
					return;
				}
				Intent i = getShareIntent();
				ShareAllGird asg = new ShareAllGird(InfoActivity.this);
				asg.show(i);
			}
		});
	}

	private Intent getShareIntent() {
		Intent i = new Intent();
		i.putExtra("title", "美妆助手");
		i.putExtra("wechattitle", "美妆助手");
		i.putExtra("titleUrl", "http://www.vendor.example");
		i.putExtra("text", "哈哈~我用 @示例商家 \"美妆助手APP\"申请了" + model.getName() + "，正装免费，真心不错！[给力][亲亲]！戳这里：http://www.vendor.example/x/BeautyAssistant.apk");
		i.putExtra("wechattext", "免费" + model.getName() + "，正装~速来！http://www.vendor.example/x/BeautyAssistant.apk");
		// Image paths are external files named by the MD5 of each image URL plus ".png".
		i.putExtra("imagePath", BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getImgUrl()) + ".png"));
		i.putExtra("smallImgPath", BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getSmallImgUrl()) + ".png"));
		i.putExtra("url", "http://www.vendor.example");
		i.putExtra("site", "美妆助手");
		i.putExtra("siteUrl", "http://www.vendor.example");
		i.putExtra("silent", false);
		i.putExtra("gengduo", true);
		i.putExtra("callback", InfoActivity.class.getName());
		return i;
	}

	private void initData() {
		findViewById(R.id.bottomPanel).setVisibility(View.VISIBLE);
		// 支持邮寄时显示付费领取按钮
		if (model.typeOfPost == 1) {
			btnPay.setVisibility(View.VISIBLE);
		} else {
			btnPay.setEnabled(false);
		}
		// 已经申领过
		if (model.getState() != 0) {
			btnPay.setVisibility(View.GONE);
			btnSelf.setText("已经申领过了");
			btnSelf.setEnabled(false);
		}
		// 设置图片
		infoImg.setTag(model.getImgUrl());

		SoftReference<Bitmap> smallBitmap = new SoftReference<Bitmap>(
				this.bitmaputil.getFileImage(model.getSmallImgUrl()));
		// The small image is only prefetched here through AsyncImageLoader with no target view, so
		// it is available for sharing. It is not shown on this page.
		if (smallBitmap == null || smallBitmap.get() == null) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
			asyncImageLoader.execute(model.getSmallImgUrl());
		}

		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
				this.bitmaputil.getFileImage(model.getImgUrl()));
		// The view is cleared first so no stale bitmap stays visible while the loader runs.
		infoImg.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			infoImg.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
					infoImg);
			asyncImageLoader.execute(model.getImgUrl());
		}
		infoTxt1.setText(model.getDate().toString());
		infoTxt2.setText("还剩" + model.getNumber() + "份");
		// 显示产品参数
		for (int i = 0; i < model.getDetails().size(); i++) {
			GoodsDetailModel.DetailModel detail = model.getDetails().get(i);
			if(detail.getKey().contains("分")){
				findViewById(R.id.typeTxt1).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt1);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
			if(detail.getKey().contains("产")){
				findViewById(R.id.typeTxt2).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt2);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
			if(detail.getKey().contains("规")){
				findViewById(R.id.typeTxt3).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt3);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
			if(detail.getKey().contains("保")){
				findViewById(R.id.typeTxt4).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt4);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
			if(detail.getKey().contains("适")){
				findViewById(R.id.typeTxt5).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt5);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
			if(detail.getKey().contains("功")){
				findViewById(R.id.typeTxt6).setVisibility(View.VISIBLE);
				TextView value = (TextView) this.findViewById(R.id.valueTxt6);
				value.setVisibility(View.VISIBLE);
				value.setText(detail.getValue());
			}
		}
		// 如果数据为自取
		if (model.typeOfSelf == 1) {
			btnSelf.setVisibility(View.VISIBLE);
		} else {
			btnSelf.setEnabled(false);
		}
		
		shopId = model.shopId;
		
		// The banner is the screen width minus 13 dp, at a 9:1 ratio using integer division. For
		// example, a 720 px screen where 13 dp is 26 px gives 694 by 77, since 694/9 is 77.1.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) processImg.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		lp.width = wm.getDefaultDisplay().getWidth()
				- SPUtils.dip2px(this,13);
		lp.height = lp.width/9;
		processImg.setLayoutParams(lp);
		
		SoftReference<Bitmap> bitmap2 = new SoftReference<Bitmap>(
				this.bitmaputil.getFileImage(model.processUrl));
		processImg.setImageBitmap(null);
		if (bitmap2 != null && bitmap2.get() != null) {
			processImg.setImageBitmap(bitmap2.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
					processImg);
			asyncImageLoader.execute(model.processUrl);
		}
		// The shop ad is shown only for a non-empty URL. Its height is 0.316 of its width,
		// truncated, so a width of 720 gives 227.
		if(model.shopAdImgUrl != null && model.shopAdImgUrl.length() > 0){
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) shopAdImg.getLayoutParams();
			WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			lp1.width = wm1.getDefaultDisplay().getWidth()
					- SPUtils.dip2px(this,0);
			lp1.height = (int)(lp1.width*0.316);
			shopAdImg.setLayoutParams(lp1);
			shopAdImg.setVisibility(View.VISIBLE);
			
			SoftReference<Bitmap> bitmap1 = new SoftReference<Bitmap>(
					this.bitmaputil.getFileImage(model.shopAdImgUrl));
			shopAdImg.setImageBitmap(null);
			if (bitmap1 != null && bitmap1.get() != null) {
				shopAdImg.setImageBitmap(bitmap1.get());
			} else {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
						shopAdImg);
				asyncImageLoader.execute(model.shopAdImgUrl);
			}
		}else{
			shopAdImg.setVisibility(View.GONE);
		}
		
		// Both shop panels are hidden only when the name and address are both empty. One non-empty
		// field keeps them visible. Both fields must be non-null here.
		if(model.shopAddress.length() <= 0 && model.shopName.length() <= 0){
			findViewById(R.id.shopPanel).setVisibility(View.GONE);
			findViewById(R.id.shopInfoPanel).setVisibility(View.GONE);
		}
		
		this.storeName.setText(model.shopName);
		this.storeJuli.setText(model.shopDistance);
		this.storeAddress.setText(model.shopAddress);
		this.shopPhone.setText(model.shopTelephone);
		
		// The shop count is inserted with %d, so shopCount must be an integer type.
		otherShopCountTxt.setText(String.format("查看全部%d家门店", model.shopCount));
		otherShopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("shopId", shopId);
				intent.setClass(InfoActivity.this, StoreActivity.class);
				InfoActivity.this.startActivityForResult(intent, APPLY_CHECK_INTENT_REQUEST_STORE);
			}
		});
		
		StringBuffer s = new StringBuffer();
		// Each notice gets a "· " prefix, with a line break between notices but not after the
		// last. For example, notices a and b give "· a\r\n· b". An empty list leaves the text
		// empty.
		for(int i=0;i<model.noticeList.size();i++){
			s.append("· ")
			.append(model.noticeList.get(i));
			if(i != model.noticeList.size() - 1){
				s.append("\r\n");
			}
		}
		notifyTxt.setText(s.toString().trim());
	}

	private class GetGoodsDetailAsyncTask extends
			AsyncTask<String, String, GoodsDetailModel> {
		@Override
		protected void onPostExecute(GoodsDetailModel result) {
			// On a null or unsuccessful result the spinner is still replaced by the body, which
			// then shows no data, because initData is skipped.
			if (result == null || !result.isResult()) {
				hideProgress();
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(InfoActivity.this, "获取产品详情失败，请重试!",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				model = result;
				initData();
				hideProgress();
			}
		}

		@Override
		protected GoodsDetailModel doInBackground(String... params) {
			String coordinate = ((BMapApiApp) getApplication()).coordinate;
			if (coordinate == null || coordinate.equals("")) {
				coordinate = ((BMapApiApp) getApplication()).coordinate;
			}

			GoodsDetailModel model = jsonUtil.getGoodsDetail(goodsId,
					memberID, coordinate,
					((BMapApiApp) getApplication()).cityID);
			
			if(model != null){
				// The details are sorted on the background thread with MyComparator, so initData
				// receives them in the temp order.
				Collections.sort(model.getDetails(), new MyComparator());
			}
			
			return model;
		}
	}

	// orders details by the first character of their key, following temp
	public class MyComparator implements Comparator<GoodsDetailModel.DetailModel> {
		/**
		 * The commas keep their own indexes, so the order characters sit at indexes 0, 2, 4, 6, 8
		 * and 10.
		 */
		private String temp = "分,产,规,保,适,功";
		@Override
		public int compare(GoodsDetailModel.DetailModel first, GoodsDetailModel.DetailModel second) {
			// Each key must have at least one character, since substring(0, 1) is taken. A first
			// character missing from temp gives -1, so such keys sort ahead of all listed ones.
			// For example, a key starting with 规 (index 4) sorts after one starting with 分 (index
			// 0).
			int index1 = temp.indexOf(first.getKey().substring(0, 1));
			int index2 = temp.indexOf(second.getKey().substring(0, 1));
			if(index1 <= index2){
				if(index1 == index2){
					return 0;
				}
				return -1;
			}
			return 1;
		}
	}
	
	private void hideProgress() {
		progress.setVisibility(View.GONE);
		bodyLayout.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		bodyLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case APPLY_CHECK_INTENT_REQUEST_STORE:
			switch (resultCode) {
			// RESULT_OK carries the store picked in StoreActivity.
			case RESULT_OK:
				// Only RESULT_OK reads the extras. The store comes from the "shopmodel" extra, but
				// the phone number comes from a separate "phone" extra.
				StoreModel store = (StoreModel) data.getSerializableExtra("shopmodel");
				shopId = store.getShopId();
				
				storeName.setText(store.getName());
				storeJuli.setText(store.getDistance());
				storeAddress.setText(store.getAddress());
				this.shopPhone.setText(data.getStringExtra("phone"));

				// The apply_check_type view is shown only while the picked store is the goods' own
				// shop, and hidden for any other store.
				if(model.shopId != shopId){
					findViewById(R.id.apply_check_type).setVisibility(View.GONE);
				}else{
					findViewById(R.id.apply_check_type).setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			break;
		case 1065:
			switch (resultCode) {
			// Both result codes are passed on unchanged to this page's caller, and this page then
			// closes.
			case 2050:
				setResult(2050);
				this.finish();
				break;
			case 2060:
				setResult(2060);
				this.finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void onPhoneClick(View v) {
		TextView t = (TextView) v;
		// The clicked view's text is used as the number. ACTION_DIAL opens the dialer with it
		// filled in and places no call.
		String numberStr = t.getText().toString();
		Uri uri = Uri.parse("tel:" + numberStr);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		// Only share errors are handled. Cancel and completion are ignored.
		t.printStackTrace();
	}
}
