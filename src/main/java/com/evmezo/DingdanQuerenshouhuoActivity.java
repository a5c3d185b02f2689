/*
 * Confirms receipt of an order by posting a comment, and lets the user share the goods to WeChat
 * Moments through ShareSDK. Order id, paid amount, image URL and goods name arrive as intent
 * extras from the order-detail screen, to be shown and sent with requests. A successful comment
 * submit sets result 2001 and closes the screen, and a completed share is reported to the server
 * by a second background task. ShareSDK callbacks become messages for handleMessage on the handler
 * made in onCreate, where arg1 1 means success, 2 error and 3 cancel.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DingdanQuerenshouhuoActivity extends Activity implements PlatformActionListener, Handler.Callback{
	
	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private Button submitBtn;
	private Button fenxiangBtn;
	private ImageView img;
	private EditText commentEdit; // 评论内容
	private BitmapUtil bitmaputil;
	private JsonUtil jsonUtil;
	
	private String orderId;
	private TextView dingdanhaoTxt; // 订单号
	private TextView shifueTxt; // 实付金额
	/**
	 * Amount paid; 0.00 when the extra is missing.
	 */
	private double lastFee;
	private String imgUrl;
	private String goodsName;
	/**
	 * Built in onCreate with this activity as its callback, so the ShareSDK listener calls end in
	 * handleMessage on the main thread.
	 */
	private Handler handler;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_querenshouhuo);
		
		Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        lastFee = intent.getDoubleExtra("lastFee", 0.00);
        imgUrl = intent.getStringExtra("imgUrl");
        goodsName = intent.getStringExtra("goodsName");
        bitmaputil = new BitmapUtil();
        jsonUtil = new JsonUtil(this);
        
        handler = new Handler(this);
        // Paired with stopSDK in onDestroy; it runs before the share button can call getPlatform.
        ShareSDK.initSDK(this);
        
        initUi();
        initEvent();
        initData();
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		ShareSDK.stopSDK(this);
		super.onDestroy();
    }
	
	
	
	
	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.querenshouhuo));
		img = (ImageView) findViewById(R.id.shouhuo_child_image);
		submitBtn = (Button) findViewById(R.id.shouhuo_submit_btn);
		fenxiangBtn = (Button) findViewById(R.id.shouhuo_fenxiang);
		commentEdit = (EditText) findViewById(R.id.shouhuo_comment);
		dingdanhaoTxt = (TextView) findViewById(R.id.shouhuo_child_bottom_dingdanhao_txt);
		shifueTxt = (TextView) findViewById(R.id.shouhuo_child_bottom_shifue_txt);
	}
	
	
	private void initEvent() {
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		submitBtn.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View arg0) {
				// The comment must be longer than 9 characters: 9 characters shows the toast, 10
				// starts the submit.
				if(commentEdit.getText().toString().length() > 9){
					UIHelper.showProgress(DingdanQuerenshouhuoActivity.this, null, "努力提交中...");
					new CommentGoodsAsyncTask().execute();
				}else
					UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "请输入十个字符以上");
			}
		});
		
		fenxiangBtn.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View arg0) {
				// Shares a webpage whose title carries the goods name; the image is the local file
				// named by the MD5 of imgUrl, and this activity receives the outcome.
				Platform plat = ShareSDK.getPlatform(DingdanQuerenshouhuoActivity.this, WechatMoments.NAME);
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
	            sp.shareType = Platform.SHARE_WEBPAGE;
	            sp.text = "";
	            sp.title = "啊哈~我用漂漂美妆助手领取了份" + goodsName + "，我来体验感受一下，做个美妆小白鼠，亲们找心仪种草的化妆品免费试用，可以戳这里：http://www.beauty-trial.example/x/ 一起来吧";
	            sp.imagePath = BitmapUtil.getExternalFile(MD5Transfer.MD5(imgUrl));
	            sp.url = "http://www.beauty-trial.example/r/?m=580&url=http%3A%2F%2Fwww.beauty-trial.example%2Fx%2F";
	            plat.setPlatformActionListener(DingdanQuerenshouhuoActivity.this); // 设置分享事件回调
	            // 执行分享
	            plat.share(sp);
			}
		});
	}
	
	
	private void initData() {
		// Same image path as the detail screen: a bitmap from getFileImage is shown at once,
		// otherwise AsyncImageLoader is started.
		img.setTag(imgUrl);
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(imgUrl));  
        img.setImageBitmap(null); 
        if (bitmap!=null&&bitmap.get() != null)  
            img.setImageBitmap(bitmap.get()); 
        else{
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img);
			asyncImageLoader.execute(imgUrl);
        }
		dingdanhaoTxt.setText(orderId);
		shifueTxt.setText(lastFee + "元");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
					returnBtn.performClick();
					break;
			case KeyEvent.KEYCODE_FOCUS:
					break;
			case KeyEvent.KEYCODE_CAMERA:
					 break;
			default:
				 flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2000 is forwarded to the caller, and this screen closes with it.
		if(resultCode==2000){
			setResult(resultCode);
			finish();
		}
	}

	
	private class CommentGoodsAsyncTask extends AsyncTask<String, String, ResultModel> {
		@Override		
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if(result == null)
				UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "提交数据失败,请重试");
			else if(result.isResult()){
				UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "确认收货成功");
				// 2001 tells the detail screen that receipt is confirmed; that screen forwards it
				// to its own caller and closes.
				setResult(2001);
				finish();
			}else{
				// A failed result with message "unlogin" returns the user to main; anything else
				// is a generic failure.
				if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin"))
					UIHelper.unloginToMain(DingdanQuerenshouhuoActivity.this);
				else
					UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "提交数据失败");
			}
		}

		@Override
		protected ResultModel doInBackground(String... arg0) {
			// Sends the order id, member id, token and the comment text typed in commentEdit.
			return jsonUtil.commentGoods(orderId, SPUtils.getUserMemId(DingdanQuerenshouhuoActivity.this), 
					SPUtils.getUserToken(DingdanQuerenshouhuoActivity.this), commentEdit.getText().toString());
		}
	}
	
	// 回调分享成功模块
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
	    msg.arg1 = 1;
	    msg.arg2 = action;
	    msg.obj = platform;
	    // Listener results go through the handler rather than touching views here; obj holds the
	    // platform for success and cancel, and the exception for errors.
	    handler.sendMessage(msg);
	}

	// 回调分享取消模块
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        handler.sendMessage(msg);
	}

	// 回调分享错误模块
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Cancel (arg1 3) falls to default and shows nothing; returning false lets the handler's
		// own handleMessage run too, which does nothing for a plain Handler.
		switch (msg.arg1) {
           case 1: { // 成功
        	   UIHelper.showProgress(DingdanQuerenshouhuoActivity.this, null, "分享中...");
        	   // A completed share is recorded on the server; the progress dialog stays up until
        	   // that task's onPostExecute hides it.
        	   new ShareGoodsAsyncTask().execute();
           }break;
           case 2: { 
              	// 失败
            String expName = msg.obj.getClass().getSimpleName();
            if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName))
            	UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "请确认并安装微信");
            else if ("GooglePlusClientNotExistException".equals(expName)) 
            {
                // 不做提示
            } else if ("QQClientNotExistException".equals(expName))
            	UIHelper.showToast(this, "请确认并安装QQ");
            
          }break;
          default: break;
           }
           return false;
	}
	
	
	private class ShareGoodsAsyncTask extends AsyncTask<Context, String, ResultModel> {
		@Override		
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			// Checks null first, then an "unlogin" failure, then success or a generic failure.
			if(result == null)
				UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "分享提交失败!");
			else if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin"))
				UIHelper.unloginToMain(DingdanQuerenshouhuoActivity.this);
			else{
				if(result.isResult()){
					UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "分享成功!");
				}else
					UIHelper.showToast(DingdanQuerenshouhuoActivity.this, "分享提交失败!");
			}
		}

		@Override
		protected ResultModel doInBackground(Context... arg0) {
			// Sends only the order id, member id and token; the share content itself is not sent.
			return jsonUtil.shareGoods(orderId, SPUtils.getUserMemId(DingdanQuerenshouhuoActivity.this), 
					SPUtils.getUserToken(DingdanQuerenshouhuoActivity.this));
		}
	}
	
	
}
