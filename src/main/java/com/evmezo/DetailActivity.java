/*
 * Shows one product's details for the "goodsID" string extra. onCreate shows a progress bar and
 * starts GetGoodsDetailAsyncTask, which loads a GoodsDetailModel in the background and sorts its
 * detail rows with MyComparator. onPostExecute then hides the progress bar, and initData fills the
 * image, the title and one inflated row per detail. Two buttons open WebviewActivity with a page
 * for goodsId and DianpingActivity with goodsId under "goodsId".
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.shiyong.GoodsDetailModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;

/**
 * 商品详情页
 */
public class DetailActivity extends Activity {

	private ProgressBar progress;
	private RelativeLayout returnBtn;
	private ImageView img;
	private TextView title;
	private RelativeLayout xiangxiBtn;
	private RelativeLayout dianpingBtn;
	private LinearLayout detailConentLayout;
	private LayoutInflater inflater;
	/**
	 * Kept as the raw string extra and used by the fetch and by both buttons.
	 */
	private String goodsId;
	private JsonUtil jsonUtil;
	private GoodsDetailModel model;
	private BitmapUtil bitmaputil;
	private LinearLayout bodyLayout;
	private RelativeLayout titleLayout;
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
		setContentView(R.layout.activity_detail);
		inflater=LayoutInflater.from(DetailActivity.this);
		goodsId=getIntent().getStringExtra("goodsID");
		// A null or empty goodsID cannot identify a product.
		if(goodsId==null||goodsId.equals("")){ //参数错误
			UIHelper.showToast(DetailActivity.this, "获取详情失败");
			finish();
		}
		jsonUtil=new JsonUtil(DetailActivity.this);
		bitmaputil=new BitmapUtil();
		initUi();
		initEvent();
		// Hides the body and the title bar until the task ends.
		showProgress();
		new GetGoodsDetailAsyncTask().execute();	
	}
	private void initUi(){
		bodyLayout=(LinearLayout) findViewById(R.id.detail_all_layout);
		titleLayout=(RelativeLayout) findViewById(R.id.detail_title);
		progress=(ProgressBar) findViewById(R.id.detail_progress);
		returnBtn=(RelativeLayout) findViewById(R.id.detail_return_btn);
		img=(ImageView) findViewById(R.id.detail_child_image);
		title=(TextView) findViewById(R.id.detail_child_bottom_txt);
		xiangxiBtn=(RelativeLayout) findViewById(R.id.detail_xiangxi_btn);
		dianpingBtn=(RelativeLayout) findViewById(R.id.detail_dianping_btn);
		detailConentLayout=(LinearLayout) findViewById(R.id.detail_bodyLayout);
	}
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xiangxiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The page address is built by placing goodsId into the format string.
				intent.putExtra("url", String.format("http://www.app.example/apptry/1.1/prod_info?goodsID=%s", goodsId));
				intent.putExtra("title", getString(R.string.chanpinxiangximiaoshu));
				intent.setClass(DetailActivity.this, WebviewActivity.class);
				startActivity(intent);
			}
		});
		dianpingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("goodsId", goodsId);
				intent.setClass(DetailActivity.this, DianpingActivity.class);
				startActivity(intent);
			}
		});
	}	

	private void initData(){
		// Same pattern as the image: a stored bitmap when getFileImage returns one, otherwise an
		// AsyncImageLoader for the URL.
		img.setTag(model.getImgUrl());
		SoftReference<Bitmap> softBitmap=new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		img.setImageBitmap(null);
		if (softBitmap != null && softBitmap.get() != null) {
			img.setImageBitmap(softBitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(DetailActivity.this, img);
			asyncImageLoader.execute(model.getImgUrl());
		}


		title.setText(model.getTitle());
		// Each row shows its separator line except the last; with 3 details, rows 0 and 1 show it
		// and row 2 does not.
		int len=model.getDetails().size();
		for (int i = 0; i < len; i++) {
			GoodsDetailModel.DetailModel detail=model.getDetails().get(i);
			View view=inflater.inflate(R.layout.activity_detail_item, null);
			TextView key=(TextView) view.findViewById(R.id.detail);
			TextView value=(TextView) view.findViewById(R.id.detail_txt);
			TextView line=(TextView) view.findViewById(R.id.detail_layout_line);
			line.setVisibility(View.GONE);
			if(i<len-1){
				line.setVisibility(View.VISIBLE);
			}
			// The key gets a full-width colon appended before display.
			key.setText(detail.getKey()+"：");
			value.setText(detail.getValue());
			detailConentLayout.addView(view);
		}
	}
	private class GetGoodsDetailAsyncTask extends AsyncTask<String, String, GoodsDetailModel>{
		@Override
		protected void onPostExecute(GoodsDetailModel result) {
			// The progress bar is hidden before the result is checked, so on failure the body
			// appears empty next to the toast.
			hideProgress();
			if(result==null){
				UIHelper.showToast(DetailActivity.this, "获取产品详情失败，请重试!");
			}else{
				model=result;
				initData();
			}
		}

		@Override
		protected GoodsDetailModel doInBackground(String... params) {
			GoodsDetailModel rmodel=jsonUtil.getGoodsDetail(goodsId);
			if(rmodel!=null){
				// Sorting runs in the background. Collections.sort is stable, so rows whose keys
				// map to the same index keep their fetched order.
				Collections.sort(rmodel.getDetails(), new MyComparator());
			}
			return rmodel;
		}
	}
	/**
	 * 对参数详情根据关键字首字的排序
	 * <br>自定义排序类
	 * <br>按如下关键字排序:'品','分','功','适','保','规','产','参'
	 *
	 */
	public class MyComparator implements Comparator<GoodsDetailModel.DetailModel>{  
		/**
		 * A key's rank is the position of its first character in this string. "品" is 0, "分" is 3
		 * and "功" is 5, and only the relative order matters.
		 */
		private String keyOrder="品 ,分,功,适,保,规,产,参";
		@Override  
		public int compare(GoodsDetailModel.DetailModel detail1, GoodsDetailModel.DetailModel detail2) {
			// A null or empty key, like a first character not found in keyOrder, gets index -1 and sorts
			// ahead of all listed characters.
			int flag=-1;
			int inx1=detail1.getKey()!=null&&detail1.getKey().length()>0?keyOrder.indexOf(detail1.getKey().substring(0, 1)):-1;
			int inx2=detail2.getKey()!=null&&detail2.getKey().length()>0?keyOrder.indexOf(detail2.getKey().substring(0, 1)):-1;
			// Returns 1, 0 or -1. Comparing "功效" (5) with "品牌" (0) gives 1, so the 功 row sorts
			// after the 品 row.
			if(inx1>inx2){
				flag=1;
			}else if(inx1==inx2){
				flag=0;
			}
			return flag;  
		}  
	}
	/**
	 * showProgress and hideProgress toggle the same three views in opposite ways.
	 */
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		bodyLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		bodyLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
	}
}
