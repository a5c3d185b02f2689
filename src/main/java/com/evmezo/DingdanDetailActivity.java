/*
 * Shows one order's details. It reads the order id from the launching intent, loads the order in
 * the background once the user is logged in, then fills the price, address, payment-mode and
 * shipping views from the returned model. An unlogged user is sent to the login screen first under
 * request 4055, and the order loads only after a successful return. The model field is set only by
 * the background task, just before initData runs, and the confirm-receipt and tracking-number
 * click handlers read it. Result codes 2000 and 2001 coming back from child screens are passed on
 * to this screen's caller.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.wode.DingdanDetailModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;

public class DingdanDetailActivity extends Activity{

	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private ImageView img;
	private TextView jiageTxt; // 试用费
	private TextView yuanjiaTxt; // 产品价格
	private TextView guoqiTxt; // 过期时间
	private Button submitBtn;
	private TextView orderIdTxt; // 订单编号
	private TextView xingmingTxt; // 姓名
	private TextView shoujiTxt; // 手机
	private TextView youbianTxt; // 邮编
	private TextView xiangzhiTxt;// 详细地址
	private TextView diquTxt; // 地区
	private TextView tiyanfeiTxt; // 试用费
	private TextView youhuiquanTxt; // 优惠券
	private TextView shifueTxt; // 实付
	private TextView dingdanzhuangtaiTxt; // 订单状态
	private TextView wuliugongsiTxt; // 物流公司名称
	private TextView yundanbianhaoTxt; // 运单编号
	private RelativeLayout wangyeLayout, kehuduanLayout;
	private RelativeLayout submitBtnLayout;
	
	private BitmapUtil bitmaputil; // Bitmap工具类
	private JsonUtil jsonUtil;
	/**
	 * Order id from the "orderID" extra; onCreate finishes early when it is null or empty, so the
	 * background task always gets a non-empty id.
	 */
	private String orderID;
	
	/**
	 * Stays null until the background load returns a result with a non-empty order id; initData,
	 * updateAddress and the two click handlers all read it.
	 */
	private DingdanDetailModel model = null;
	
	private RelativeLayout yundanbianhaoLayout; // 运单编号，跳转到物流信息
	
	private LinearLayout wuliuxinxiLayout; // 物流信息区域容器
	
	private LinearLayout zhifufangshiLayout; // 支付方式区域容器
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_detail);
		
		jsonUtil = new JsonUtil(this);
		bitmaputil = new BitmapUtil();
		
		orderID = getIntent().getStringExtra("orderID");
		// A missing or empty id closes the screen before any view lookup or network call.
		if(orderID == null || orderID.equals("")){
			UIHelper.showToast(this, "订单详情加载失败");
			finish();
			return;
		}
		
		initUi();
		initEvent();
		
		// Loading needs the stored member id and token, so an unlogged user goes to login first
		// and onActivityResult resumes the load under request code 4055.
		if(SPUtils.isLogin(this)){
			UIHelper.showProgress(this, null, "努力加载中...");
			new GetPostOrderDetailAsyncTask().execute();
		}else{
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivityForResult(i, 4055);
		}	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with StatService.onPause so the analytics library sees each visit to this screen.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 2000 and 2001 from a child screen (2001 is what the confirm-receipt screen sets
		// after a successful submit) are handed to this screen's caller and this screen closes;
		// the switch below still runs for the same call.
		if(resultCode==2000||resultCode==2001){
			setResult(resultCode);
			finish();
		}
		switch (requestCode) {  
	    case 4055:
	    	// Even after an OK result the stored session decides; any other outcome closes the
	    	// screen, since nothing can be shown without login.
	    	if(resultCode == Activity.RESULT_OK){
	    		if(SPUtils.isLogin(DingdanDetailActivity.this)){
	    			UIHelper.showProgress(this, null, "努力加载中...");
					new GetPostOrderDetailAsyncTask().execute();
	    		}else
	    			finish();
	    	}else
	    		finish();
	      break; 
	    default:
	      break;  
	    }  
	  }
	
	
	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.dingdanxiangqing));
		img = (ImageView) findViewById(R.id.dingdan_detail_child_image);
		jiageTxt = (TextView) findViewById(R.id.dingdan_detail_child_bottom_jiage);
		yuanjiaTxt = (TextView) findViewById(R.id.dingdan_detail_child_bottom_yuanjia);
		// Strike-through marks the original goods price against the trial fee.
		yuanjiaTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		yuanjiaTxt.getPaint().setAntiAlias(true);
		guoqiTxt = (TextView) findViewById(R.id.dingdan_detail_child_bottom_guoqi);
		submitBtn = (Button) findViewById(R.id.dingdan_detail_submit_btn);
		submitBtnLayout = (RelativeLayout) findViewById(R.id.dingdan_detail_bottom_btn_layout);
		orderIdTxt = (TextView) findViewById(R.id.dingdan_detail_dingdanbianhao);
		xingmingTxt = (TextView) findViewById(R.id.dingdan_detail_xingming_txt);
		shoujiTxt = (TextView) findViewById(R.id.dingdan_detail_shouji_txt);
		youbianTxt = (TextView) findViewById(R.id.dingdan_detail_youbian_txt);
		diquTxt = (TextView) findViewById(R.id.dingdan_detail_diqu_txt);
		xiangzhiTxt = (TextView) findViewById(R.id.dingdan_detail_xiangzhi_txt);
		tiyanfeiTxt = (TextView) findViewById(R.id.dingdan_detail_tiyanfei_txt);
		youhuiquanTxt = (TextView) findViewById(R.id.dingdan_detail_youhuiquan_txt);
		shifueTxt = (TextView) findViewById(R.id.dingdan_detail_shifue_txt);
		wangyeLayout = (RelativeLayout) findViewById(R.id.dingdan_detail_wangye_layout);
		kehuduanLayout = (RelativeLayout) findViewById(R.id.dingdan_detail_kehuduan_layout);
		dingdanzhuangtaiTxt = (TextView) findViewById(R.id.dingdan_detail_dingdanzhuangtai);
		wuliugongsiTxt = (TextView) findViewById(R.id.dingdan_detail_wuliugongsi_txt);
		yundanbianhaoTxt = (TextView) findViewById(R.id.dingdan_detail_yundanbianhao_txt);
		yundanbianhaoLayout = (RelativeLayout) findViewById(R.id.dingdan_detail_yundanbianhao_layout);
		wuliuxinxiLayout = (LinearLayout) findViewById(R.id.dingdan_detail_wuliuxinxi_layout);
		zhifufangshiLayout = (LinearLayout) findViewById(R.id.dingdan_detail_zhifufangshi_layout);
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
				Intent i = new Intent();
				// Passes the order id, amount paid, image URL and goods name that the confirmation
				// screen shows; its result comes back through onActivityResult under request 2050.
				i.putExtra("orderId", model.getOrderID());
				i.putExtra("lastFee", model.getLastFee());
				i.putExtra("imgUrl", model.getImgUrl());
				i.putExtra("goodsName", model.getGoodsName());
				i.setClass(DingdanDetailActivity.this, DingdanQuerenshouhuoActivity.class);
				startActivityForResult(i,2050);
			}
		});
		yundanbianhaoLayout.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Hands the carrier's number, name and tracking URL to the logistics screen; no
				// result is expected.
				i.putExtra("expressNumber", model.getExpressNumber());
				i.putExtra("expressName", model.getExpressName());
				i.putExtra("expressUrl", model.getExpressUrl());
				i.setClass(DingdanDetailActivity.this, WuliuxinxiActivity.class);
				startActivity(i);
			}
		});
	}
	
	
	private void initData() {
		orderIdTxt.setText(model.getOrderID());
		// The image step is skipped when the URL is null or empty.
		if(model.getImgUrl() != null && model.getImgUrl().length()>0){
			img.setTag(model.getImgUrl());
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getImgUrl()));  
	        // Clears any previous bitmap first, so the view stays blank while loading instead of
	        // showing an old image.
	        img.setImageBitmap(null); 
	        // A bitmap already returned by getFileImage is shown at once; otherwise
	        // AsyncImageLoader is started with this view and the URL.
	        if (bitmap!=null&&bitmap.get() != null)  
	            img.setImageBitmap(bitmap.get()); 
	        else{
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img);
				asyncImageLoader.execute(model.getImgUrl());
	        }		
		}
		// The price appears twice, with a currency sign here and as the trial fee below; the
		// coupon is shown negated, so a coupon of 3 reads "-3元", and the paid amount is taken from
		// lastFee, not computed here.
		jiageTxt.setText("￥" + model.getPrice() + "元");
		yuanjiaTxt.setText(model.getGoodsPrice());
		guoqiTxt.setText(model.getBrief());
		updateAddress();
		tiyanfeiTxt.setText(model.getPrice() + "元");
		youhuiquanTxt.setText("-" + model.getCoupon() + "元");
		shifueTxt.setText(model.getLastFee() + "元");
		dingdanzhuangtaiTxt.setText(model.getBrief2());
		wuliugongsiTxt.setText(model.getExpressName());
		yundanbianhaoTxt.setText(model.getExpressNumber());
		// 支付方式赋值
		if(model.getPayMode() != null && !model.getPayMode().equals("") && !model.getPayMode().equals("null")){
			zhifufangshiLayout.setVisibility(View.VISIBLE);
			if(model.getPayMode().equals("alipay-wap")){
				wangyeLayout.setVisibility(View.VISIBLE);
				kehuduanLayout.setVisibility(View.GONE);
			}else{
				wangyeLayout.setVisibility(View.GONE);
				kehuduanLayout.setVisibility(View.VISIBLE);
			}
		}else{
			zhifufangshiLayout.setVisibility(View.GONE);
		}
		// 物流信息控制
		if(model.getExpressName() != null && !model.getExpressName().equals("") && !model.getExpressName().equals("null")
				&& model.getExpressNumber() != null && !model.getExpressNumber().equals("") && !model.getExpressNumber().equals("null")){
			wuliuxinxiLayout.setVisibility(View.VISIBLE);
			submitBtnLayout.setVisibility(View.VISIBLE);
		}else{
			wuliuxinxiLayout.setVisibility(View.GONE);
			submitBtnLayout.setVisibility(View.GONE);
		}
	}
	
	private void updateAddress() {
		if(model.getAddress() != null){
			AddressModel value = model.getAddress();
			xingmingTxt.setText(value.getName());
			shoujiTxt.setText(value.getTelephone());
			youbianTxt.setText(value.getZipcode());
			// When province and city are the same string, the province is left out: province "X",
			// city "X", district "Y" gives "XY", while "X", "Z", "Y" gives "XZY".
			if(value.getCity().equals(value.getProvince()))
				diquTxt.setText(value.getCity() + value.getDistrict());
			else
				diquTxt.setText(value.getProvince() + value.getCity() + value.getDistrict());
			xiangzhiTxt.setText(value.getAddress());	
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// true means the key is consumed: back runs the same close as the return button, focus and
		// camera keys are swallowed, and all other keys get the default handling.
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
	
	private class GetPostOrderDetailAsyncTask extends AsyncTask<String, String, DingdanDetailModel> {
		@Override		
		protected void onPostExecute(DingdanDetailModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			// Three outcomes: no result at all, a result without an order id (a false result with
			// message "unlogin" sends the user back to main, anything else is a generic failure),
			// or a valid order that is stored and displayed.
			if(result == null)
				UIHelper.showToast(DingdanDetailActivity.this, "获取订单详情失败，请重试");
			else if((result.getOrderID() == null || result.getOrderID().equals(""))){
				if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin"))
					UIHelper.unloginToMain(DingdanDetailActivity.this);
				else
					UIHelper.showToast(DingdanDetailActivity.this, "获取订单详情失败");
			}
			else{
				// model must be set before initData, which reads every field from it.
				model = result;
				initData();
			}
		}

		@Override
		protected DingdanDetailModel doInBackground(String... arg0) {
			// Runs off the main thread with the member id and token from SPUtils plus the order id
			// taken from the intent.
			return jsonUtil.getPostOrderDetail(SPUtils.getUserMemId(DingdanDetailActivity.this), 
					SPUtils.getUserToken(DingdanDetailActivity.this), orderID);
		}
	}

}
