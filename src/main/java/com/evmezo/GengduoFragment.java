/*
 * Builds the "more" tab: a set of rows that open feedback, store rating, help, about and
 * app-recommendation screens. Two rows act through ShareSDK: one shares to WeChat and one follows
 * a Sina Weibo account. A logout button appears only when SPUtils reports a logged-in user.
 * ShareSDK is started in onCreateView and stopped in onDestroy. The fragment is its own
 * PlatformActionListener and Handler.Callback, so platform results are turned into Messages and
 * handled in handleMessage on the thread that created the handler.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.util.HashMap;

/**
 * 更多
 */
@SuppressWarnings("unused")
public class GengduoFragment extends Fragment implements PlatformActionListener, Handler.Callback {

    // 其他类及变量
    private Handler handler;	// 消息
    /**
     * Holds the logout confirmation dialog built on each tap of tuichuBtn; each tap replaces the
     * previous reference.
     */
    private Dialog alertDialog;

    // 控件
    private RelativeLayout fankuiBtn;
    private RelativeLayout haopingBtn;
    private RelativeLayout bangzhuBtn;
    private RelativeLayout guanyuBtn;
    private RelativeLayout tuijianBtn;
    private RelativeLayout weiboGuanzhuBtn;
    private RelativeLayout yingyongTuijianBtn;
    private Button tuichuBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before any ShareSDK.getPlatform call in the click handlers; it is paired with
        // ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(getActivity());

        // Created in onCreateView, which runs on the main thread, so the messages posted by
        // onComplete, onError and onCancel are handled there by handleMessage.
        handler = new Handler(this);

        // The order matters: initEvent and initData use the view fields that initUi binds.
        View view = initUi(inflater, container);
        initEvent();
        initData();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onDestroy() {
        ShareSDK.stopSDK(getActivity());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5000 is the request code used when the feedback screen is opened. Only a RESULT_OK
        // return from it refreshes the logout button's visibility.
        switch (requestCode) {
            case 5000:
                if (resultCode == Activity.RESULT_OK) {
                    this.initData();
                }
                break;
            default:
                break;
        }
    }

    private View initUi(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_gengduo, container, false);

        fankuiBtn = (RelativeLayout) view.findViewById(R.id.gengduo_yijianfankui_btn);
        haopingBtn = (RelativeLayout) view.findViewById(R.id.gengduo_geihaoping_btn);
        bangzhuBtn = (RelativeLayout) view.findViewById(R.id.gengduo_bangzhu_btn);
        guanyuBtn = (RelativeLayout) view.findViewById(R.id.gengduo_guanyuwomen_btn);
        tuijianBtn = (RelativeLayout) view.findViewById(R.id.gengduo_tuijianhaoyou_btn);
        weiboGuanzhuBtn = (RelativeLayout) view.findViewById(R.id.gengduo_weiboguanzhu_btn);
        yingyongTuijianBtn = (RelativeLayout) view.findViewById(R.id.gengduo_yingyongtuijian_btn);

        tuichuBtn = (Button) view.findViewById(R.id.gengduo_tuichu_btn);

        return view;
    }

    private void initEvent() {

        fankuiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FankuiActivity.class);
                // Started through the fragment rather than the activity, so the result comes back
                // to this fragment's onActivityResult under code 5000.
                startActivityForResult(intent, 5000);
            }
        });

        haopingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store listing with ACTION_VIEW on a market: URI.
                Uri uri = Uri.parse("market://details?id=com.evmezo");
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	startActivity(intent);
            }
        });

        bangzhuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
				// WebviewActivity receives the page address under "url" and its heading under
				// "title". The about row below uses the same two extras.
				intent.putExtra("url", "http://www.beauty-app.example/appweb/1.1/q_and_a");
				intent.putExtra("title", GengduoFragment.this.getString(R.string.shiyongbangzhu));
				intent.setClass(getActivity(), WebviewActivity.class);
				startActivity(intent);
            }
        });

        guanyuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
				intent.putExtra("url", "http://www.beauty-app.example/apptry/1.1/about");
				intent.putExtra("title", GengduoFragment.this.getString(R.string.guanyuwomen));
				intent.setClass(getActivity(), WebviewActivity.class);
				startActivity(intent);
            }
        });

        tuijianBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share call has no listener attached, so its outcome never reaches
                // handleMessage.
                Platform plat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);

                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.shareType = 1;
                sp.text = "专属你的美妆助手,女生变美的终极利器,新品，热品，名品......一[扫]而出";
                sp.title = "推荐一个美妆应用哦";
                sp.url = "http://www.beauty-app.example/r/?m=580&url=http%3A%2F%2Fwww.beauty-app.example%2Fx%2F";

                plat.share(sp);
            }
        });

        weiboGuanzhuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                // Registering the fragment routes the follow result to onComplete, onError or
                // onCancel.
                weibo.setPlatformActionListener(GengduoFragment.this);
                weibo.followFriend("1000000001");
            }
        });

        yingyongTuijianBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
				intent.setClass(getActivity(), YingyongTuijianActivity.class);
				startActivity(intent);
            }
        });

        tuichuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed with the back key, so the user must pick yes or
                // no. The negative button has a null listener, so it only closes the dialog. Yes
                // clears the login flag and hides the button right away, without waiting for
                // initData.
                alertDialog = new AlertDialog
                        .Builder(getActivity())
                        .setTitle(R.string.denglu)
                        .setMessage(R.string.shifouquerentuichudenglu)
                        .setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears only the stored login flag; nothing else about the
                                // session is touched here.
                                SPUtils.setIsLogin(getActivity(), false);
                                tuichuBtn.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton(R.string.fou, null)
                        .setCancelable(false).create();
                alertDialog.show();
            }
        });
    }

    /**
     * Syncs the logout button with the stored login flag. It runs on view creation and again after
     * a RESULT_OK return from the feedback screen.
     */
    private void initData() {
        if(SPUtils.isLogin(getActivity())) {
            tuichuBtn.setVisibility(View.VISIBLE);
        } else {
            tuichuBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // 微博完成回调
        Message msg = new Message();
        // arg1 carries the outcome code (1 complete, 2 error, 3 cancel), arg2 the platform action
        // and obj the Platform.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // 微博取消回调
        Message msg = new Message();
        // Code 3 marks a cancelled action.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 微博失败回调
        t.printStackTrace();
        Message msg = new Message();
        // Code 2 marks a failed action; the stack trace is printed first.
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 1 shows a success toast; codes 2 and 3 fall through to default and give no
        // feedback. Returning false lets the Handler run its own handleMessage as well.
        switch(msg.arg1) {
            case 1: {
                UIHelper.showToast(getActivity(), "关注新浪微博成功");
                break;
            }
            default:
                break;
        }
        return false;
    }
}
