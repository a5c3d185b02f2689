/*
 * Shows a trial item passed in the launching Intent under "cardinfomodel" and lets the user
 * confirm receipt by posting a comment, or share the item to WeChat Moments through ShareSDK. The
 * submit button starts CommentGoodsAsyncTask, which sends the order ID, the stored member ID and
 * token, and the comment text. On success the screen closes with result code 2002. Share outcomes
 * arrive through the PlatformActionListener callbacks, which only repackage them as Messages with
 * an outcome code in arg1. handleMessage then does the UI work, and a completed share is reported
 * to the server through ShareGoodsAsyncTask.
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
import com.evmezo.model.shiyong.ShiYongQuanModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class QuerenshouhuoActivity extends Activity implements PlatformActionListener, Handler.Callback{
	private RelativeLayout returnBtn;
	private ImageView img;
	private TextView titleTxt,bottomTxt,dianpuTxt,xiangzhiTxt,shuliangTxt;
	/**
	 * Deserialized from the Intent extra in onCreate; every init step and both background tasks
	 * read it, so the extra must be present when the screen starts.
	 */
	private ShiYongQuanModel model;
	private BitmapUtil bitmaputil;
	private EditText commentEdit;
	private Button submitBtn;
	private Button fenxiangBtn;
	private JsonUtil jsonUtil;
	/**
	 * Created with this Activity as its Callback, so every Message posted by the share callbacks
	 * ends up in handleMessage on the thread that ran onCreate.
	 */
	private Handler handler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_querenshouhuo);
        model = (ShiYongQuanModel)this.getIntent().getSerializableExtra("cardinfomodel");
        bitmaputil = new BitmapUtil();
        jsonUtil = new JsonUtil(this);
        handler = new Handler(this);
		
        // Must run before the share button asks ShareSDK for a platform; onDestroy stops the SDK
        // again.
        ShareSDK.initSDK(this);//分享的  初试
        
        // Order matters: initUi looks up the views that initEvent attaches listeners to and that
        // initData fills.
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
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	private void initUi(){
		returnBtn = (RelativeLayout)this.findViewById(R.id.return_btn);
        
		titleTxt =  (TextView)findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.querenshouhuo));
        
		img = (ImageView)findViewById(R.id.shouhuo_child_image);
		bottomTxt  = (TextView)findViewById(R.id.shouhuo_child_bottom_txt);
		dianpuTxt  = (TextView)findViewById(R.id.shouhuo_dianpu_txt);
		xiangzhiTxt  = (TextView)findViewById(R.id.shouhuo_xiangzhi_txt);
		shuliangTxt  = (TextView)findViewById(R.id.shouhuo_shuliang_txt);
		submitBtn  = (Button)findViewById(R.id.shouhuo_submit_btn);
		fenxiangBtn  = (Button)findViewById(R.id.shouhuo_fenxiang);
		commentEdit  = (EditText)findViewById(R.id.shouhuo_comment);
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuerenshouhuoActivity.this.finish();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length must be more than nine, so at least ten characters; a nine-character
				// comment only shows a toast and sends nothing.
				if(commentEdit.getText().toString().length()>9)
				{
					// The progress dialog is hidden in CommentGoodsAsyncTask.onPostExecute on
					// every outcome path.
					UIHelper.showProgress(QuerenshouhuoActivity.this, null, "努力提交中...");
					new CommentGoodsAsyncTask().execute();
				}
				else{
					UIHelper.showToast(QuerenshouhuoActivity.this, "请输入十个字符以上");
				}   
			}
		});
		
        
		fenxiangBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a web-page share whose title embeds the goods name; the image comes from
				// the external file named by the MD5 of the item's image URL.
				Platform plat = ShareSDK.getPlatform(QuerenshouhuoActivity.this, WechatMoments.NAME);

				 WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				 sp.shareType = Platform.SHARE_WEBPAGE;
                 sp.text = "";
				 sp.title = "啊哈~我用漂漂美妆助手领取了份"+model.getGoodsName()+"，我来体验感受一下，做个美妆小白鼠，亲们找心仪种草的化妆品免费试用，可以戳这里：http://www.app.example/x/ 一起来吧";
				 sp.imagePath = BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getImgUrl()));
				 sp.url = "http://www.app.example/r/?m=580&url=http%3A%2F%2Fwww.app.example%2Fx%2F";
				 // This Activity receives the outcome; its callbacks only post Messages, and
				 // handleMessage shows any dialog or toast.
				 plat.setPlatformActionListener(QuerenshouhuoActivity.this);
				 plat.share(sp);
			}
		});
	}
	
	private void initData(){
		img.setTag(model.getImgUrl());
		// Tries the locally stored image first; if there is none, AsyncImageLoader fetches the URL
		// into img in the background. img is cleared beforehand so no earlier bitmap stays
		// visible.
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
		// Back is routed through the return button, so it simply finishes. Focus and camera keys
		// are consumed by returning true and do nothing. Other keys get the default handling.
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
		// A result code of 2000 from an Activity started from here is passed on to this screen's
		// caller, and this screen closes as well.
		if(resultCode==2000){
			setResult(resultCode);
			finish();
		}
	}

	
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 encodes the outcome: 1 for complete, 2 for error with the Throwable in obj, and 3
		// for cancel. arg2 carries the ShareSDK action code.
		Message msg = new Message();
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
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only codes 1 and 2 are acted on; a cancel (3) shows nothing.
		switch (msg.arg1) {
			case 1: { // 成功
				UIHelper.showProgress(QuerenshouhuoActivity.this, null, "分享中...");
				new ShareGoodsAsyncTask().execute();
			} break;
			case 2: { // 失败
				// Errors are matched by simple class name. A missing WeChat client or one without
				// timeline support prompts to install WeChat, and a missing QQ client prompts for
				// QQ. Any other error shows nothing.
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)) {
					UIHelper.showToast(QuerenshouhuoActivity.this, "请确认并安装微信");
				} else if ("GooglePlusClientNotExistException".equals(expName)) {

				} else if ("QQClientNotExistException".equals(expName)) {
					UIHelper.showToast(QuerenshouhuoActivity.this, "请确认并安装QQ");
				}
			} break;
		}
		// Returning false means the Handler's own handleMessage is also called for the message.
		return false;
	}
	 
    private class ShareGoodsAsyncTask extends AsyncTask<Context, String, ResultModel>{
		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			// A null result counts as failure. The "unlogin" message is checked before success, so
			// a rejected session sends the user back through UIHelper.unloginToMain.
			if(result==null)
			{
				UIHelper.showToast(QuerenshouhuoActivity.this, "分享提交失败!");
			}
			else if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin"))
			{
				UIHelper.unloginToMain(QuerenshouhuoActivity.this);
			}
			else if(result.isResult())
			{
				UIHelper.showToast(QuerenshouhuoActivity.this, "分享成功!");
			}
			else{
				UIHelper.showToast(QuerenshouhuoActivity.this, "分享提交失败!");
			}
		}

		@Override
		protected ResultModel doInBackground(Context... params) {
			// Runs on a background thread and reports the share for this order with the stored
			// member ID and token.
			return jsonUtil.shareGoods(model.getOrderID(),SPUtils.getUserMemId(QuerenshouhuoActivity.this),SPUtils.getUserToken(QuerenshouhuoActivity.this));
		}
    }
    
    private class CommentGoodsAsyncTask extends AsyncTask<String, String, ResultModel>{
		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if(result==null)
			{
				UIHelper.showToast(QuerenshouhuoActivity.this, "提交数据失败,请重试");
			}
			else if(result.isResult()){
				UIHelper.showToast(QuerenshouhuoActivity.this, "确认收货成功");
				// Result code 2002 tells the caller that receipt was confirmed before this screen
				// closes.
				setResult(2002);
				finish();
			}
			else if(!result.isResult()&&result.getMessage().equalsIgnoreCase("unlogin"))
			{
				UIHelper.unloginToMain(QuerenshouhuoActivity.this);
			}
			else{
				UIHelper.showToast(QuerenshouhuoActivity.this, "提交数据失败");
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// Reads the comment text at the moment the task executes, not when the button was
			// pressed.
			return jsonUtil.commentGoods(model.getOrderID(),SPUtils.getUserMemId(QuerenshouhuoActivity.this),SPUtils.getUserToken(QuerenshouhuoActivity.this),commentEdit.getText().toString());
		}
    }
}
