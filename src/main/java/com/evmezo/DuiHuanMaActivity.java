/*
 * Fetches the redemption code for the order named in the launching Intent, shows it with the item
 * image and name, and lets the user share the item through the ShareSDK one-key share dialog.
 * onCreate starts ViewOrderCashCodeAsyncTask, which stores the result in model and starts
 * GetImageLoader; that task's onPostExecute hides the progress dialog and calls initData to fill
 * the views. Share outcomes arrive through the PlatformActionListener callbacks, which post
 * messages to handler. On a completed share, handleMessage starts ShareGoodsAsyncTask, which
 * reports the share and finishes the screen with result code 2000. A flag in SPUtils is set true
 * while the screen is shown, and false when orderID is empty or after the share report.
 */
package com.evmezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.DuiHuanMaModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DuiHuanMaActivity extends Activity implements PlatformActionListener,Handler.Callback {

	private JsonUtil jsonUtil;//找要用的操作类对象
	private BitmapUtil bitmaputil;
	private ImageView img;
	private TextView bottomTxt;
	private TextView codeTxt;
	private TextView shixiaoCodeTxt;
	private Button submitBtn;
	
	private String orderID;
	private String twocode;
	/**
	 * Stays null until ViewOrderCashCodeAsyncTask returns a result with a non-empty order ID, so
	 * code that reads it must check for null first or run after that task.
	 */
	private DuiHuanMaModel model;//商品的对象
	
	/**
	 * Built with this activity as its Callback on the thread that runs onCreate, so share results
	 * are handled in handleMessage on the main looper.
	 */
	private Handler handler;//定义分享的handler
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuanma);
		this.jsonUtil=new JsonUtil(this);
		this.bitmaputil=new BitmapUtil();
		this.handler=new Handler(this);
		Intent intent=getIntent();
		this.orderID=intent.getStringExtra("orderID");
		this.twocode=intent.getStringExtra("cashCode");
		// An empty order ID closes the screen before any views, share setup or network work, and
		// clears the flag.
		if(orderID.equals("")){
			SPUtils.setToDuihuanma(DuiHuanMaActivity.this, false);
			finish();
			return;
		}
		initUi();
		initEvent();
		SPUtils.setToDuihuanma(DuiHuanMaActivity.this, true);
		ShareSDK.initSDK(this);
		//加载信息
		UIHelper.showProgress(DuiHuanMaActivity.this, null, "兑换码,获取中...");
		new ViewOrderCashCodeAsyncTask().execute();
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
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	private void initUi(){
		img=(ImageView)this.findViewById(R.id.duihuanma_child_image);
		bottomTxt=(TextView)this.findViewById(R.id.duihuanma_child_bottom_txt);
		codeTxt=(TextView)this.findViewById(R.id.duihuanma_txt);
		// Valid codes start in this colour; initData and updatekgH switch to grey once the code is
		// expired.
		codeTxt.setTextColor(Color.parseColor("#fb4470"));
		shixiaoCodeTxt=(TextView)this.findViewById(R.id.duihuanma_txt_shixiao);
		// The expiry label and the share button stay hidden until initData has data to show.
		shixiaoCodeTxt.setVisibility(View.GONE);
		submitBtn=(Button)this.findViewById(R.id.duihuanma_submit_btn);
		submitBtn.setVisibility(View.GONE);
	}
	
	private void initEvent(){
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored until the code data has loaded, because showShare reads the
				// goods name and image URLs from model.
				if(model!=null&&model.getGoodsName()!=null){
					showShare(false,null);
				}
			}
		});
	}
	
	/**
	 * Fills in default share content, then lets the customize callback override the text and image
	 * per platform. The platform is set only when it is non-null, and this activity receives the
	 * result callbacks.
	 */
	private void showShare(boolean silent, String platform) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://www.beauty-share.example/r/?m=580&url=http%3A%2F%2Fwww.beauty-share.example%2Fx%2F");
		oks.setText("哈哈~我用 @美颜小站 \"美妆助手APP\"申请了"+model.getGoodsName()+"，正装免费，真心不错！[给力][亲亲]！戳这里：http://www.beauty-share.example/x/BeautyAssistant.apk");
		// The local image path is built from the MD5 of the full image URL, and the URL itself is
		// also passed as a second source.
		oks.setImagePath(BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getImgUrl()))); 
		oks.setImageUrl(this.model.getImgUrl());
		oks.setUrl("http://www.beauty-share.example/r/?m=580&url=http%3A%2F%2Fwww.beauty-share.example%2Fx%2F");
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.beauty-share.example/r/?m=580&url=http%3A%2F%2Fwww.beauty-share.example%2Fx%2F");
		oks.setVenueName(getString(R.string.app_name));
		oks.setSilent(silent);
		if (platform != null) {oks.setPlatform(platform);}
		oks.setCallback(this);
		// Runs once the user picks a platform. QQ and WeChat get a short message and the small
		// image; Moments gets empty text with the message moved into the title; every other
		// platform keeps the defaults set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				 if(QQ.NAME.equals(platform.getName())){
				  	QQ.ShareParams sp = (QQ.ShareParams) paramsToShare;
				  	sp.text="免费"+model.getGoodsName()+"，正装~速来！http://www.beauty-share.example/x/BeautyAssistant.apk";
				  	sp.imagePath=BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getSmallImgUrl()));
				  	sp.imageUrl=model.getSmallImgUrl();
				 }else if(Wechat.NAME.equals(platform.getName())){
				  	Wechat.ShareParams sp = (Wechat.ShareParams) paramsToShare;
				  	sp.text="免费"+model.getGoodsName()+"，正装~速来！http://www.beauty-share.example/x/BeautyAssistant.apk";
				  	sp.imagePath=BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getSmallImgUrl()));
				  	sp.imageUrl=model.getSmallImgUrl();
				 }else if(WechatMoments.NAME.equals(platform.getName())){
				  	WechatMoments.ShareParams sp  = (WechatMoments.ShareParams) paramsToShare;
				  	sp.text="";//朋友圈不显示text
				  	sp.title="免费"+model.getGoodsName()+"，正装~速来！http://www.beauty-share.example/x/BeautyAssistant.apk";
				 }
				}
			});
		oks.show(this);
	}
	
	/**
	 * Needs model to be set, and runs only from GetImageLoader.onPostExecute once the small image
	 * has been fetched or cached.
	 */
	private void initData(){
		submitBtn.setVisibility(View.VISIBLE);
		//图片的加载
		img.setTag(this.model.getImgUrl());//防错位
		// The SoftReference itself is never null; get() is null when no local file exists for the
		// full image URL, and then AsyncImageLoader fetches it instead.
		SoftReference<Bitmap> bitmap=new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));
		img.setImageBitmap(null);
		if(bitmap!=null&&bitmap.get()!=null){
			img.setImageBitmap(bitmap.get());
		}else{
			AsyncImageLoader asyncImageLoader=new AsyncImageLoader(this,img);
			asyncImageLoader.execute(model.getImgUrl());
		}
		bottomTxt.setText(model.getGoodsName());
		codeTxt.setText(model.getCashCode());
		// A missing, empty or expired code shows the last valid code saved in SPUtils, in grey
		// with the expiry label. Expired codes are never saved, so the earlier code survives.
		if(model.getCashCode()==null||model.getCashCode().equals("")||model.getCashCode().equals("已失效")){
			codeTxt.setText(SPUtils.getDuihuanma(this));
			codeTxt.setTextColor(Color.parseColor("#dddddd"));
			shixiaoCodeTxt.setVisibility(View.VISIBLE);
		}else{
			//兑换码5分钟后显示为失效
			timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg=new Message();
					updatekgH.sendMessage(msg);
				}
			}, 300000);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, focus and camera keys are consumed by returning true, so Back does not leave this
		// screen; every other key gets the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK&&keyCode != KeyEvent.KEYCODE_FOCUS&&keyCode != KeyEvent.KEYCODE_CAMERA) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private Timer timer;
	@SuppressLint("HandlerLeak")
	Handler updatekgH = new Handler(){
		public void handleMessage(Message msg) {
			codeTxt.setTextColor(Color.parseColor("#dddddd"));
			shixiaoCodeTxt.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * 异步加载图片
	 */
	class GetImageLoader extends AsyncTask<String, String, Bitmap>{
		private Context context;
		private BitmapUtil bitmaputil=new BitmapUtil();
		public GetImageLoader(Context context){
			this.context=context;
		}
		public Bitmap loadImageFromUrl(String url){
           return bitmaputil.getURLMyBitmap(context, url);
		}
		/**
		 * The bitmap result is not used here; initData runs even when the load failed, and loads
		 * the full image on its own.
		 */
		protected void onPostExecute(Bitmap result) {
			UIHelper.hideProgress();
			initData();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// The first parameter is the small image URL. The local file is tried first, the
			// network only for a non-empty URL, and a downloaded bitmap is saved to a file for
			// later use.
			String imageUrl = params[0];
			Bitmap bitmap=bitmaputil.getFileImage(imageUrl);//看本地有没有该图片的文件
			if(bitmap==null){//没有然去网络上拿
				//获取图片的操作方法
				if(imageUrl!=null&&!imageUrl.equals("")){
					bitmap=loadImageFromUrl(imageUrl);
				}
				if(bitmap!=null){
					bitmaputil.saveBitmapToFile(bitmap, imageUrl);//保存此图片到本地
				}
			}
			return bitmap;
		}
	}
	
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Forwards to handler so that the follow-up UI work and network task start from
		// handleMessage.
		Message msg = new Message();
		// arg1 codes: 1 complete, 2 error, 3 cancel. arg2 is the action and obj is the platform
		// (the Throwable for an error).
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// For errors the Throwable goes in obj instead of the platform, so handleMessage can check
		// the exception type.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// plat is null for errors, because obj then holds a Throwable; only the complete case
		// dereferences it.
		Platform plat = msg.obj instanceof Platform ? (Platform) msg.obj : null;
		switch(msg.arg1) {
			case 1: {
				// No progress dialog is shown for QQ, but ShareGoodsAsyncTask still calls
				// hideProgress when it finishes.
				if(!plat.getName().equals(QQ.NAME))
				  UIHelper.showProgress(DuiHuanMaActivity.this, null, "分享中...");
				new ShareGoodsAsyncTask().execute();
			} break;
			case 2: {
				// Exceptions are told apart by simple class name. The Google+ branch does nothing,
				// other errors get no message, and cancels (arg1 3) have no case at all.
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)//判断客户端是否安装
						|| "WechatTimelineNotSupportedException".equals(expName)) {
					UIHelper.showToast(DuiHuanMaActivity.this,"请确认并安装微信");
				} else if ("GooglePlusClientNotExistException".equals(expName)) {//判断客户端是否安装
				} else if ("QQClientNotExistException".equals(expName)) {//判断客户端是否安装
					UIHelper.showToast(DuiHuanMaActivity.this,"请确认并安装QQ");
				}
			
			} break;
		}
		// Returning false makes the Handler also call its own handleMessage, which this
		// anonymous-free Handler leaves as the default no-op.
		return false;
	}

	
	/**
	 * 分享成功后异步提交分享记录
	 */
	private class ShareGoodsAsyncTask extends AsyncTask<Context,String,ResultModel>{
		
		/**
		 * Whatever the server answers, the flag is cleared, the result code is set to 2000 and the
		 * screen finishes; an unlogged user is first sent to the main screen.
		 */
		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if(result==null){
				UIHelper.showToast(DuiHuanMaActivity.this, "分享提交失败!");
			}else if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin")){
				UIHelper.unloginToMain(DuiHuanMaActivity.this);
			}else if(!result.isResult()){
				UIHelper.showToast(DuiHuanMaActivity.this, "分享提交失败!");
			}
			SPUtils.setToDuihuanma(DuiHuanMaActivity.this, false);
			DuiHuanMaActivity.this.setResult(2000);
			DuiHuanMaActivity.this.finish();
		}
		
		@Override
		protected ResultModel doInBackground(Context... args) {
			// Reports the share for this order with the stored member ID and token.
			return jsonUtil.shareGoods(orderID, SPUtils.getUserMemId(DuiHuanMaActivity.this), SPUtils.getUserToken(DuiHuanMaActivity.this));
		}
	}
	
	
	/**
	 * 通过网络获取数据
	 */
	private class ViewOrderCashCodeAsyncTask extends AsyncTask<String,String,DuiHuanMaModel>{
		/**
		 * A null result closes the screen. A result with an order ID is stored and leads on to the
		 * image load; otherwise an "unlogin" message redirects to the main screen, and any other
		 * failure closes the screen.
		 */
		@Override
		protected void onPostExecute(DuiHuanMaModel result) {
			if(result==null){
				UIHelper.showToast(DuiHuanMaActivity.this, "提交失败,请重试");
				finish();
			}else if(result.getOrderID()!=null&&!result.getOrderID().equals("")){
				model=result;
				if(result.getCashCode()!=null&&!result.getCashCode().equals("")&&!result.getCashCode().equals("已失效"))//失效时留着原来的兑换码
					SPUtils.setDuihuanma(DuiHuanMaActivity.this,result.getCashCode(), result.getOrderID());
				// initData runs only after this image task finishes, which is also when the
				// progress dialog from onCreate is hidden.
				new GetImageLoader(DuiHuanMaActivity.this).execute(model.getSmallImgUrl());
			}else{
				if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin")){
					UIHelper.unloginToMain(DuiHuanMaActivity.this);
				}else{
					UIHelper.showToast(DuiHuanMaActivity.this, "提交失败");
					finish();
				}
			}
		}
		@Override
		protected DuiHuanMaModel doInBackground(String... args) {
			// The coordinate is read from the application object, which must be a BMapApiApp. It
			// is sent with the order ID, the cashCode extra and the stored member ID and token.
			String coordinate = ((BMapApiApp)getApplication()).coordinate;
			return jsonUtil.viewOrderCashCode(orderID, twocode, SPUtils.getUserMemId(DuiHuanMaActivity.this), SPUtils.getUserToken(DuiHuanMaActivity.this), coordinate);
		}
	}
	
}
