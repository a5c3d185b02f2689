/*
 * Shows the redemption code for one order and lets the user share it. onCreate starts
 * ViewOrderCashCodeAsyncTask, which fetches the code. On success it starts GetImageLoader, and
 * that loader calls initData to fill the page and start a 5-minute expiry timer. The share button
 * opens ShareAllGird, and this class receives the share-SDK callback; onComplete then runs
 * ShareGoodsAsyncTask, which submits the share and closes the page. State passes between these
 * steps through StaticModel's static fields and the GETIT_KEY preferences ("togetit", "orderID",
 * "cashCode").
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.shiyong.DuiHuanMaModel;
import com.evmezo.model.ResultModel;
import com.evmezo.model.StaticModel;
import com.evmezo.onekeyshare.ShareAllGird;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.MD5Transfer;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class GetitActivity extends StatActivity implements WeiboActionListener {
	public static final int GETIT_REQUEST_INDEX = 1065;
	/**
	 * Result code set on the activity held in StaticModel once share submission finishes, whether
	 * the server accepted it or not.
	 */
	public static final int GETIT_RESULT_OK=2060;
	private JsonUtil jsonUtil; // 数据操作接口
	private ProgressDialog progress; // 提示框
	private Timer timer;
	private Button bottomBtn;// 底部分享按钮
	private BitmapUtil bitmaputil; // 图片处理类
	private ImageView img;// 商品简介图片
	private TextView txt1;// 底部标题文本
	private TextView txt2;// 底部副标题文本
	private TextView codeTxt;// 底部兑换码文本
	private int memberID;// 用户ID
	private String token;// 用户标识
	private String orderID;// 订单号
	private String twocode;//二维码数据
	/**
	 * Stays null until the fetch succeeds; the share button and initData both depend on it.
	 */
	private DuiHuanMaModel model;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getit);
		jsonUtil=new JsonUtil(this);
		SharedPreferences settings = getSharedPreferences("LOGIN_KEY_NEW", MODE_PRIVATE);
		// The member ID defaults to 1 when none is stored; this copy is what later goes into
		// StaticModel for the share submission.
		memberID=settings.getInt("memberID", 1);
		token=settings.getString("token", "");
		bitmaputil = new BitmapUtil();		
		Intent intent = getIntent();// 获取当前活动函数传递的数据
		orderID = intent.getStringExtra("orderID");
		// Both extras are sent to viewOrderCashCode by the fetch task.
		twocode=intent.getStringExtra("cashCode");
		SharedPreferences getit=getSharedPreferences("GETIT_KEY", MODE_PRIVATE);
		SharedPreferences.Editor edit = getit.edit();
		// An empty or missing order ID marks the page as not waiting for a share and closes it.
		if (orderID == null || orderID.equals("")) {
			edit.putBoolean("togetit", false);
			edit.commit();
			finish();
			return;
		}
		initUi();
		initEvent();
	    // "togetit" true marks a share as pending; ShareGoodsAsyncTask resets it to false after
	    // submitting.
	    edit.putBoolean("togetit", true);
		edit.commit();
		// An earlier dialog is cancelled before a new one is shown; the new one is closed in
		// GetImageLoader.onPostExecute.
		if (progress != null)
			progress.cancel();
		try {
			progress = ProgressDialog.show(GetitActivity.this, null,"兑换码,获取中...");
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new ViewOrderCashCodeAsyncTask().execute();
		// The SDK is initialized so that the onComplete, onError and onCancel callbacks below can
		// be delivered.
		AbstractWeibo.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后兑换码的失效计时不再运行
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/** 初始化控件 */
	private void initUi() {
		img = (ImageView) this.findViewById(R.id.getit_image);
		txt1 = (TextView) this.findViewById(R.id.getit_bottom_txt1);
		txt2 = (TextView) this.findViewById(R.id.getit_bottom_txt2);
		codeTxt = (TextView) this.findViewById(R.id.getit_duihuanma);
		bottomBtn = (Button) this.findViewById(R.id.getit_bottom_btn);
		// Hidden until initData runs, so sharing cannot start before model is set.
		bottomBtn.setVisibility(View.GONE);
	}
	/** 为控件添加事件 */
	private void initEvent() {
		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before data arrives, or when the goods name is null, do nothing.
				if(model!=null&&model.getGoodsName()!=null)
				{
					Intent i=getShareIntent();
			        ShareAllGird shareall=new ShareAllGird(GetitActivity.this);
			        shareall.show(i);
				} 
			}
		});
	}

	/**
	 * Builds the extras read by ShareAllGird; the image paths are external files named by the MD5
	 * of each image URL plus ".png", and "callback" carries this class name.
	 */
	private Intent getShareIntent() {
		Intent i = new Intent();
		i.putExtra("title", "美妆助手");
		i.putExtra("wechattitle", "美妆助手");
        i.putExtra("titleUrl", "http://www.beautyshop.example");
        i.putExtra("text", 
        		"哈哈~我用 @示例网demo \"美妆助手APP\"申请了"+model.getGoodsName()+"，正装免费，真心不错！[给力][亲亲]！戳这里："+
        		"http://www.beautyshop.example/x/BeautyAssistant.apk");
		i.putExtra("wechattext",
				"免费"+model.getGoodsName() + "，正装~速来！"+ "http://www.beautyshop.example/x/BeautyAssistant.apk");
		i.putExtra("imagePath", BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getImgUrl()) + ".png"));
		i.putExtra("smallImgPath", BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getSmallImgUrl()) + ".png"));
		i.putExtra("url", "http://www.beautyshop.example");
		i.putExtra("site", "美妆助手");
		i.putExtra("siteUrl", "http://www.beautyshop.example");
		i.putExtra("silent", false);
		i.putExtra("gengduo",false);
		i.putExtra("callback", GetitActivity.class.getName());
		return i;
	}

	/**
	 * Runs on the UI thread from GetImageLoader.onPostExecute, so model is non-null here.
	 */
	private void initData() {
		bottomBtn.setVisibility(View.VISIBLE);
		img.setTag(model.getImgUrl());
		// The SoftReference itself is never null; only get() can be null, when no cached file
		// exists, and then AsyncImageLoader fetches the image.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		img.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null)
			img.setImageBitmap(bitmap.get());
		else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(GetitActivity.this, img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		txt1.setText(model.getGoodsName());
		txt2.setText("[" + model.getShopName() + "-" + model.getAddress()
				+ "]");
		codeTxt.setText(model.getCashCode());
		   // The timer starts only for a present code that is not already the expired marker;
		   // otherwise the marker is shown in red at once.
		   if(model.getCashCode()!=null&&!model.getCashCode().equals("")&&!model.getCashCode().equals("已失效")){
		    	timer=new Timer();
		    	timer.schedule(new TimerTask()
					 {
					  public void run()
					  {
					   // 发送消息
					   Message msg = new Message();
					   // The TimerTask runs on the Timer's own thread, so the text change goes
					   // through updatekgH, while the preference write marks the stored code as
					   // expired.
					   updatekgH.sendMessage(msg);
					   SharedPreferences settings = getSharedPreferences("GETIT_KEY", MODE_PRIVATE);
	            		SharedPreferences.Editor edit = settings.edit();
	            		edit.putString(
	            				"cashCode",
	            				"已失效");
	            		edit.commit();
					  }}, 
					5*60*1000 ); //兑换码5分钟后失效
		    }else{
		    	codeTxt.setTextColor(getResources().getColor(R.color.red));
				codeTxt.setText("已失效");
		    	}
	}
	   /**
	    * Created while the activity is constructed on the UI thread, so handleMessage runs there
	    * and may touch views.
	    */
	   Handler updatekgH = new Handler() {
	         @Override
	         public void handleMessage(Message msg) {
	        	 codeTxt.setTextColor(getResources().getColor(R.color.red));
					codeTxt.setText("已失效");
	         }
	      };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, focus and camera keys are consumed, so the page leaves only through one of the
		// finish() calls.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,final HashMap<String, Object> res) {
		System.out.println("ssssssssssssssss" + res.toString());
		try {
			progress = ProgressDialog.show(weibo.getContext(), null,"分享成功返回中...");
			progress.show();
		} catch (Exception e) {
			Log.e("GetitActivity ", "ProgressDialog 弹出异常");
		}
		new ShareGoodsAsyncTask().execute(weibo.getContext());
		}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		t.printStackTrace();
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
	}
	
	/**
	 * Submits the share using the StaticModel fields set by ViewOrderCashCodeAsyncTask. Success or
	 * failure, onPostExecute clears "togetit", sets the result, resets StaticModel and finishes
	 * the stored activity; a failure only adds a toast.
	 */
	private class ShareGoodsAsyncTask extends AsyncTask<Context, String, ResultModel> {
		private Context context;
		@Override
		protected void onPostExecute(ResultModel result) {
			if (progress != null)
				progress.cancel();
			if(result==null||!result.isResult()){
				if(toast!=null)
					toast.cancel();
				toast = Toast.makeText(GetitActivity.this, "分享提交失败!", Toast.LENGTH_SHORT);
			    toast.show();
			}
			SharedPreferences getit=context.getSharedPreferences("GETIT_KEY", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = getit.edit();
			edit.putBoolean("togetit", false);
			edit.commit();
			// setResult must come before finish for the caller to receive it, and the activity
			// reference is nulled last.
			StaticModel.activity.setResult(GETIT_RESULT_OK);
			StaticModel.userRefresh=true;
			StaticModel.orderId="";
			StaticModel.memberID=0;
			StaticModel.token="";
			StaticModel.activity.finish();
			StaticModel.activity=null;
		}

		@Override
		protected ResultModel doInBackground(Context... params) {
			// Saved here because onPostExecute needs a context for the preferences.
			context=params[0];
			if(jsonUtil==null)
			jsonUtil = new JsonUtil(context);
			return jsonUtil.shareGoods(StaticModel.orderId, StaticModel.memberID, StaticModel.token);
		}
	}
    /**
     * Loads the small image from the local file, or else downloads it and saves it to a file.
     * onPostExecute ignores the bitmap: it only closes the dialog and calls initData, which loads
     * the main image itself.
     */
    class GetImageLoader extends AsyncTask<String, String, Bitmap> {
    	private Context context;
    	private BitmapUtil bitmaputil=new BitmapUtil();
    	public GetImageLoader(Context context)
    	{
    		this.context=context;
    	}
    	/**
    	 * 从网络加载图片
    	 */
    	public Bitmap loadImageFromUrl(String url) {	
    		 return bitmaputil.getURLMyBitmap(context, url);
    		 }
         @Override
         protected void onPostExecute(Bitmap result) {
             if (progress != null)
             	progress.cancel();
             initData();
         }

         @Override
         protected Bitmap doInBackground(String... params) {
         	String imageUrl = params[0];
         	Bitmap bitmap=bitmaputil.getFileImage(imageUrl);//从本地获取图片
         	if(bitmap==null){//如果本地图片没有下载，从网络下载
         			if(imageUrl!=null&&!imageUrl.equals(""))
         			bitmap=loadImageFromUrl(imageUrl);
         			if(bitmap!=null)
         			bitmaputil.saveBitmapToFile(bitmap, imageUrl);
         	}
         	return bitmap;
         }
     }
	/**
	 * Fetches the code for orderID. A null result or an empty order ID shows a toast and closes
	 * the page; otherwise the model is stored and the image load starts.
	 */
	private class ViewOrderCashCodeAsyncTask extends AsyncTask<String, String, DuiHuanMaModel> {
		@Override
		protected void onPostExecute(DuiHuanMaModel result) {
            if(result==null){
            	if(toast!=null)
   					toast.cancel();
            	toast= Toast.makeText(GetitActivity.this, "提交失败", Toast.LENGTH_SHORT);
            	toast.show();
            	GetitActivity.this.finish();
            }else if (result.getOrderID() == null
					|| result.getOrderID().equals("")) {
            	if(toast!=null)
   					toast.cancel();
            	toast= Toast.makeText(GetitActivity.this, "提交失败", Toast.LENGTH_SHORT);
               	toast.show();
            	GetitActivity.this.finish();
			} else {
				model=result;
				// Copied into static fields so ShareGoodsAsyncTask can submit later from the share
				// callback.
				StaticModel.orderId=model.getOrderID();
				StaticModel.memberID=memberID;
				StaticModel.token=token;
				StaticModel.activity=GetitActivity.this;
				SharedPreferences settings = getSharedPreferences("GETIT_KEY", MODE_PRIVATE);
	    		SharedPreferences.Editor edit = settings.edit();
	    		// Persists the order ID and code so the expiry timer's "cashCode" write overwrites
	    		// this entry.
	    		edit.putString(
	    				"orderID",
	    				result.getOrderID());
	    		edit.putString(
	    				"cashCode",
	    				result.getCashCode());
	    		edit.commit();
				new GetImageLoader(GetitActivity.this).execute(model.getSmallImgUrl());
				}
		}

		@Override
		protected DuiHuanMaModel doInBackground(String... params) {
			// The location held on the application object is sent along with the request.
			String coordinate = ((BMapApiApp) getApplication()).coordinate;

			if (coordinate == null || coordinate.equals(""))
				coordinate = ((BMapApiApp) getApplication()).coordinate;
			SharedPreferences settings = getSharedPreferences("LOGIN_KEY_NEW", MODE_PRIVATE);
			// Login values are read again here, with -1 as the member ID default.
			int memberID = settings.getInt("memberID", -1);
			String token = settings.getString("token", "");
			return jsonUtil.viewOrderCashCode(orderID,
					twocode, memberID, token, coordinate);
		}
	}



}
