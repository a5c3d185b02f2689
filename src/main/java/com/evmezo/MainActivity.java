/*
 * Hosts a four-tab fragment screen and routes the user to detail screens, both from launch extras
 * and from the results of screens it started. On create it builds the tabs and starts two
 * background tasks that send device, version, city and channel data through jsonUtil. It also
 * opens the code-redemption screen when a stored flag is set. The launch extras "po" and "id" are
 * read by InitIntentRun, which is posted on handler at creation and again one second after each
 * new intent; gotoActivity then switches tab and opens the screen chosen by po. Results from
 * started screens are wrapped in GotoIntent and posted on gotoHandler, where result codes 2000 to
 * 2003 pick a tab and may open an order or voucher screen.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.DeviceModel;
import com.evmezo.model.ResultModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.GetManifestUtil;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.IntegerUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

public class MainActivity extends FragmentActivity {
	/** 标签页里的页面实现它，收下经它打开的页面的结果（IndexActivity） */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	
	private JsonUtil jsonUtil;//Json工具类
	
	private Handler handler;
	private Handler gotoHandler;
	
	/**
	 * One instance is reused, so onNewIntent can remove a pending post of it before posting it
	 * again.
	 */
	private InitIntentRun run;
	
	private FragmentTabHost mTabHost;
	
	/**
	 * id and po hold the extras read in initIntent; po -1 means no target, and gotoActivity resets
	 * both after routing.
	 */
	private String id;
	private int po = -1;
	private int coverAdID;
	private String imei = "NO_IMEI";
	private String version;
	/**
	 * Set only when the device log returns a non-empty update URL; the update dialog's button
	 * reads it.
	 */
	private DeviceModel model;
	
	private String[] mTextviewArray;
	/**
	 * Latest pending result runnable, replaced on each onActivityResult call.
	 */
	private GotoIntent gotoRun;
 
	
	//Fragment Array
	private Class<?> fragmentArray[] = {ShiyongFragment.class, MeirenbangFragment.class, WodeFragment.class, GengduoFragment.class};
	
	//存放图片数组
	private int mImageViewArray[] = {R.drawable.tab_item1_btn, R.drawable.tab_item2_btn, R.drawable.tab_item3_btn, R.drawable.tab_item4_btn};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		jsonUtil = new JsonUtil(this);
		
		handler = new Handler();
		run = new InitIntentRun();
		gotoHandler = new Handler();
		// Must load before initUi, which reads the tab titles from it.
		mTextviewArray = getResources().getStringArray(R.array.tab_txt);
		initUi();
		initEvent();
		
		// The values read here must be set before the tasks start, since their doInBackground
		// reads imei, version and coverAdID.
		String channel = GetManifestUtil.getChannel(getApplicationContext());
        imei = ImeiUtil.getImei(this);
        version = getResources().getString(R.string.app_versionName);
        coverAdID = SPUtils.getDeviceModel(this).getCoverAdID();
		new DeviceLogAsyncTask().execute();
		// Runs only while the stored flag is true; a successful result clears the flag, so the
		// upload repeats on later launches until one succeeds.
		if (SPUtils.getChannel(this)) {
            new InsertDeviceChannelAsyncTask().execute(channel);
        }
		
		// While a redemption is pending, that screen opens and initIntent skips the launch extras.
		if (SPUtils.getToDuihuanma(this)) {
			Intent intent = new Intent();
			intent.putExtra("orderID", SPUtils.getDuihuanmaOrderId(this));
			intent.putExtra("cashCode", SPUtils.getDuihuanma(this));
			intent.setClass(this, DuiHuanMaActivity.class);
			this.startActivity(intent);
		}
		mTabHost.setCurrentTab(0);
		// Posting defers routing until the current message, onCreate, has finished.
		handler.post(run);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initIntent reads the new extras rather than the launch
		// ones.
		setIntent(intent);
		if(run!=null){
			// Drops any pending run, so that only one routing follows each new intent.
			handler.removeCallbacks(run);
			handler.postDelayed(run, 1000);//延迟1秒执行
		}
	}
	
	private void initIntent(){
		mTabHost.setCurrentTab(0);
		if (!SPUtils.getToDuihuanma(this)) {
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			po = intent.getIntExtra("po", -1);
			// Example: po=3 with id "15" opens the order detail; po=5 with an empty id does
			// nothing, even though case 5 does not use id.
			if (po != -1 && id != null && !id.equals("")) {
				gotoActivity();
			}
		}
	}
	
	/**
	 * Routes by po: 1 and 8 parse id to an int for a goods screen; 2, 3 and 4 pass id as a string;
	 * 5 and 9 open screens with a fixed type and no id; 6 and 7 only switch tabs; any other value
	 * only resets the fields.
	 */
	private void gotoActivity() {
		Intent intent = new Intent();
		switch (po) {
		case 1:
			intent.putExtra("goodsID", IntegerUtil.getInt(id));
			intent.setClass(this, DaodianHeduiActivity.class);
			this.startActivity(intent);
			break;
		case 2://专题
			intent.setClass(this, ThemeActivity.class);
			intent.putExtra("themeID", id);
			this.startActivity(intent);
			break;
		case 3://订单详情
			mTabHost.setCurrentTab(2);
			intent.putExtra("orderID", id);
			intent.setClass(this, DingdanDetailActivity.class);
			this.startActivity(intent);
			break;
		case 4://问答
			mTabHost.setCurrentTab(1);
			intent.putExtra("wentiId", id);
			intent.setClass(this, WendaActivity.class);
			this.startActivity(intent);
			break;
		case 5://我的消息
			mTabHost.setCurrentTab(2);
			intent.putExtra("type", 2);
			intent.setClass(this, WodeXiaoxiActivity.class);
			this.startActivity(intent);
			break;
		case 6:
			mTabHost.setCurrentTab(2);
			break;
		case 7:
			mTabHost.setCurrentTab(1);
			break;
		case 8:
			intent.putExtra("goodsID", IntegerUtil.getInt(id));
			intent.setClass(this, FufeiHeduiActivity.class);
			this.startActivity(intent);
			break;
		case 9://我的使用券
			mTabHost.setCurrentTab(2);
			intent.putExtra("selectType", 1);
			intent.setClass(this, WodeShiyongquanActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
		// Returns the fields to the no-target state; initIntent overwrites them from the intent
		// each time it runs.
		id = "";
		po = -1;
	}
	
	private void initUi() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; each tab's fragment is placed in the R.id.realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for(int i = 0; i < count; i ++){			
			//为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			//将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}
	
	/**
	 * GONE removes the bar from the layout, so the content can take its space, unlike INVISIBLE.
	 */
	public void showOrHideTab(boolean isShow){
		if(isShow){
			mTabHost.setVisibility(View.VISIBLE);
		}else{
			mTabHost.setVisibility(View.GONE);
		}
	}
	
	public void gotoMain(){
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Inflated with no parent; the tab host attaches it as the tab's indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_main_bottom, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.index_bottom_title_icon);
		imageView.setImageResource(mImageViewArray[index]);
		
		TextView textView = (TextView) view.findViewById(R.id.index_bottom_title_txt);
		textView.setText(mTextviewArray[index]);
		
		return view;
	}
	
	private void initEvent() {
		
	}
	
	/**
	 * The dialog can't be cancelled, so the user must pick a button: the positive one only closes
	 * it, and the negative one opens model's update URL with ACTION_VIEW; DeviceLogAsyncTask sets
	 * model before calling this.
	 */
	private void showAlertDialog(){
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("漂漂有新版本啦")
		.setMessage("美丽，全因为，看到生命的韧力和可能性。我们又更新啦，为了无以伦比的美丽。")
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton("下次再说", null)
		.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();        
		        intent.setAction(Intent.ACTION_VIEW);    
		        intent.setData(Uri.parse(model.getUpdateUrl()));
		        startActivity(intent);
			}
		})
		.setCancelable(false)
		.create();
		alertDialog.show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu both show the exit prompt and are consumed, so back never finishes the
		// activity directly; focus and camera keys are swallowed; other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			showDialog();
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void showDialog(){
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("退出")
		.setMessage("您是否退出程序?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 // Finishes only this activity.
				 finish();
			}
		})
		.setNegativeButton("取消", null)
		.setCancelable(false)
		.create();
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(gotoRun!=null){
			// A result for a fragment comes here twice (the fragment passes it on); the pending
			// run is dropped so that only one runs.
			gotoHandler.removeCallbacks(gotoRun);
			gotoRun = new GotoIntent(requestCode, resultCode, data);
			gotoHandler.postDelayed(gotoRun, 1);
		}else{
			gotoRun = new GotoIntent(requestCode, resultCode, data);
			gotoHandler.postDelayed(gotoRun, 1);
		}
	}
	
	/**
	 * Result codes: 2000 returns to tab 0; 2001 and 2003 go to tab 2 and open the order screen
	 * with selectType 1 or 4; 2002 goes to tab 2 and opens the voucher screen; any other code does
	 * nothing. Each handled code shows the tab bar again.
	 */
	class GotoIntent implements Runnable{
		int requestCode;
		int resultCode;
		Intent data;
		
		public GotoIntent(int requestCode, int resultCode, Intent data){
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		@Override
		public void run() {
			if(resultCode==2000){
				mTabHost.setCurrentTab(0);
				showOrHideTab(true);
			}else if(resultCode==2001){
				mTabHost.setCurrentTab(2);
				showOrHideTab(true);
				Intent i = new Intent();
				i.putExtra("selectType", 1);
				i.setClass(MainActivity.this, WodeDingdanActivity.class);
				// With request code 2050, that screen's result comes back through onActivityResult
				// and into a new GotoIntent.
				startActivityForResult(i, 2050);
			}else if(resultCode==2003){
				mTabHost.setCurrentTab(2);
				showOrHideTab(true);
				Intent i = new Intent();
				i.putExtra("selectType", 4);
				i.setClass(MainActivity.this, WodeDingdanActivity.class);
				startActivityForResult(i, 2050);
			}else if(resultCode==2002){
				mTabHost.setCurrentTab(2);
				showOrHideTab(true);
				Intent i = new Intent();
				i.putExtra("selectType", 1);
				i.setClass(MainActivity.this, WodeShiyongquanActivity.class);
				startActivityForResult(i, 2050);
			}
		}
	}
	
	private class DeviceLogAsyncTask extends AsyncTask<String, String, DeviceModel>{

		@Override
		protected void onPostExecute(DeviceModel result) {
			// A null or empty update URL means no update is offered.
			if(result != null && result.getUpdateUrl() != null && !result.getUpdateUrl().equals("")){
				model = result;
				showAlertDialog();
			}
			// A cover ad id of -1 or 0 means no ad; a usable ad is stored, so the next launch
			// sends its id, and its image is fetched.
			if(result != null && result.getCoverAdID() != -1 && result.getCoverAdID() != 0 && !result.getCoverAdUrl().equals("")){
				SPUtils.setDeviceModel(MainActivity.this, result);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(MainActivity.this, null);
				asyncImageLoader.execute(result.getCoverAdUrl());
			}
		}

		@Override
		protected DeviceModel doInBackground(String... params) {
			// The city comes from the application object; an empty or null value falls back to the
			// default string, otherwise every occurrence of the city_shi string is removed.
			String cityName = ((BMapApiApp)getApplication()).city;
			if(cityName==null||cityName.equals("")){
				cityName = getString(R.string.city_default);
			}else if(cityName.lastIndexOf(getString(R.string.city_shi))!=-1){
				cityName = cityName.replace(getString(R.string.city_shi), "");
			}
			return jsonUtil.deviceLog(imei,version,cityName,coverAdID);
		}
	}
	
	private class InsertDeviceChannelAsyncTask extends AsyncTask<String, String, ResultModel>{

        @Override
        protected void onPostExecute(ResultModel result) {
            if (result != null && result.isResult()) {
                SPUtils.setChannel(MainActivity.this, false);
            }
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            String cityName = ((BMapApiApp)getApplication()).city;
            if(cityName==null||cityName.equals("")){
                cityName = getString(R.string.city_default);
            }else{
                if(cityName.lastIndexOf(getString(R.string.city_shi)) != -1){
                    cityName = cityName.replace(getString(R.string.city_shi), "");
                }
            }
            // params[0] is the manifest channel passed to execute in onCreate.
            return jsonUtil.insertDeviceChannel(imei,params[0],cityName);
        }
	}
	
	/**
	 * Posting a named instance, rather than an anonymous one, lets removeCallbacks cancel it.
	 */
	class InitIntentRun implements Runnable{

		@Override
		public void run() {
			initIntent();
		}
	}
}
