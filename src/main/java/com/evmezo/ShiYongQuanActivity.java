/*
 * Shows a trial voucher passed in the Intent under "cardinfomodel" and lets the user redeem it.
 * The submit button runs UseOrderAsyncTask, which posts the order ID, the stored member ID, the
 * shop ID and the token. When the response carries a non-empty order ID, the Activity opens
 * CaptureActivity with request code 2050. A result code of 2000 coming back is forwarded to this
 * Activity's caller and closes it. Leaving through the return button or Back returns 2002 instead.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.zxing.CaptureActivity;

import java.lang.ref.SoftReference;

public class ShiYongQuanActivity extends Activity{
	private RelativeLayout returnBtn;
	private ImageView img;
	private TextView bottomTxt,dianpuTxt,xiangzhiTxt,shuliangTxt;
	private ShiYongQuanModel model;
	private BitmapUtil bitmaputil;
	private Button submitBtn;
	private JsonUtil jsonUtil;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiyongquan);
        model = (ShiYongQuanModel)this.getIntent().getSerializableExtra("cardinfomodel");
        bitmaputil = new BitmapUtil();
        jsonUtil = new JsonUtil(this);
        
        initUi();
        initEvent();
        initData();
       
    }
	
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
	
	private void initUi(){
		returnBtn = (RelativeLayout)this.findViewById(R.id.shiyongquan_return_btn);
		img = (ImageView)findViewById(R.id.shiyongquan_child_image);
		bottomTxt  = (TextView)findViewById(R.id.shiyongquan_child_bottom_txt);
		dianpuTxt  = (TextView)findViewById(R.id.shiyongquan_dianpu_txt);
		xiangzhiTxt  = (TextView)findViewById(R.id.shiyongquan_xiangzhi_txt);
		shuliangTxt  = (TextView)findViewById(R.id.shiyongquan_shuliang_txt);
		submitBtn  = (Button)findViewById(R.id.shiyongquan_submit_btn);
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives 2002 whenever the user backs out, whether or not the voucher
				// was used.
				setResult(2002);
				ShiYongQuanActivity.this.finish();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden again in onPostExecute on every path.
				UIHelper.showProgress(ShiYongQuanActivity.this, null, "努力提交中...");
				new UseOrderAsyncTask().execute();
			}
		});
	}
	
	private void initData(){
		img.setTag(model.getImgUrl());
		// The locally stored image is used first; otherwise AsyncImageLoader fetches the URL into
		// img, which is cleared beforehand.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		img.setImageBitmap(null);
		if(bitmap!=null&&bitmap.get()!=null)
		{
			img.setImageBitmap(bitmap.get());
		}
		else{
			AsyncImageLoader asyncImageLoader =  new AsyncImageLoader(this, img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		
		bottomTxt.setText(model.getGoodsName());
		dianpuTxt.setText(model.getShopName());
		xiangzhiTxt.setText(model.getAddress());
		shuliangTxt.setText(model.getBrief());
		
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back reuses the return button, so it also sets 2002. Focus and camera keys are
		// swallowed, and other keys get the default handling.
		boolean result = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK : {
				returnBtn.performClick();
				break;
			}
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:{
				break;
			}
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return result;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2000 from any Activity started here, such as CaptureActivity, is passed up
		// and this screen closes.
		if(resultCode==2000){
			setResult(resultCode);
			finish();
		}
	}
	
    private class UseOrderAsyncTask extends AsyncTask<String, String, ResultModel>{
		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if(result==null)
			{
				UIHelper.showToast(ShiYongQuanActivity.this, "提交使用失败,请重试");
			}
			else if(result.getOrderID()!=null&&!result.getOrderID().equals(""))
			{
				Intent intent = new Intent();
				intent.putExtra("orderID", model.getOrderID());
				intent.setClass(ShiYongQuanActivity.this, CaptureActivity.class);
				ShiYongQuanActivity.this.startActivityForResult(intent,2050);
           	
			}
			else if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin"))
			{
				UIHelper.unloginToMain(ShiYongQuanActivity.this);
			}
			else{
				UIHelper.showToast(ShiYongQuanActivity.this, "提交使用失败");
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// Runs on a background thread with the order and shop IDs from the model plus the
			// stored member ID and token.
			return jsonUtil.useOrder(model.getOrderID(),SPUtils.getUserMemId(ShiYongQuanActivity.this),model.getShopID(),SPUtils.getUserToken(ShiYongQuanActivity.this));
		}
    }
}
