/*
 * Shows one voucher order whose details arrive as launch intent extras, and lets the member switch
 * its store, set a reminder, or submit it for use and then scan a code. The views are filled once
 * from the model. Each button starts a background task that calls the server through JsonUtil with
 * the cached member's ID and token, and updates the views or the model on the UI thread. The
 * shared progress dialog and toast are replaced on every request. The caller gets 2050 when the
 * screen is closed by hand, and 2060 after a scan returns 2000.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatActivity;
import com.evmezo.model.CacheModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.ShopDetailModel;
import com.evmezo.model.StaticModel;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.zxing.CaptureActivity;

import java.lang.ref.SoftReference;

public class CardInfoActivity extends StatActivity {
	/**
	 * The only copy of the order on this screen; all three tasks read its order ID, and an
	 * accepted store change rewrites its store fields.
	 */
	private ShiYongQuanModel model;

	private Button returnBtn;
	private ImageView img;
	private TextView bottomTxt;
	private TextView updateAddress;
	private TextView storeName;
	private TextView storeJuli;
	private TextView address;
	private Button cardBtn1;
	private Button cardBtn2;
	private LinearLayout storeLayout;
	private TextView stroePhone;

	private JsonUtil jsonUtil;
	private BitmapUtil bitmaputil;
	/**
	 * One dialog is shared by every request; each click cancels the previous one before showing a
	 * new one, and each task cancels it when it finishes.
	 */
	private ProgressDialog progress;
	/**
	 * Kept so a new message cancels the one still on screen instead of queueing behind it.
	 */
	private Toast toast;

	/**
	 * Request code for StoreActivity; onActivityResult uses it to recognise the store picker's
	 * reply.
	 */
	private static final int CARD_INFO_INTENT_REQUEST_STORE = 1050;
	/**
	 * Result code sent to the caller when the screen is left with the return button or the back
	 * key.
	 */
	public static final int CARE_INFO_REQUEST_INDEX = 2050;

	private LocationClient mLocClient;
	private Vibrator mVibrator01 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);

		Intent fromIntent = getIntent();
		// Missing extras give -1 for goodsID and shopID, false for rmind and null for the strings.
		model = new ShiYongQuanModel();
		model.setAddress(fromIntent.getStringExtra("address"));
		model.setBrandName(fromIntent.getStringExtra("brandName"));
		model.setBrief(fromIntent.getStringExtra("brief"));
		model.setDistance(fromIntent.getStringExtra("distance"));
		model.setExplain(fromIntent.getStringExtra("explain"));
		model.setGoodsID(fromIntent.getIntExtra("goodsID", -1));
		model.setGoodsName(fromIntent.getStringExtra("goodsName"));
		model.setImgUrl(fromIntent.getStringExtra("imgUrl"));
		model.setOrderID(fromIntent.getStringExtra("orderID"));
		model.setRmind(fromIntent.getBooleanExtra("rmind", false));
		model.setShopID(fromIntent.getIntExtra("shopID", -1));
		model.setShopName(fromIntent.getStringExtra("shopName"));

		bitmaputil = new BitmapUtil();
		jsonUtil = new JsonUtil(this);

		// The tasks read CacheModel.user in the background, so the member is reloaded through
		// SPUtils when no user is cached.
		if (CacheModel.user == null)
			SPUtils.initUser(this);

		// The order matters: initEvent and initData use the views found by initUi, and initData
		// reads the model filled above.
		initUi();
		initEvent();
		initData();

		Intent intent = getIntent();
		// The extra defaults to true, so a launch without it still shows the success dialog and
		// sets StaticModel.indexRefresh.
		if (intent.getBooleanExtra("userActivity", true)) {

			StaticModel.indexRefresh = true;
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("申请成功")
					.setMessage("请您即日起15天内到所选的店铺扫描二维码后凭兑换码领取,过期作废！")
					.setPositiveButton("知道了", null).create();
			dialog.show();

		}

		// Gives the button the same disabled look that a successful SetNotificationAsyncTask
		// gives, so a reminder that is already set cannot be requested again.
		if (model.isRmind()) {
			cardBtn2.setBackgroundResource(R.drawable.card_info_bottom_btn2);
			cardBtn2.setText(getResources().getString(R.string.yishezhitixing));
			cardBtn2.setClickable(false);
		}

		// The location client and the vibrator are kept on the application object; the client is
		// started here, and GetChangeShopAsyncTask reads the application's coordinate.
		mLocClient = ((BMapApiApp) this.getApplication()).mLocationClient;

		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		((BMapApiApp) getApplication()).mVibrator01 = mVibrator01;

		mLocClient.start();

	}

	/**
	 * 初始化UI对象
	 */
	private void initUi() {
		returnBtn = (Button) findViewById(R.id.card_info_return_btn);
		img = (ImageView) findViewById(R.id.card_info_image);
		bottomTxt = (TextView) findViewById(R.id.card_info_bottom_txt);
		updateAddress = (TextView) findViewById(R.id.card_info_update_address_btn);
		storeName = (TextView) findViewById(R.id.card_info_store_name);
		storeJuli = (TextView) findViewById(R.id.card_info_store_juli);
		address = (TextView) findViewById(R.id.card_info_address);
		cardBtn1 = (Button) findViewById(R.id.card_info_btn1);
		cardBtn2 = (Button) findViewById(R.id.card_info_btn2);
		storeLayout = (LinearLayout) findViewById(R.id.card_info_item4_layout);
		stroePhone = (TextView) findViewById(R.id.apply_check_phone_num);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 返回键点击时间
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(CARE_INFO_REQUEST_INDEX);
				finish();
			}
		});

		// 修改地址点击事件
		updateAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsId", model.getGoodsID());
				intent.putExtra("shopId", model.getShopID());
				intent.setClass(CardInfoActivity.this, StoreActivity.class);
				startActivityForResult(intent, CARD_INFO_INTENT_REQUEST_STORE);
			}
		});

		// 设置提醒点击事件
		cardBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old dialog is cancelled first so that the field never drops a dialog that is
				// still showing.
				if (progress != null)
					progress.cancel();
				progress = ProgressDialog.show(CardInfoActivity.this, null,
						"提交中...");
				progress.show();
				new SetNotificationAsyncTask().execute();
			}
		});

		// 提交使用事件
		cardBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progress != null)
					progress.cancel();
				progress = ProgressDialog.show(CardInfoActivity.this, null,
						"提交中...");
				progress.show();
				new UseOrderAsyncTask().execute();
			}
		});

		stroePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the view's text as the number; it does
				// not place the call.
				Uri uri = Uri.parse("tel:"
						+ ((TextView) v).getText().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		img.setTag(model.getImgUrl());
		// A local copy of the image is tried first; if BitmapUtil yields no bitmap,
		// AsyncImageLoader fetches the URL into the view. The image is cleared before either path
		// so an old bitmap never stays visible.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
				bitmaputil.getFileImage(model.getImgUrl()));
		img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			img.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
					CardInfoActivity.this, img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		bottomTxt.setText(model.getBrief());
		storeName.setText(model.getShopName());
		storeJuli.setText(model.getDistance());
		address.setText(model.getAddress());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the return button and sends 2050; the focus and camera keys are consumed
		// so they do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(CARE_INFO_REQUEST_INDEX);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 切换店铺及扫码使用后返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 切换店铺返回操作
		case CARD_INFO_INTENT_REQUEST_STORE:
			switch (resultCode) {
			// RESULT_OK marks a store chosen in StoreActivity. Any other result code leaves the
			// current store unchanged.
			case RESULT_OK:
				// On RESULT_OK the reply is expected to carry a StoreModel under "shopmodel"; the
				// model is not changed here.
				StoreModel store = (StoreModel) data.getSerializableExtra("shopmodel");
				int shopId = store.getShopId();

				// GetChangeShopAsyncTask sends the chosen shop ID; the model and the views take the
				// new store only when the server accepts the change.
				if (progress != null)
					progress.cancel();
				progress = ProgressDialog.show(CardInfoActivity.this, null,
						"修改店铺中...");
				progress.show();
				// The shop ID travels as a string and is parsed back to an int in doInBackground.
				new GetChangeShopAsyncTask().execute(String.valueOf(shopId));
				break;
			default:
				break;
			}
			break;
		// 扫码使用返回操作
		case 1065:
			switch (resultCode) {
			// The scanner forwards the cash-code screen's 2000; it goes up as 2060 and the screen closes.
			case 2000:
				// For example, a scan that returns 2000 makes the caller receive 2060 instead of
				// the 2050 a manual close sends.
				setResult(2060);
				finish();
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	/**
	 * 切换店铺点击事件
	 */
	public void onChangeShopClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("goodsId", model.getGoodsID());
		intent.putExtra("shopId", model.getShopID());
		intent.setClass(this, StoreActivity.class);
		startActivityForResult(intent, CARD_INFO_INTENT_REQUEST_STORE);
	}

	/**
	 * 切换店铺的异步线程
	 */
	private class GetChangeShopAsyncTask extends
			AsyncTask<String, String, ShopDetailModel> {

		@Override
		protected void onPostExecute(ShopDetailModel result) {
			// A reply whose result flag is false is a refusal and is reported like no reply.
			if (result == null || !result.isResult()) {
				if (progress != null)
					progress.cancel();
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(CardInfoActivity.this, "店铺修改失败",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (progress != null)
					progress.cancel();
				storeName.setText(result.getName());
				storeJuli.setText(result.getDistance());
				address.setText(result.getAddress());

				// The model takes the store from the server's reply, including the shop ID.
				model.setShopID(result.getShopId());
				model.setShopName(result.getName());
				model.setDistance(result.getDistance());
				model.setAddress(result.getAddress());
			}
		}

		@Override
		protected ShopDetailModel doInBackground(String... params) {
			// The application's current coordinate is sent with the order ID, the member's ID and
			// token, and the chosen shop ID.
			String coordinate = ((BMapApiApp) getApplication()).coordinate;
			if (coordinate == null || coordinate.equals(""))
				coordinate = ((BMapApiApp) getApplication()).coordinate;
			return jsonUtil.changeShop(model.getOrderID(),
					CacheModel.user.getMemberID(), CacheModel.user.getToken(),
					Integer.parseInt(params[0]), coordinate);
		}

	}

	/**
	 * 设置提醒的异步线程
	 */
	private class SetNotificationAsyncTask extends
			AsyncTask<String, String, ResultModel> {

		@Override
		protected void onPostExecute(ResultModel result) {
			// A null reply means no usable answer. A reply whose result is false is handled below
			// with the same message.
			if (result == null) {
				if (progress != null)
					progress.cancel();
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(CardInfoActivity.this, "设置提醒失败",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (progress != null)
					progress.cancel();
				// Only a success disables the button, and it takes the same state that onCreate
				// sets when rmind is true.
				if (result.isResult()) {
					cardBtn2
							.setBackgroundResource(R.drawable.card_info_bottom_btn2);
					cardBtn2.setText(getResources().getString(
							R.string.yishezhitixing));
					cardBtn2.setClickable(false);
				} else {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(CardInfoActivity.this, "设置提醒失败",
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}

		}

		@Override
		protected ResultModel doInBackground(String... params) {
			return jsonUtil.setNotification(model.getOrderID(),
					CacheModel.user.getMemberID(), CacheModel.user.getToken());
		}

	}

	/**
	 * 提交使用凭证的异步线程
	 */
	private class UseOrderAsyncTask extends
			AsyncTask<String, String, ResultModel> {
		@Override
		protected void onPostExecute(ResultModel result) {
			if (result == null) {
				if (progress != null)
					progress.cancel();
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(CardInfoActivity.this, "提交使用失败",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (progress != null)
					progress.cancel();
				// A non-empty order ID in the reply counts as acceptance and opens the scanner
				// with request code 1065; a null or empty one shows the failure toast.
				if (result.getOrderID() != null
						&& !result.getOrderID().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("orderID", model.getOrderID());
					intent.setClass(CardInfoActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, 1065);
				} else {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(CardInfoActivity.this, "提交使用失败",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// The model's current shop ID is sent, so a store change accepted earlier in this
			// screen is used.
			return jsonUtil.useOrder(model.getOrderID(),
					CacheModel.user.getMemberID(), model.getShopID(),
					CacheModel.user.getToken());
		}

	}
}
