/*
 * Screen where a logged-in user confirms an application for one goods item: it loads order details
 * for the goods id passed in the intent, lets the user change the store and enter a name and
 * phone, then submits the application. Loading is gated twice: without a login it first routes to
 * LoginActivity, and the detail request runs only when the application invokes the refresh
 * callback registered before mLocClient.start(). The loaded ApplyOrderDetail fills the form and
 * sets shopId, which a store pick can later overwrite. Submission reads shopId, goodsId, the form
 * fields and a stored privilege code. A successful submission opens CardInfoActivity, and two
 * result codes coming back from it make this activity set a result and finish.
 */
package com.evmezo;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatActivity;
import com.evmezo.BMapApiApp.MaplocationRefresh;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.CacheModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.Arrays;

public class ApplyCheckActivity extends StatActivity {

	/**
	 * Location client held by the application object; starting it is what leads to the detail load
	 * through the refresh callback.
	 */
	private LocationClient mLocClient;
	private Vibrator mVibrator01 = null;
	
	private ProgressBar progress;
	private LinearLayout bodyLayout;
	private ImageView itemImg;
	private TextView itemTxtTitle;
	private TextView itemTxtdetail;
	private TextView itemBottomTxt;
	
	private TextView updateAddressBtn;
	private TextView storeName;
	private TextView storeJuli;
	private TextView storeAddress;
	
	private EditText name;
	private EditText phone;
	
	private Button bottomBtn;
	private Button returnBtn;
	
	private JsonUtil jsonUtil;
	/**
	 * Starts at 1 and is replaced in onCreate by the stored city id, which also falls back to 1
	 * when no entry exists.
	 */
	private int cityID = 1;
	
	private BitmapUtil bitmaputil;
	
	/**
	 * Server detail for the goods. It stays null until GetApplyOrderDetailAsyncTask gets a reply,
	 * and initData reads it with no null check, so initData may run only after that.
	 */
	private ApplyOrderDetail model;
	/**
	 * One shared toast: each message cancels the previous one first, so quick repeated taps
	 * replace the message rather than queue several.
	 */
	private Toast toast;
	
	/**
	 * Shown while a submission runs and cancelled in ApplyOrderAsyncTask.onPostExecute on each
	 * outcome.
	 */
	private ProgressDialog progressDialog;
	
	private TextView shopPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_check);
		
		mLocClient = ((BMapApiApp)this.getApplication()).mLocationClient;
		// The vibrator is also stored on the application object's own field.
		mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		((BMapApiApp)this.getApplication()).mVibrator01=mVibrator01;
		
		//goodsId
		goodsId = this.getIntent().getIntExtra("goodsId", -1);
		// -1 is the default given to getIntExtra, so it marks an intent with no goods id.
		if (goodsId == -1) {
			if (toast!=null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, "申请失败", Toast.LENGTH_SHORT);
			toast.show();
			
			this.finish();
		}
		
		//cityID
		SharedPreferences cityInfo = this.getSharedPreferences("CITY_KEY_NEW", Context.MODE_PRIVATE);
		cityID = cityInfo.getInt("city_id", 1);
		
		jsonUtil = new JsonUtil(this);
		bitmaputil=new BitmapUtil();
		
		initUi();
		initEvent();
		
		//LOGIN
		SharedPreferences mPrivateInfo = getSharedPreferences("LOGIN_KEY_NEW", Context.MODE_PRIVATE);
		// Restores the in-memory user from preferences when it is absent, before the login check
		// below reads it.
		if (CacheModel.user == null)
			SPUtils.initUser(this);
		boolean isLogin = mPrivateInfo.getBoolean("isLogin", false);
		
		// The flag alone is not enough, because the detail request dereferences CacheModel.user
		// and sends its member id.
		if (isLogin && CacheModel.user != null && CacheModel.user.getMemberID() != null) {
			// The spinner hides the form until the detail reply arrives.
			showProgress();
			((BMapApiApp)this.getApplication()).setRefresh(new MaplocationRefresh() {
				// The callback starts the detail request and then unregisters itself, so later
				// location updates do not start another one.
				public void refresh() {
					new GetApplyOrderDetailAsyncTask().execute();
					((BMapApiApp)ApplyCheckActivity.this.getApplication()).setRefresh(null);
				}
			});
			// The callback is registered before the client starts, so it is already in place when
			// a location comes in.
			mLocClient.start();
		}
		else {
			Intent i = new Intent();  
	        i.setClass(this, LoginActivity.class);  
	        // The login result comes back in onActivityResult under
	        // APPLY_CHECK_INTENT_REQUEST_LOGIN.
	        this.startActivityForResult(i, APPLY_CHECK_INTENT_REQUEST_LOGIN);
		}
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private void initUi() {
		progress = (ProgressBar) this.findViewById(R.id.apply_check_progress);
		bodyLayout = (LinearLayout) this.findViewById(R.id.apply_check_body_layout);
		
		itemImg = (ImageView) this.findViewById(R.id.apply_check_child_image);
		itemTxtTitle = (TextView) this.findViewById(R.id.apply_check_child_title_txt);
		itemTxtdetail = (TextView) this.findViewById(R.id.apply_check_child_body_txt);
		itemBottomTxt = (TextView) this.findViewById(R.id.apply_check_child_bottom_txt);
		
		updateAddressBtn = (TextView) this.findViewById(R.id.apply_check_update_address_btn);
		storeName = (TextView) this.findViewById(R.id.apply_check_store_name);
		storeJuli = (TextView) this.findViewById(R.id.apply_check_store_juli);
		storeAddress = (TextView) this.findViewById(R.id.apply_check_address);
		
		name = (EditText) this.findViewById(R.id.apply_check_name);
		phone = (EditText) this.findViewById(R.id.apply_check_phone);
		
		bottomBtn = (Button) this.findViewById(R.id.apply_check_bottom_btn);
		returnBtn = (Button) this.findViewById(R.id.apply_check_return_btn);
		
		shopPhone = (TextView) this.findViewById(R.id.apply_check_phone_num);
	}
	
	private void initEvent() {
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		shopPhone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses whatever text the view shows, which a store pick sets from the returned
				// "phone" extra; ACTION_DIAL opens the dialer with the number filled in but does
				// not place the call.
				Uri uri = Uri.parse("tel:" + ((TextView)v).getText().toString());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
			}
		});
		
		bottomBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The store is checked first. The store fields are also empty when the detail load
				// failed, so in that case the user is asked to pick a store.
				if (storeName.getText().toString().equals("") || storeAddress.getText().toString().equals("")) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(ApplyCheckActivity.this, "请选择店铺", Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					
				if (name.getText().toString().equals("")) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(ApplyCheckActivity.this, "请填写姓名", Toast.LENGTH_SHORT);
					toast.show();
				}
				else if (phone.getText().toString().equals("")) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(ApplyCheckActivity.this, "请填写手机号码", Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					
					String temp = phone.getText().toString();
					// Checking the length before the prefix test keeps substring(0, 3) in range; a
					// 10-digit entry such as "1381234567" stops here.
					if (temp.length() != 11) {
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(ApplyCheckActivity.this, "手机号码输入错误", Toast.LENGTH_SHORT);
						toast.show();
					}
					else {
						// The first three digits must be one of the prefixes in phone_str. For
						// example, "13812345678" gives "138", which is in the list.
						if (!Arrays.asList(phone_str.split(",")).contains(temp.substring(0, 3))) {
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(ApplyCheckActivity.this, "手机号码输入错误", Toast.LENGTH_SHORT);
							toast.show();
						}
						else {
							// Any earlier dialog is cancelled first, so only one is on screen.
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							progressDialog = ProgressDialog.show(ApplyCheckActivity.this, null, "提交中...");
							progressDialog.show();
							
							// The dialog stays up until this task's onPostExecute cancels it.
							new ApplyOrderAsyncTask().execute();
						}

					}
					
				}
				
				}
			}
		});
	}
	
	/**
	 * Comma-separated list of accepted three-digit prefixes (130–139, 150–159, 180–189). It is
	 * split and compared against the first three characters of the phone number.
	 */
	private static final String phone_str = "130,131,132,133,134,135,136,137,138,139,150,151,152,153,154,155,156,157,158,159,180,181,182,183,184,185,186,187,188,189";
	
	//init data
	private void initData() {
		// A null brand name leaves the form exactly as laid out, including empty store fields.
		if (model.getBrandName() != null) {
			itemImg.setTag(model.getImgUrl());
			// Tries the local file cache first; when that yields nothing, AsyncImageLoader fetches
			// the URL into itemImg. The image is cleared beforehand, so no earlier picture shows
			// during the fetch.
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
			itemImg.setImageBitmap(null);
			
			if(bitmap!=null && bitmap.get()!=null){
				itemImg.setImageBitmap(bitmap.get());
				}else{
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(ApplyCheckActivity.this,itemImg);
				asyncImageLoader.execute(model.getImgUrl());
				}
			
			itemTxtTitle.setText(model.getBrandName());
			itemTxtdetail.setText(model.getGoodsName());
			itemBottomTxt.setText(model.getBrief());
			
			storeName.setText(model.getShopName());
			storeJuli.setText(model.getDistance());
			storeAddress.setText(model.getAddress());
			
			name.setText(model.getFullname());
			// Puts the cursor after the prefilled text; for example, a 3-character name leaves the
			// cursor at index 3.
			Selection.setSelection(name.getEditableText(), model.getFullname().length());
			phone.setText(model.getMobilePhone());
			Selection.setSelection(phone.getEditableText(), model.getMobilePhone().length());
			
			// The store from the detail is the default for submission until the user picks another
			// one.
			shopId = model.getShopID();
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
	
	/**
	 * Request codes that let onActivityResult tell which started activity answered.
	 */
	private static final int APPLY_CHECK_INTENT_REQUEST_LOGIN = 1040;
	private static final int APPLY_CHECK_INTENT_REQUEST_STORE = 1041;
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {  
		        case APPLY_CHECK_INTENT_REQUEST_LOGIN:  
		        	switch (resultCode) {
		        		// A done login (RESULT_OK) repeats the same location-gated detail load as
		        		// onCreate. A cancelled login closes this screen.
		        		case RESULT_OK:
		        			SPUtils.initUser(this);
		        			
		        			showProgress();
		        			
		    				((BMapApiApp)this.getApplication()).setRefresh(new MaplocationRefresh() {
		    					public void refresh() {
		    						new GetApplyOrderDetailAsyncTask().execute();
		    						((BMapApiApp)ApplyCheckActivity.this.getApplication()).setRefresh(null);
		    					}
		    				});
		    				mLocClient.start();
		                    break;
		        		case RESULT_CANCELED:
		        			this.finish();
		        			break;
		        	}
		        	break;
		        // The picked store replaces shopId and the store labels, so the next submission
		        // goes to it.
		        case APPLY_CHECK_INTENT_REQUEST_STORE:
		        	switch (resultCode) {
		        		case RESULT_OK:
		        			StoreModel store = (StoreModel) data.getSerializableExtra("shopmodel");
		        			shopId = store.getShopId();
		        			
		        			storeName.setText(store.getName());
		        			storeJuli.setText(store.getDistance());
		        			storeAddress.setText(store.getAddress());
		        			// The shop phone comes from a separate "phone" extra, not from the
		        			// StoreModel.
		        			shopPhone.setText(data.getStringExtra("phone"));
		        			break;
		        	}
		        	break;
		        // Request code used when CardInfoActivity is started after a successful
		        // submission.
		        case 1065:
		        	switch (resultCode) {
	        		// These result codes from CardInfoActivity are set as this activity's result
	        		// before it closes, so whoever started this screen receives them.
	        		case 2050:
	        			this.setResult(2050);
	        			this.finish();
	        			break;
	        		case 2060:
	        			this.setResult(2060);
	        			this.finish();
	        			this.setResult(2050);
	        			this.finish();
	        			break;
		        	}
		        	break;
	        }

	 }
	
	 private class GetApplyOrderDetailAsyncTask extends AsyncTask<String, String, ApplyOrderDetail> {
			@Override
			protected ApplyOrderDetail doInBackground(String ...params) {
				
				// Reads the application's current coordinate string, which is sent as the position
				// parameter; the request runs in doInBackground, off the UI thread.
				String latitude = ((BMapApiApp)ApplyCheckActivity.this.getApplication()).coordinate;
				if (latitude == null || latitude.equals("")) {
					latitude = ((BMapApiApp)ApplyCheckActivity.this.getApplication()).coordinate;
				}
				return jsonUtil.getApplyOrderDetail(String.valueOf(goodsId), CacheModel.user.getMemberID(), CacheModel.user.getToken(), latitude, cityID);
				
			}

			@Override
			protected void onPostExecute(ApplyOrderDetail result) {
				// On failure the spinner is still hidden, so the form appears empty and the submit
				// button then asks for a store.
				if (result == null) {
					hideProgress();
				}
				else {
					model = result;
					initData();
					hideProgress();
				}
			}
			
			
		}
	
	 
	 private class ApplyOrderAsyncTask extends AsyncTask<String, String, ShiYongQuanModel> {
			@Override
			protected ShiYongQuanModel doInBackground(String ...params) {
				String latitude = ((BMapApiApp)ApplyCheckActivity.this.getApplication()).coordinate;
				if (latitude == null || latitude.equals("")) {
					latitude = ((BMapApiApp)ApplyCheckActivity.this.getApplication()).coordinate;
				}
				
				
				// The privilege code is optional: it is null when nothing is stored and is passed
				// on as is.
				SharedPreferences settinngs = getSharedPreferences("PRIVILEGE_CODE_KEY", Context.MODE_PRIVATE);
				String code = settinngs.getString("code", null);
				
				
				
				// Sends goods, member, chosen shop, form values, token, position, device IMEI and
				// privilege code in one request.
				return jsonUtil.applyOrder(
						goodsId, 
						CacheModel.user.getMemberID(), 
						shopId, 
						name.getText().toString(), 
						phone.getText().toString(), 
						CacheModel.user.getToken(), 
						latitude, 
						ImeiUtil.getImei(ApplyCheckActivity.this),
						code);
				
			}

			@Override
			protected void onPostExecute(ShiYongQuanModel result) {
				// A null reply is reported as a failed submission, and the dialog is closed here
				// because the branch below is not reached.
				if (result == null) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(ApplyCheckActivity.this, "提交失败", Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					// A reply whose result is false is a refused application; its message gives
					// the reason.
					if (!result.isResult()) {
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(ApplyCheckActivity.this, "提交申请失败", Toast.LENGTH_SHORT);
						toast.show();
					}
					else {
						
						Intent intent = new Intent();
						intent.putExtra("address", result.getAddress());
						intent.putExtra("brandName", result.getBrandName());
						intent.putExtra("brief", result.getBrief());
						intent.putExtra("cashCode", result.getCashCode());
						intent.putExtra("distance", result.getDistance());
						intent.putExtra("explain", result.getExplain());
						intent.putExtra("goodsID", result.getGoodsID());
						intent.putExtra("goodsName", result.getGoodsName());
						intent.putExtra("imgUrl", result.getImgUrl());
						intent.putExtra("orderID", result.getOrderID());
						intent.putExtra("rmind", result.isRmind());
						intent.putExtra("shopID", result.getShopID());
						intent.putExtra("shopName", result.getShopName());
						intent.putExtra("userActivity", true);
						
						SharedPreferences settinngs = getSharedPreferences("PRIVILEGE_CODE_KEY", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settinngs.edit();
						// Clearing the code after success means a stored privilege code serves one
						// successful application only.
						editor.putString("code", null);
						editor.commit();
						
						intent.setClass(ApplyCheckActivity.this, CardInfoActivity.class);
						// Request code 1065 routes CardInfoActivity's result to the matching case
						// in onActivityResult.
						ApplyCheckActivity.this.startActivityForResult(intent, 1065);
					}
					// The dialog is closed on both the refused and success paths.
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				}
			}
			
			
		}
	
	
	/**
	 * Opens StoreActivity with the current goodsId and shopId; the chosen store comes back under
	 * APPLY_CHECK_INTENT_REQUEST_STORE.
	 */
	public void onChangeShopClick(View view) {
		
		Intent myIntent = new Intent();  
		myIntent.putExtra("goodsId", goodsId);
		myIntent.putExtra("shopId", shopId);
		myIntent.setClass(ApplyCheckActivity.this, StoreActivity.class);  
		this.startActivityForResult(myIntent, APPLY_CHECK_INTENT_REQUEST_STORE);
		
	}
	
	
	/**
	 * Taken from the intent in onCreate; -1 when the intent carries none.
	 */
	private int goodsId;
	/**
	 * Stays 0 until it is set from the loaded detail or from a store pick.
	 */
	private int shopId;
	
}
