/*
 * Shows one shop's name, distance, address, opening hours and phone number, and marks its position
 * on a Baidu map. The detail request waits for a location fix, because the application calls the
 * refresh callback registered in onCreate, and that callback starts GetShopDetailAsyncTask once
 * and then unregisters itself. The task sends the shop id together with the application's
 * coordinate, and initData fills the views from the result. The map manager and view are started,
 * paused and destroyed along with the activity.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evmezo.model.shiyong.ShopDetailModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;

/**
 * 店铺详细页面
 *
 */
public class StoreDetailActivity extends Activity{
	
	/** 店铺id **/
	private int shopID;
	
	/** MapView **/
	private MapView mapView;
	
	/**
	 * Created in onCreate, started and stopped in onResume and onPause, and released in onDestroy.
	 */
	private BMapManager mBMapMan;
	/** MapController **/
	private MapController mMapController;
	/** progress **/
	private ProgressBar progress;
	
	/** 返回 **/
	private RelativeLayout returnBtn;
	
	/** Layout **/
	private LinearLayout bodyLayout;
	/**
	 * Hidden together with bodyLayout and the map while the details load.
	 */
	private RelativeLayout nameLayout;
	/** 店铺名称 **/
	private TextView nameTxt;
	/** 距离 **/
	private TextView juliTxt;
	/** 详细地址 **/
	private TextView xiangzhiTxt;
	/** 营业信息 **/
	private TextView yingyeTxt;
	/** 电话信息 **/
	private TextView dianhuaTxt;
	
	/** json数据解析 **/
	private JsonUtil jsonUtil;
	
	/**
	 * Last loaded details; initData reads only this field.
	 */
	private ShopDetailModel model;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        shopID = getIntent().getIntExtra("shopID", -1);
        if(shopID == -1){
        	UIHelper.showToast(this, "获取店铺详情失败");
			finish();
			return;
        }
        
        // The manager is created and initialised before setContentView inflates the layout that
        // holds the MapView.
        if( mBMapMan == null ){
    		mBMapMan = new BMapManager(getApplication());
    		mBMapMan.init("YOUR_BAIDU_MAP_KEY",null);
    	} 
        setContentView(R.layout.activity_store_detail);
        
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.setBuiltInZoomControls(true);
        mMapController = mapView.getController();
        // Zoom level 18, set before any center point is known; initData centers the map on the
        // shop later.
        mMapController.setZoom(18);
        
        jsonUtil = new JsonUtil(this);
        
        initUi();
        initEvent();
        
        showProgress();
        ((BMapApiApp)getApplication()).setRefresh(new BMapApiApp.MaplocationRefresh() {
			@Override
			public void refresh() {
				new GetShopDetailAsyncTask().execute();
				((BMapApiApp)getApplication()).setRefresh(null);
			}
		});
        
        // A client that is already running is asked for a new fix; otherwise starting it produces
        // one.
        if(((BMapApiApp) getApplication()).mLocationClient.isStarted()){
			((BMapApiApp) getApplication()).mLocationClient.requestLocation();
		}else{
			((BMapApiApp) getApplication()).mLocationClient.start();
		}
    }
    
    
    @Override
	protected void onDestroy() {		
		// A location fix that comes later must not reach this closed screen.
		((BMapApiApp)getApplication()).setRefresh(null);
		// The view is destroyed before the manager that backs it; a screen closed for a missing
		// shop id has none.
		if(mapView != null)
			mapView.destroy();
		if( mBMapMan != null ){
			mBMapMan.destroy();
			mBMapMan = null;
		} 
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is paused before its manager stops; onResume resumes them in the opposite
		// order.
		mapView.onPause();
		if( mBMapMan != null ){
			mBMapMan.stop();
		} 
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		if( mBMapMan != null ){
			mBMapMan.start();
		} 
		super.onResume();
		StatService.onResume(this);
	}

    
    private void initUi(){
    	bodyLayout = (LinearLayout)findViewById(R.id.store_detial_bodyLayout);
    	nameLayout = (RelativeLayout)findViewById(R.id.store_detail_name_layout);
    	progress = (ProgressBar) findViewById(R.id.store_detail_progress);
    	returnBtn = (RelativeLayout)findViewById(R.id.store_return_btn);
    	nameTxt = (TextView)findViewById(R.id.store_detail_name);
    	juliTxt = (TextView)findViewById(R.id.store_detail_juli);
    	xiangzhiTxt = (TextView)findViewById(R.id.store_detail_xiangzhi_txt);
    	yingyeTxt = (TextView)findViewById(R.id.store_detail_yingye_txt);
    	dianhuaTxt = (TextView)findViewById(R.id.store_detail_dianhua_txt);
    }
    
    
    private void initEvent(){
    	
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	dianhuaTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialing is offered only when the phone text is neither empty nor the placeholder
				// value; ACTION_DIAL opens the dialer without placing the call.
				if(!dianhuaTxt.getText().toString().equals("") && !dianhuaTxt.getText().toString().equals("暂无")){
					Uri uri = Uri.parse("tel:"+ dianhuaTxt.getText().toString());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it); 
				}
			}
		});
    	
    }
    
    
	private void hideProgress() {
		progress.setVisibility(View.GONE);
		bodyLayout.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.VISIBLE);
		nameLayout.setVisibility(View.VISIBLE);
	}
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		bodyLayout.setVisibility(View.GONE);
		mapView.setVisibility(View.GONE);
		nameLayout.setVisibility(View.GONE);
	}
	
	private void initData(){
		// Details without a name leave every view unchanged.
		if(model.getName() != null){
			nameTxt.setText(model.getName());
			juliTxt.setText(model.getDistance());
			xiangzhiTxt.setText(model.getAddress());
			dianhuaTxt.setText(model.getTelephone());
			yingyeTxt.setText(model.getBusinessHours());
			
			if(model.getCoordinate() != null && !model.getCoordinate().equals("")){
				// The coordinate is read as "latitude,longitude"; for example "39.9,116.4" becomes
				// a GeoPoint of (39900000, 116400000) microdegrees.
				String[] strs = model.getCoordinate().split(",");
				if(strs.length > 1){
					double mLat1 = Double.parseDouble(strs[0]); //纬度
					double mLon1 = Double.parseDouble(strs[1]); //经度
					// Multiplying by 1E6 gives integer microdegrees, and the cast drops any
					// fraction beyond that.
					GeoPoint point = new GeoPoint((int)(mLat1*1E6), (int)(mLon1*1E6));
					Drawable marker = getResources().getDrawable(R.drawable.store_marker_icon);
					if(mapView != null){
						OverlayItem item1 = new OverlayItem(point, model.getName() , model.getName());
						item1.setMarker(marker);
						OverItemT itemOverlay = new OverItemT(marker, mapView);
						// Old overlays are cleared first, so showing the details again does not
						// stack markers.
						mapView.getOverlays().clear();
						mapView.getOverlays().add(itemOverlay);
						itemOverlay.addItem(item1);
						mMapController.setCenter(point);
					  	// refresh redraws the map so that the new overlay and center show at once.
					  	mapView.refresh();
					}
				}
			}
		}
	}
	
	
	//自定义覆盖物类
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		public OverItemT(Drawable mark,MapView mapView) {
			super(mark,mapView);
		}
		/**
		 * Taps on a marker are consumed, while taps elsewhere run the default handling and return
		 * false so the map still sees them.
		 */
		protected boolean onTap(int index) {
			return true;
		}
		public boolean onTap(GeoPoint pt, MapView mapView){
			super.onTap(pt, mapView);
			return false;
		}
	}
	
	
	private class GetShopDetailAsyncTask extends AsyncTask<String, String, ShopDetailModel> {
		@Override
		protected void onPostExecute(ShopDetailModel result) {
			// The progress bar is hidden even when the result is null, which reveals the layout
			// with no data in it.
			hideProgress();
			if(result != null){
				model = result;
				initData();
			}
		}
		@Override
		protected ShopDetailModel doInBackground(String... params) {
			// Uses the coordinate held by the application when the task runs, which the refresh
			// callback starts only after a fix.
			String coordinate=((BMapApiApp) getApplication()).coordinate;
			return jsonUtil.getShopDetailModel(shopID, coordinate);
		}
	}
	
	
}
