/*
 * Builds the "more" screen: an account area that switches between a logged-out entry and a
 * logged-in profile, two notification toggles, entries for sharing, feedback, about and
 * privileges, and a grid of recommended apps. onCreate reads the isLogin flag from the
 * LOGIN_KEY_NEW preferences. When it is set, onCreate makes sure CacheModel.user is loaded before
 * showYidenglu reads it; otherwise it calls hideYidenglu, which also clears that cached user.
 * GetApplistAsyncTask fetches the recommendation list on a background thread and groups it four to
 * an AppItemModel. initData then builds one TableRow per group on the UI thread, while
 * showProgress and hideProgress swap the spinner and the table around that load. A RESULT_OK from
 * the login screen reloads the user and switches the account area to the logged-in views.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.AppItemModel;
import com.evmezo.model.gengduo.AppModel;
import com.evmezo.model.CacheModel;
import com.evmezo.model.UserModel;
import com.evmezo.onekeyshare.ShareCore;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多 Activity
 */
public class MoreActivity extends StatActivity {
	/**
	 * 登录界面请求码
	 */	
	private final int MORE_INTENT_REQUEST_LOGIN = 1040;
	private SharedPreferences settings ;    ///< 登录sharedPreferences
	
	private RelativeLayout gywmLayout   ;   ///< 关于我们
	private RelativeLayout yjfkitem     ;   ///< 意见反馈
	private RelativeLayout tuijianLayout;   ///< 应用推荐
	private RelativeLayout weidengluLayout; ///< 未登录
	private RelativeLayout yidengluLayout1; ///< 已登录
	private RelativeLayout yidengluLayout2; ///< 已登录
	private RelativeLayout yqhyLayout   ;   ///< 邀请朋友一起玩微信
	private Button tuichuBtn            ;   ///< 退出
	private ImageView img               ;   ///< 已登录头像
	private ImageView icon               ;   ///< 已登录来源图标
	private TextView msg               ;   ///< 已登录来源
	private TextView name               ;   ///< 已登录昵称
	private Dialog alertDialog          ;   ///< 退出登录询问框
	private ProgressBar progress        ;   ///< 加载推荐应用
	private TableLayout tuijianTable    ;   ///< 推荐table
	private LayoutInflater inflater     ;   ///< 设置界面view 转换
	/**
	 * Replaced wholesale in onPostExecute and then read by initData, so it must be assigned before
	 * initData runs.
	 */
	private List<AppItemModel> datas=new ArrayList<AppItemModel>(); ///< 获取app list 返回数据
	
	private BitmapUtil bitmaputil           ;  ///< 位图工具类
	private JsonUtil jsonUtil               ;  ///< json工具类
	private SharedPreferences sz            ;  ///< 提醒设置 sharedPreferences
	private CheckBox xx_check               ;  ///< 新消息提醒相应
	private CheckBox dd_check               ;  ///< 订单提醒相应
	/**
	 * Shared by both checkbox listeners, so a new toast cancels the one still on screen instead of
	 * queuing behind it.
	 */
	private Toast toast                     ;  ///< 提示信息弹出框
	
	/**
	 * 方法:当Activity第一次被运行时,它会被调用(如果想在Activity被显示前做一些动态变化,可以在这里添加代码以后,Activity会继续进入onStart()方法)
	 * @param savedInstanceState 保存信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUi looks up views. sz must also be assigned before
		// initUi, because initUi reads the two checkbox states from it.
		setContentView(R.layout.activity_more);
		
		// bitmaputil init
		bitmaputil = new BitmapUtil();
		// inflater init
		inflater = LayoutInflater.from(this);
		// jsonutil init
		jsonUtil = new JsonUtil(this);
		// sharedpreferences
		settings =  getSharedPreferences("LOGIN_KEY_NEW", MODE_PRIVATE);
		// sharedpreferences init
		sz=getSharedPreferences("TIXING_KEY", MODE_PRIVATE);
		// 初始化界面
		initUi();
		// 初始化事件
		initEvent();
		// 初始化用户信息
		boolean isLogin = settings.getBoolean("isLogin", false);
		if(isLogin){
			// Storage is read only when the static cache is empty, so a user already cached in
			// memory is reused as is.
			if(CacheModel.user==null){
				// 初始化用户信息
				SPUtils.initUser(this);
			}
			showYidenglu();
		}else{
			hideYidenglu();
		}
		// 处理推荐应用部分
		showProgress();
		// The result comes back on the UI thread in onPostExecute, which fills the table and hides
		// the spinner. Until then the table area stays GONE.
		new GetApplistAsyncTask().execute();
	}
	/**
	 * 隐藏已登录
	 */
	private void hideYidenglu() {
		weidengluLayout.setVisibility(View.VISIBLE);
		yidengluLayout1.setVisibility(View.GONE);
		yidengluLayout2.setVisibility(View.GONE);
		img.setImageBitmap(null);
		name.setText("");
		icon.setImageDrawable(null);
		msg.setText("");
		
		// Clearing the static cache means later readers of CacheModel.user see no user, matching
		// the logged-out views shown above.
		CacheModel.user = null;
	}
	/**
	 * 显示已登录
	 */
	private void showYidenglu() {
		// This requires CacheModel.user to be non-null. onCreate loads it through SPUtils.initUser
		// when isLogin is set, and the login result (RESULT_OK) reloads it.
		UserModel user = CacheModel.user;
		weidengluLayout.setVisibility(View.GONE);
		yidengluLayout1.setVisibility(View.VISIBLE);
		yidengluLayout2.setVisibility(View.VISIBLE);
		img.setTag(user.getHeadImgUrl());
		// getFileImage is tried first. Only when it gives no bitmap is an AsyncImageLoader started
		// for the URL, with img carrying that URL as its tag.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(user.getHeadImgUrl()));
		// Cleared first so the previous avatar is not left showing while a download runs.
		img.setImageBitmap(null);
		if(bitmap!=null && bitmap.get()!=null){
			img.setImageBitmap(bitmap.get());
		}else{
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img);
			asyncImageLoader.execute(user.getHeadImgUrl());
		}
		name.setText(user.getNickname());
		// The source picks the icon and caption. An exact match against the first fixed string
		// selects the sina icon, a case-insensitive "QQ" selects the qq icon, and any other value
		// falls through to the pp icon.
		if(user.getSource().equals("\u65b0\u6d6a\u5fae\u535a")) {	
			icon.setImageResource(R.drawable.more_item_user_icon_sina);
			msg.setText("\u6765\u81ea\u65b0\u6d6a\u5fae\u535a");
		} else if(user.getSource().equalsIgnoreCase("QQ")) {
			icon.setImageResource(R.drawable.more_item_user_icon_qq);
			msg.setText("\u6765\u81ea\u817e\u8bafQQ");
		} else {
			icon.setImageResource(R.drawable.more_item_user_icon_pp);
			msg.setText("\u6765\u81ea\u6f02\u6f02\u7f51");
		}
	}
	/**
	 * 初始化布局
	 */
	private void initUi(){	
		yidengluLayout1=(RelativeLayout)findViewById(R.id.more_zhgl_yidenglu_layout_1);
		yidengluLayout2=(RelativeLayout)findViewById(R.id.more_zhgl_yidenglu_layout_2);
		weidengluLayout=(RelativeLayout)findViewById(R.id.more_zhgl_weidenglu_layout);	
		img=(ImageView)findViewById(R.id.more_zhgl_yidenglu_img);
		icon=(ImageView)findViewById(R.id.more_zhgl_yidenglu_icon);
		name=(TextView)findViewById(R.id.more_zhgl_txt);
		msg=(TextView)findViewById(R.id.more_zhgl_msg_txt);
		tuichuBtn=(Button)findViewById(R.id.more_zhgl_yidenglu_tuichu_btn);  // 退出按钮
		yjfkitem=(RelativeLayout)findViewById(R.id.more_qisz_yjfk_layout);
		tuijianLayout=(RelativeLayout)findViewById(R.id.more_yytj_layout);
		tuijianTable=(TableLayout)findViewById(R.id.more_yytj_table);
		progress=(ProgressBar)findViewById(R.id.more_yytj_progress);
		gywmLayout=(RelativeLayout)findViewById(R.id.more_qisz_gywm_layout);
		yqhyLayout=(RelativeLayout)findViewById(R.id.more_qisz_yqwxhy_layout);
		xx_check=(CheckBox)findViewById(R.id.more_qisz_xxtz_check);
		dd_check=(CheckBox)findViewById(R.id.more_qisz_ddtx_check);
		// Both preferences default to true when never written, so a fresh install shows both boxes
		// checked. They are set here, before initEvent attaches the listeners, so this initial
		// setChecked neither writes preferences nor shows a toast.
		xx_check.setChecked(sz.getBoolean("xxtz", true));
		dd_check.setChecked(sz.getBoolean("ddtx", true));
	
	}
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		// 邀请朋友一起玩微信
		yqhyLayout.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	// When getWeibo gives null, the click does nothing and nothing is shared.
		    	AbstractWeibo weibo = AbstractWeibo.getWeibo(MoreActivity.this, "Wechat");
				if (weibo != null) {
					// 新建分享消息
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("text", "\u4e13\u5c5e\u4f60\u7684\u7f8e\u5986\u52a9\u624b,\u5973\u751f\u53d8\u7f8e\u7684\u7ec8\u6781\u5229\u5668,\u65b0\u54c1\uff0c\u70ed\u54c1\uff0c\u540d\u54c1......\u4e00[\u626b]\u800c\u51fa");
					data.put("title", "\u63a8\u8350\u4e00\u4e2a\u7f8e\u5986\u5e94\u7528\u54e6");
					data.put("shareType", 1);
					// The map is handed to ShareCore.share together with the platform object. Its
					// keys are the only content this screen supplies for the share.
					new ShareCore().share(weibo, data);
				}
			 }
		});
		
		// 未登录
		weidengluLayout.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(MoreActivity.this, LoginActivity.class);
				// The result comes back to onActivityResult below, where only RESULT_OK
				// counts as a successful login.
				startActivityForResult(intent,MORE_INTENT_REQUEST_LOGIN);
			 }
		});
		
		// 退出
		tuichuBtn.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View v) {
			    	/**
    				 * 退出登录提示框
    				 */
    				alertDialog = new AlertDialog.Builder(MoreActivity.this)
    						.setTitle("\u767b\u5f55")
    						.setMessage("\u662f\u5426\u786e\u5b9a\u9000\u51fa\u767b\u5f55\uff01")
    						.setPositiveButton("\u662f",
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog,
    											int which) {
    										// 定义sharedPreferences并实例化
    										SharedPreferences.Editor edit = settings.edit();
    										// Only the isLogin flag is changed. commit writes
    										// synchronously, so the flag is already false on disk
    										// before hideYidenglu clears the cached user and
    										// resets the views.
    										edit.putBoolean("isLogin", false);
    										edit.commit();
    										// 隐藏已登录
    										hideYidenglu();
    									}
    								})
    						.setNegativeButton("\u5426",
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog,
    											int which) {
    										// Declining just closes the dialog, leaving the stored
    										// flag and the views unchanged.
    										dialog.cancel();
    									}
    								}).create();
    				alertDialog.show();
			    }
			        });
		// 意见反馈
		yjfkitem.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(MoreActivity.this, FeedbackActivity.class);
				startActivity(intent);
		        }
		        });
		// 关于我们
		gywmLayout.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	Intent intent = new Intent();
				// The page address and a localized title travel as extras, and WebviewActivity
				// reads them under the keys "url" and "title".
				intent.putExtra("url", "http://www.beauty-app.example/apptry/1.1/about");
				intent.putExtra("title", getString(R.string.guanyuwomen));
				intent.setClass(MoreActivity.this, WebviewActivity.class);
				startActivity(intent);
			 }
		});
		yidengluLayout2.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(MoreActivity.this, PrivilegeActivity.class);
				// Started for a result under request code 1065. onActivityResult acts only on the
				// login request code, so whatever comes back here changes nothing on this screen.
				startActivityForResult(intent,1065);
			 }
		});
		// 新消息提醒
		xx_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = sz.edit();
				// The key matches the one initUi reads, so the box shows the last saved choice on
				// the next visit.
				edit.putBoolean("xxtz", isChecked);
				edit.commit();
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(MoreActivity.this, "\u8bbe\u7f6e\u6210\u529f",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		
		// 订单提醒
		dd_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = sz.edit();
				// Same pattern as the message toggle: write under "ddtx", then replace any visible
				// toast with a fresh one.
				edit.putBoolean("ddtx", isChecked);
				edit.commit();
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(MoreActivity.this, "\u8bbe\u7f6e\u6210\u529f",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * 异步获取推荐应用内容 
	 *
	 */
	private class GetApplistAsyncTask extends AsyncTask<String, String, List<AppItemModel>>{
		@Override
		protected void onPostExecute(List<AppItemModel> result) {
			// datas is assigned before initData because initData iterates the field, not the
			// result parameter.
			datas = result;
			// Either way hideProgress runs, so the table area becomes visible even when it gets no
			// rows.
			if(result==null){
				// 隐藏进度条
				hideProgress();
			}else{
				// 处理推荐应用界面数据信息
				initData();
				// 隐藏进度条
				hideProgress();
			}
		}

		@Override
		protected List<AppItemModel> doInBackground(String... params) {
			// 获取推荐应用列表
			List<AppModel> list = jsonUtil.getAppList();
			// 定义返回值
			List<AppItemModel> returnValue = new ArrayList<AppItemModel>();
			// 判断内容是否为空
			if(list==null){
				// A null fetch is treated as an empty list. This gives num = 0 and last = 0, so an
				// empty result list is returned and no rows are built.
				list = new ArrayList<AppModel>();
			}
			// 获取排版格式num
			int num = list.size() / 4;
			// 获取最后一次排版的格式,最多排布3个
			int last = list.size() % 4;
			// index walks the flat list in steps of four. With 10 apps, num = 2 and last = 2: two
			// full items cover indices 0 to 7, and a tail item holds 8 and 9.
			int index = 0;
			// 排版整齐的部分
			for (int i = 0; i < num; i++){
				// 数据实例
				AppItemModel item = new AppItemModel();
				// 数据封装
				item.setModel1(list.get(index));
				// index + 1 to index + 3 stay in range because the loop runs only num = size / 4
				// times, each covering a complete group of four.
				item.setModel2(list.get(index + 1));
				item.setModel3(list.get(index + 2));
				item.setModel4(list.get(index + 3));
				returnValue.add(item);				
				index += 4;
			}
			// 处理未排版整齐的数据
			if (last != 0) {
				// 数据实例化
				AppItemModel item = new AppItemModel();
				// 判断last 数值分别进行处理
				if (last == 1) {//0001
					// The tail fills slots from model1 upward and leaves the rest null. With last
					// = 3, items index to index + 2 go into model1 to model3 and model4 stays
					// null.
					item.setModel1(list.get(index));
				} else if (last == 2) {//0011
					item.setModel1(list.get(index));
					item.setModel2(list.get(index + 1));
				} else if (last == 3) { //0111
					item.setModel1(list.get(index));
					item.setModel2(list.get(index + 1));
					item.setModel3(list.get(index + 2));
				}
				returnValue.add(item);
			}
			// Every element except possibly the last is a full group of four, and the last has its
			// filled slots first.
			return returnValue;
		}

	}
	/**
	 * 推荐应用点击，用浏览器打开tag中的地址
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();        
	        intent.setAction(Intent.ACTION_VIEW);
            // The tag is the browse URL set on each cell in initData. ACTION_VIEW hands it to
            // whichever app handles that URI.
            intent.setData(Uri.parse(v.getTag().toString()));
            startActivity(intent);
		}
	};
	/**
	 * 处理推荐应用界面数据信息: one TableRow per AppItemModel, so each row holds four cells of weight 1 that
	 * share the width equally. An empty datas list adds no rows.
	 */
	private void initData(){
		for (int i = 0; i < datas.size(); i++) {
			AppItemModel model = datas.get(i);
			// 动态生成推荐行---------------------------------------------------------------
			// 创建TableRow 对象
			TableRow tr = new TableRow(this);
			// 设置每行布局占满
			TableRow.LayoutParams trlayout = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			// 设置对应属性
			tr.setLayoutParams(trlayout);
			// 设置padding 上边距20
			tr.setPadding(0, 20, 0, 0);
			// Each of the four slots follows the same steps: inflate a cell, show its icon and
			// name, tag the cell with the browse URL and attach itemClickListener.
			if(model.getModel1()!=null){
				AppModel temp1 = model.getModel1();
				View view1 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				// Every cell reuses the row's LayoutParams object, which carries weight 1, so the
				// cells split the row width equally.
				view1.setLayoutParams(trlayout);
				ImageView img1 = (ImageView) view1.findViewById(R.id.more_tuijian_icon);
				TextView txt1 = (TextView) view1.findViewById(R.id.more_tuijian_txt);
				img1.setTag(temp1.getImg());
				// The cached file is tried first, and an AsyncImageLoader is started for the image
				// URL only when no bitmap comes back.
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(temp1.getImg()));
				img1.setImageBitmap(null);
				if(bitmap!=null && bitmap.get()!=null){
					img1.setImageBitmap(bitmap.get());
				}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
							img1);				
					asyncImageLoader.execute(temp1.getImg());
				}
				txt1.setText(temp1.getName());
				tr.addView(view1);
				// The tag set here is what itemClickListener parses as the URI to open. The icon
				// view's tag, by contrast, holds the image URL.
				view1.setTag(temp1.getBrowseUrl());
				view1.setOnClickListener(itemClickListener);
			}
			if(model.getModel2()!=null){
				AppModel temp2 = model.getModel2();
				View view2 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view2.setLayoutParams(trlayout);
				ImageView img2 = (ImageView) view2.findViewById(R.id.more_tuijian_icon);
				TextView txt2 = (TextView) view2.findViewById(R.id.more_tuijian_txt);
				img2.setTag(temp2.getImg());
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(temp2.getImg()));
				img2.setImageBitmap(null);
				if(bitmap!=null && bitmap.get()!=null){
					img2.setImageBitmap(bitmap.get());
				}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img2);
					asyncImageLoader.execute(temp2.getImg());
				}
				txt2.setText(temp2.getName());
				tr.addView(view2);
				view2.setTag(temp2.getBrowseUrl());
				view2.setOnClickListener(itemClickListener);
			}else{
				// An empty slot still gets a blank cell, so a short last row keeps four equal
				// columns aligned with the rows above. For example, with two apps the row has two
				// filled cells and two blank ones.
				View view2 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view2.setLayoutParams(trlayout);
				tr.addView(view2);
			}
			if(model.getModel3()!=null){
				AppModel temp3 = model.getModel3();
				View view3 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view3.setLayoutParams(trlayout);
				ImageView img3 = (ImageView) view3.findViewById(R.id.more_tuijian_icon);
				TextView txt3 = (TextView) view3.findViewById(R.id.more_tuijian_txt);
				img3.setTag(temp3.getImg());
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(temp3.getImg()));
				img3.setImageBitmap(null);
				if(bitmap!=null && bitmap.get()!=null){
					img3.setImageBitmap(bitmap.get());
				}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img3);		
					asyncImageLoader.execute(temp3.getImg());
				}
				txt3.setText(temp3.getName());
				tr.addView(view3);
				view3.setTag(temp3.getBrowseUrl());
				view3.setOnClickListener(itemClickListener);
			}else{
				// Blank placeholder for a missing third app. It has no tag or listener, so
				// clicking it does nothing.
				View view3 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view3.setLayoutParams(trlayout);
				tr.addView(view3);
			}
			if(model.getModel4()!=null){
				AppModel temp4 = model.getModel4();
				View view4 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view4.setLayoutParams(trlayout);
				ImageView img4 = (ImageView) view4.findViewById(R.id.more_tuijian_icon);
				TextView txt4 = (TextView) view4.findViewById(R.id.more_tuijian_txt);
				img4.setTag(temp4.getImg());
				SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(temp4.getImg()));
				img4.setImageBitmap(null);
				if(bitmap!=null && bitmap.get()!=null){
					img4.setImageBitmap(bitmap.get());
				}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,img4);		
					asyncImageLoader.execute(temp4.getImg());
				}
				txt4.setText(temp4.getName());
				tr.addView(view4);
				view4.setTag(temp4.getBrowseUrl());
				view4.setOnClickListener(itemClickListener);
			}else{
				// Blank placeholder for a missing fourth app. It gets the same weighted params so
				// the row still has four columns.
				View view4 = inflater.inflate(R.layout.activity_more_tuijian_child, null);
				view4.setLayoutParams(trlayout);
				tr.addView(view4);
			}
			// 添加到推荐表格中
			tuijianTable.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * 隐藏进度条
	 */
	private void hideProgress(){
		// Shows the recommendation area and removes the spinner from layout. This is the reverse
		// of showProgress.
		tuijianLayout.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}
	/**
	 * 显示进度条
	 */
	private void showProgress(){
		// GONE, rather than INVISIBLE, keeps the empty table from taking space while the list
		// loads.
		tuijianLayout.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}
	/**
	 * 方法:处理按键事件
	 * @param keyCode 按键值
	 * @param event 事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu, like every other key not listed, go to the default handling. Focus and
		// camera break out of the switch and return true, so they are consumed and ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return super.onKeyDown(keyCode, event);
		// 对焦键、拍照键忽略
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case MORE_INTENT_REQUEST_LOGIN:
				switch (resultCode) {
					// Only RESULT_OK refreshes the account area. Any other result code, and any
					// other request code, leaves the screen as it was.
					case RESULT_OK:
						// 登录成功，显示已登录
						SPUtils.initUser(this);
						showYidenglu();
						break;
				}
				break;
		}
	
	}
}
