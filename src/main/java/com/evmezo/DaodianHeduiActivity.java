/*
 * Shows a confirmation form for one item and submits it as an order. onCreate takes an
 * ApplyOrderDetail from the "model" extra, or, when only "goodsID" is given, fetches it with
 * GetApplyOrderDetailAsyncTask before wiring listeners and filling views. initUi must run first,
 * because every other method and both tasks use the view fields it sets. initEvent and initData
 * read model, so they run only once model is non-null. Submitting checks the name and phone, then
 * ApplyOrderAsyncTask sends goodsId, the shop held in model, the typed values and eventCode, and
 * on success opens ShiYongQuanActivity.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.model.shiyong.StoreModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;

/**
 * 到店核兑页
 */
public class DaodianHeduiActivity extends Activity {

	/**
	 * Hidden by initUi and shown by initData, so the form stays invisible until model has been
	 * filled.
	 */
	private LinearLayout heduiAllLayout;
	private ImageView img;
	private TextView jiageTxt;
	private TextView yuanjiaTxt;
	private TextView guoqiTxt;
	private BitmapUtil bitmaputil;
	private TextView dianpuName;
	private TextView dianpuDetail;
	private AlertDialog alert;
	private EditText nameEdit;
	private EditText shoujiEdit;
	private Button submitBtn;
	private Button detailBtn;
	/**
	 * Shared state: null until it comes from the intent or from the fetch task, then read by the
	 * click handlers and the submit task; onActivityResult rewrites its shop fields.
	 */
	private ApplyOrderDetail model=null;
	private RelativeLayout returnBtn;
	private JsonUtil jsonUtil;
	/**
	 * Copied from model in onCreate or after the fetch; the submit task sends this value.
	 */
	private int goodsId;
	private RelativeLayout storeBtn;
	/**
	 * Overwritten from the "eventCode" extra, which leaves it null when the extra is absent; it is
	 * passed unchanged to applyOrder.
	 */
	private String eventCode="";//活动码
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
		setContentView(R.layout.activity_daodian_hedui);
		jsonUtil=new JsonUtil(this);
		bitmaputil=new BitmapUtil();
		Intent intent=getIntent();
		eventCode=intent.getStringExtra("eventCode");
		model=(ApplyOrderDetail) intent.getSerializableExtra("model");
		// The extra is read through getExtras().get and String.valueOf, so a numeric or a string
		// goodsID both work. initUi runs first so that the task's onPostExecute can call initData,
		// and the early return delays initEvent and initData until the task finishes.
		if(model==null&&intent.hasExtra("goodsID")){//专题、推送只传goodsID，先取核对信息
			initUi();
			new GetApplyOrderDetailAsyncTask().execute(String.valueOf(intent.getExtras().get("goodsID")));
			return;
		}
		// Neither a model nor a goodsID: the page cannot be built, so it closes.
		if(model==null){
			UIHelper.showToast(DaodianHeduiActivity.this, "核对信息加载失败");
			finish();
			return;
		}else{
			goodsId=model.getGoodsID();
		}
		initUi();
		initEvent();
		initData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check runs for every request code, before the switch. setResult forwards the same
		// code to this activity's caller.
		if(resultCode==2000||resultCode==2002)
		{
			//子页面返回这些结果码时关闭当前页面
			setResult(resultCode);
			finish();
		}
		switch (requestCode) {
		// 1051 is the request code storeBtn uses to start StoreActivity.
		case 1051:
			if(resultCode==RESULT_OK){
				StoreModel storemodel=(StoreModel) data.getSerializableExtra("shopmodel");
				if(storemodel!=null){
					// Only a different shop id updates the labels and model, so the next submit
					// sends the new shop. Example: model shop 3, pick shop 7, and
					// model.getShopID() becomes 7; picking 3 again changes nothing.
					if(storemodel.getShopId()!=model.getShopID()){//跟以前的不一样

						dianpuName.setText(storemodel.getName());
						dianpuDetail.setText(storemodel.getAddress());
						model.setShopID(storemodel.getShopId());
						model.setShopName(storemodel.getName());
						model.setAddress(storemodel.getAddress());
						model.setDistance(storemodel.getDistance());
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private void initUi(){
		
		returnBtn=(RelativeLayout) findViewById(R.id.hedui_return_btn);
		heduiAllLayout=(LinearLayout) findViewById(R.id.hedui_all_layout);
		heduiAllLayout.setVisibility(View.GONE);
		img=(ImageView) findViewById(R.id.hedui_child_image);
		jiageTxt=(TextView) findViewById(R.id.hedui_child_bottom_jiage);
		yuanjiaTxt=(TextView) findViewById(R.id.hedui_child_bottom_yuanjia);
		// setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
		// switched back on in the next line.
		yuanjiaTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		yuanjiaTxt.getPaint().setAntiAlias(true);
		guoqiTxt=(TextView) findViewById(R.id.hedui_child_bottom_guoqi);
		dianpuName=(TextView) findViewById(R.id.hedui_dianpu_name);
		dianpuDetail=(TextView) findViewById(R.id.hedui_dianpu_detail);		
		nameEdit=(EditText) findViewById(R.id.hedui_detail_xingming_edit);
		shoujiEdit=(EditText) findViewById(R.id.hedui_detail_shouji_edit);
		submitBtn=(Button) findViewById(R.id.hedui_submit_btn);
		storeBtn=(RelativeLayout) findViewById(R.id.hedui_store_btn);
		detailBtn=(Button) findViewById(R.id.hedui_child_bottom_btn);
	}
	/**
	 * The handlers dereference model when clicked, so this must be called only after model is set.
	 */
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks submission when the trimmed name is empty or the phone has fewer than 11
				// characters; "138001" (6) is rejected, while longer input and any characters
				// pass.
				if(nameEdit.getText().toString().trim().equals("")||shoujiEdit.getText().toString().length()<11){
					alert = new AlertDialog.Builder(DaodianHeduiActivity.this).setTitle("请完善身份信息").setMessage("为保障您顺利收取到产品，请认真填写身份信息。").
							setPositiveButton("好的", null).setCancelable(false).create();
					alert.show();
					return;
				}
				// The progress shown here is hidden at the start of
				// ApplyOrderAsyncTask.onPostExecute.
				UIHelper.showProgress(DaodianHeduiActivity.this,null,"提交中...");
				new ApplyOrderAsyncTask().execute();
			}
		});
		storeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("shopId", model.getShopID());
				intent.putExtra("goodsId", model.getGoodsID());
				intent.setClass(DaodianHeduiActivity.this, StoreActivity.class);
				// The chosen shop comes back under request code 1051 in onActivityResult.
				startActivityForResult(intent, 1051);
			}
		});
		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Sent as a String because DetailActivity reads "goodsID" with getStringExtra.
				intent.putExtra("goodsID", ""+model.getGoodsID());
				intent.setClass(DaodianHeduiActivity.this, DetailActivity.class);
				startActivity(intent);
			}
		});
	}
	private void initData(){
		heduiAllLayout.setVisibility(View.VISIBLE);
		// The image is skipped for a null or empty URL. Otherwise getFileImage supplies a stored
		// bitmap, and when it gives none, AsyncImageLoader loads the URL into img.
		if(model.getImgUrl()!=null&&model.getImgUrl().length()>0){
			img.setTag(model.getImgUrl());
			SoftReference<Bitmap> softBitmap=new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
			img.setImageBitmap(null);
			if (softBitmap != null && softBitmap.get() != null) {
				img.setImageBitmap(softBitmap.get());
			} else {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(DaodianHeduiActivity.this, img);
				asyncImageLoader.execute(model.getImgUrl());
			}
		}
		dianpuName.setText(model.getShopName());
		dianpuDetail.setText(model.getAddress());
		nameEdit.setText(model.getFullname());
		jiageTxt.setText("￥0元");//现在都是0元
		yuanjiaTxt.setText(model.getPrice());
		guoqiTxt.setText(model.getBrief());
		// Places the cursor at the end of the prefilled name; the phone field gets the same below.
		Selection.setSelection(nameEdit.getEditableText(), model.getFullname().length());
		shoujiEdit.setText(model.getMobilePhone());
		Selection.setSelection(shoujiEdit.getEditableText(), model.getMobilePhone().length());
	}
	//按goodsID取核对信息的任务
	private class GetApplyOrderDetailAsyncTask extends AsyncTask<String, String, ApplyOrderDetail>{
		@Override
		protected void onPostExecute(ApplyOrderDetail result) {
			// An "unlogin" failure is checked before the general failure branch, so it leads to
			// unloginToMain instead of a toast and finish.
			if(result!=null&&!result.isResult()&&"unlogin".equalsIgnoreCase(result.getMessage())){
				UIHelper.unloginToMain(DaodianHeduiActivity.this);
			}else if(result==null||!result.isResult()){
				UIHelper.showToast(DaodianHeduiActivity.this, result==null?"核对信息加载失败":result.getMessage());
				finish();
			}else{
				// initUi already ran in onCreate, so only the listeners and the data remain.
				model=result;
				goodsId=model.getGoodsID();
				initEvent();
				initData();
			}
		}

		@Override
		protected ApplyOrderDetail doInBackground(String... params) {
			// The coordinate comes from the application object; member id, token and city id come
			// from SPUtils.
			String coordinate=((BMapApiApp)getApplication()).coordinate;
			return jsonUtil.getApplyOrderDetail(params[0], SPUtils.getUserMemId(DaodianHeduiActivity.this), SPUtils.getUserToken(DaodianHeduiActivity.this), coordinate, SPUtils.getCityId(DaodianHeduiActivity.this));
		}
	}
	//申请订单任务
	private class ApplyOrderAsyncTask extends AsyncTask<String, String, ShiYongQuanModel>{
		@Override
		protected void onPostExecute(ShiYongQuanModel result) {
			UIHelper.hideProgress();
			if(result==null){
				UIHelper.showToast(DaodianHeduiActivity.this,"提交失败,请重试");
				return;
			}
			// The "unlogin" message is matched without regard to case.
			if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin")){//用户未登录
				UIHelper.unloginToMain(DaodianHeduiActivity.this);
			}
			else if(result.isResult()){//申请试用成功
				Intent intent=new Intent();
				intent.putExtra("cardinfomodel", result);
				intent.setClass(DaodianHeduiActivity.this, ShiYongQuanActivity.class);
				// Codes returned from ShiYongQuanActivity go through the resultCode check in
				// onActivityResult.
				startActivityForResult(intent, 2050);
				return;
			}else{
				UIHelper.showToast(DaodianHeduiActivity.this,result.getMessage());
			}	
		}

		@Override
		protected ShiYongQuanModel doInBackground(String... params) {
			String coordinate=((BMapApiApp)getApplication()).coordinate;
			// Sends model's current shop id, which a store pick may have changed, with the text of
			// both fields at the time the task runs.
			return jsonUtil.applyOrder(goodsId, SPUtils.getUserMemId(DaodianHeduiActivity.this), model.getShopID(), nameEdit.getText().toString(), shoujiEdit.getText().toString(), SPUtils.getUserToken(DaodianHeduiActivity.this),coordinate,ImeiUtil.getImei(DaodianHeduiActivity.this),eventCode);
		}
	}
}
