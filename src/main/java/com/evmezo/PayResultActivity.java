/*
 * Shows the outcome of a payment described by the launching Intent. The "pay_result" extra, which
 * defaults to true when absent, picks the icon, the titles and the action button's label, and the
 * product name and order code extras fill two text fields. On a button click the same extra is
 * read again: on success a share grid opens with an Intent built from the share extras, and on
 * failure the screen closes. The back handler returns to MainActivity after setting
 * CacheModel.type to 1, and a nested task fetches order details and opens OrderDetailActivity when
 * the reply reports success.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmezo.model.CacheModel;
import com.evmezo.model.OrderDetailModel;
import com.evmezo.onekeyshare.ShareAllGird;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;

public class PayResultActivity extends Activity {

	ProgressBar prsBar;
	TextView tvNaviTitle;
	TextView tvTitle;
	TextView tvName;
	TextView tvCode;
	ImageView ivIcon;
	ImageView fenxiangImg;
	Button fenxiangBtn;
	
	/**
	 * Set in onCreate from the "fenxiang_" extras and read only by getShareIntent; name is placed
	 * into both share texts.
	 */
	String name;
	String imgUrl;
	String smallImgPath;
	
	JsonUtil jsonUtil;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		jsonUtil = new JsonUtil(this);
		initUI();
		name = getIntent().getStringExtra("fenxiang_name");
		imgUrl = getIntent().getStringExtra("fenxiang_imgUrl");
		smallImgPath = getIntent().getStringExtra("fenxiang_smallImgPath");
	}
	
	private void initUI(){
		prsBar = (ProgressBar)findViewById(R.id.progressBar);
		tvNaviTitle = (TextView)findViewById(R.id.navi_title);
		tvTitle = (TextView)findViewById(R.id.result_title);
		tvName = (TextView)findViewById(R.id.product_name);
		tvCode = (TextView)findViewById(R.id.order_code);
		ivIcon = (ImageView)findViewById(R.id.typeicon);
		fenxiangBtn = (Button)findViewById(R.id.pay_fenxiang_btn);
		fenxiangImg = (ImageView)findViewById(R.id.pay_fenxiang_img);
		//if pay success
		boolean success = getIntent().getBooleanExtra("pay_result", true);
		if(success){
			ivIcon.setImageResource(R.drawable.smile);
			tvTitle.setText("支付成功");
			tvNaviTitle.setText("支付成功");
			fenxiangBtn.setText(getString(R.string.fenxianggeihaoyou));
			fenxiangImg.setVisibility(View.VISIBLE);
		}else{
			tvNaviTitle.setText("支付失败");
			ivIcon.setImageResource(R.drawable.cry);
			tvTitle.setText("很遗憾，支付失败\n请查证后至重新完成支付");
			fenxiangBtn.setText("返回订单");
			fenxiangImg.setVisibility(View.GONE);
		}
		
		tvName.setText(getIntent().getStringExtra("product_name"));
		tvCode.setText(getIntent().getStringExtra("order_code"));
	}
	
	/**
	 * Reads pay_result again instead of keeping it, with the same true default as initUI, so the
	 * button's action always matches the label shown.
	 */
	public void onViewOrderClick(View v){
		
		boolean success = getIntent().getBooleanExtra("pay_result", true);
		if(success){
			Intent i = getShareIntent();
			new ShareAllGird(PayResultActivity.this).show(i);
		}else{
			finish();
		}
	}
	
	private Intent getShareIntent(){
		Intent i = new Intent();
		i.putExtra("title", "美妆助手");
		i.putExtra("wechattitle", "美妆助手");
		i.putExtra("titleUrl", "http://www.app-site.example");
		i.putExtra("text", "哈哈~我用 @示例商城shop \"美妆助手APP\"申请了"+name+"，正装免费，真心不错！[给力][亲亲]！戳这里：http://www.app-site.example/x/BeautyAssistant.apk");
		i.putExtra("wechattext", "免费"+name+"，正装~速来！http://www.app-site.example/x/BeautyAssistant.apk");
		// Neither path is the extra itself: each value is hashed with MD5, and the file named by
		// the hash plus ".png" is resolved through BitmapUtil.getExternalFile.
		i.putExtra("imagePath", BitmapUtil.getExternalFile(MD5Transfer.MD5(imgUrl)+".png"));
		i.putExtra("smallImgPath", BitmapUtil.getExternalFile(MD5Transfer.MD5(smallImgPath)+".png"));
		i.putExtra("url", "http://www.app-site.example");
		i.putExtra("site", "美妆助手");
		i.putExtra("siteUrl", "http://www.app-site.example");
		i.putExtra("silent",false);
		i.putExtra("gengduo", true);
		return i;
	}
	
	public void onNaviLeftClick(View v){
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
		// including this one, are closed instead of a new copy being stacked on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CacheModel.type = 1;
		startActivity(i);
	}
	
	/**
	 * params[0] is the order ID. doInBackground also reads the member ID and token from
	 * CacheModel.user, so a user must be cached before the task is run.
	 */
	private class GetOrderDetailAsyncTask extends AsyncTask<Integer,String,OrderDetailModel>{

		@Override
		protected void onPostExecute(OrderDetailModel result){
			// The progress bar is hidden for every outcome. A null reply and a reply whose
			// isResult is false both show the same failure toast.
			prsBar.setVisibility(View.GONE);
			if(result == null){
				Toast.makeText(PayResultActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}else{
				if(result.isResult()){
					Intent intent =new Intent();
					intent.putExtra("order_detail_info", result);
					intent.putExtra("from", "pay_result");
					intent.setClass(PayResultActivity.this, OrderDetailActivity.class);
					startActivity(intent);
					// This screen closes once the detail screen starts, so going back from the
					// order detail skips it.
					finish();
				}else{
					Toast.makeText(PayResultActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected OrderDetailModel doInBackground(Integer... params){
			String coordinate = ((BMapApiApp)getApplication()).coordinate;
			if(coordinate == null||coordinate.equals("")){
				coordinate = ((BMapApiApp)getApplication()).coordinate;
			}
			return jsonUtil.getOrderDetail(1,params[0],CacheModel.user.getMemberID(),CacheModel.user.getToken(),coordinate);
		}
	}
}
