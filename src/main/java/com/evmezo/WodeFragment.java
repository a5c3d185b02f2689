/*
 * Builds the signed-in user's account tab and keeps it in step with the server. onCreateView
 * builds the views and click handlers. A user who is not logged in is sent to LoginActivity with
 * request 4050; a logged-in user gets a progress dialog and a GetWodeAsyncTask right away. The
 * task fetches a WodeModel using the stored member id and token. Its onPostExecute then either
 * hands control back to MainActivity.gotoMain, or reveals the layouts, stores the model in
 * wodeModel and calls initData to fill in the name, avatar, badges and scores. Sub-screens opened
 * by the click handlers report back through onActivityResult, where a RESULT_OK for request codes
 * 4051 to 4053 starts the same task again.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.UserModel;
import com.evmezo.model.wode.WodeModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;

/**
 * Tab screen for the signed-in user. Content stays hidden until GetWodeAsyncTask returns a usable
 * WodeModel, and every reload runs through that task.
 */
public class WodeFragment extends Fragment {
    private RelativeLayout wodexiaoxiBtn;
	private RelativeLayout wodedingdanBtn;
	private RelativeLayout wodeshiyongquanBtn;
	private RelativeLayout wodetequanBtn;
	private RelativeLayout wodeyouhuiquanBtn;
	private RelativeLayout wodeshouhuodizhiBtn;
	private ImageView userImg;
	private TextView nameTxt;
	private TextView daifukuanCount;
	private TextView daishiyongCount;
	private TextView daishouhuoCount;
	private TextView wodexiaoxiCount;

    private LinearLayout daifukuanBtn;
    private LinearLayout daishiyongBtn;
    private LinearLayout daishouhuoBtn;

	private TextView jifenTxt;
	private TextView jidianTxt;
	private LinearLayout chengyuanLayout;
	private TextView chengyuanLine;
	private LinearLayout allLayout;
	private RelativeLayout titleLayout;
	
	/**
	 * Latest model accepted by onPostExecute. It is null until the first load succeeds, and
	 * initData leaves the badges and score texts untouched while it is null.
	 */
	private WodeModel wodeModel;
	/**
	 * Created in onCreateView before any GetWodeAsyncTask is executed, because doInBackground
	 * calls it. Starting the task earlier would hit a null field.
	 */
	private JsonUtil jsonUtil;
	private BitmapUtil bitmaputil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Launching the login screen does not stop the view from being built. The user sees the
        // hidden, empty layout until request 4050 comes back to onActivityResult.
        if(!SPUtils.isLogin(getActivity())){
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 4050);
        }

        View view = initUi(inflater, container);
        initEvent();

        jsonUtil = new JsonUtil(this.getActivity());
        bitmaputil = new BitmapUtil();

        // Only a logged-in user triggers a load here. Otherwise the first load waits for the 4050
        // result.
        if(SPUtils.isLogin(getActivity())){
            UIHelper.showProgress(getActivity(), null, "努力加载中...");
            new GetWodeAsyncTask().execute();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A detached fragment has no host to forward to, and the MainActivity casts below would
        // fail on null.
        if(getActivity() == null)
        {
            return;
        }

        ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
        // The result has already been passed to the host MainActivity. The codes below are the
        // ones this fragment uses with startActivityForResult.
        switch (requestCode) {
            case 4050: {
                // Any other login result, or a login that did not stick, leaves this tab through
                // gotoMain.
                if(resultCode == Activity.RESULT_OK)
                {
                    if(SPUtils.isLogin(getActivity())){
                        UIHelper.showProgress(getActivity(), null, "努力加载中...");
                        new GetWodeAsyncTask().execute();
                    }
                    else
                    {
                        ((MainActivity)getActivity()).gotoMain();
                    }
                }
                else
                {
                    ((MainActivity)getActivity()).gotoMain();
                }
                break;
            }
            // Sent by the order list, pending-payment and pending-delivery entries. A RESULT_OK
            // reloads so that their badge counts are refreshed.
            case 4051: {
                if(resultCode == Activity.RESULT_OK)
                {
                    UIHelper.showProgress(getActivity(), null, "努力加载中...");
                    new GetWodeAsyncTask().execute();
                }
                break;
            }
            // Sent by both WodeShiyongquanActivity entries. On RESULT_OK it reloads the model the
            // same way as 4051.
            case 4052: {
                if(resultCode == Activity.RESULT_OK)
                {
                    UIHelper.showProgress(getActivity(), null, "努力加载中...");
                    new GetWodeAsyncTask().execute();
                }
                break;
            }
            // Sent by the message screen. A reload lets the notice and message badge drop once
            // items have been read.
            case 4053: {
                if(resultCode == Activity.RESULT_OK)
                {
                    UIHelper.showProgress(getActivity(), null, "努力加载中...");
                    new GetWodeAsyncTask().execute();
                }
                break;
            }
            // Request 2050, used by the address, youhuiquan and tequan screens, lands here and
            // causes no reload.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report this page to the Baidu statistics SDK as a pair, so neither
        // call should be removed alone.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Inflates without attaching to the container, since the fragment framework adds the returned
     * view. The main and title layouts start GONE, so nothing shows until onPostExecute accepts a
     * result.
     */
    private View initUi(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.activity_wode, container, false);

        allLayout = (LinearLayout)view.findViewById(R.id.wode_all_layout);
        allLayout.setVisibility(View.GONE);
        titleLayout = (RelativeLayout)view.findViewById(R.id.wode_title);
        titleLayout.setVisibility(View.GONE);
        jifenTxt = (TextView)view.findViewById(R.id.wode_jifen_txt);
        jidianTxt = (TextView)view.findViewById(R.id.wode_jidian_txt);
        chengyuanLine = (TextView)view.findViewById(R.id.wode_chengyuan_layout_line);
        chengyuanLayout = (LinearLayout)view.findViewById(R.id.wode_chengyuan_layout);
        nameTxt = (TextView)view.findViewById(R.id.wode_name_txt);
        userImg = (ImageView)view.findViewById(R.id.wode_user_img);

        daifukuanCount = (TextView)view.findViewById(R.id.wode_daifukuan_count);
        daishiyongCount = (TextView)view.findViewById(R.id.wode_daishiyong_count);
        daishouhuoCount = (TextView)view.findViewById(R.id.wode_daishouhuo_count);
        wodexiaoxiCount = (TextView)view.findViewById(R.id.wode_wodexiaoxi_count);

        wodexiaoxiBtn = (RelativeLayout)view.findViewById(R.id.wode_wodexiaoxi_btn);
        wodedingdanBtn = (RelativeLayout)view.findViewById(R.id.wode_wodedingdan_btn);
        wodeshiyongquanBtn = (RelativeLayout)view.findViewById(R.id.wode_wodeshiyongquan_btn);
        wodeyouhuiquanBtn = (RelativeLayout)view.findViewById(R.id.wode_wodeyouhuiquan_btn);
        wodetequanBtn = (RelativeLayout)view.findViewById(R.id.wode_wodetequan_btn);
        wodeshouhuodizhiBtn = (RelativeLayout)view.findViewById(R.id.wode_wodeshouhuodizhi_btn);

        daifukuanBtn = (LinearLayout)view.findViewById(R.id.wode_daifukuan_btn);
        daishiyongBtn = (LinearLayout)view.findViewById(R.id.wode_daishiyong_btn);
        daishouhuoBtn = (LinearLayout)view.findViewById(R.id.wode_daishouhuo_btn);

        return view;
    }
    /**
     * Wires every row to a sub-screen. The request code chosen here decides whether
     * onActivityResult reloads afterwards, so a new entry must use 4051 to 4053 if it should
     * refresh the counts.
     */
    private void initEvent(){
        wodeshouhuodizhiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("addresstype", 1);
                intent.setClass(getActivity(), AddressListActivity.class);
                startActivityForResult(intent, 2050);
            }
        });

        wodeyouhuiquanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("youhuiquantype", 1);
                intent.setClass(getActivity(), YouhuiquanActivity.class);
                startActivityForResult(intent, 2050);
            }
        });

        wodedingdanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain order entry sends no selectType, unlike the pending-payment and
                // pending-delivery shortcuts below, which send 1 and 4.
                Intent intent = new Intent();
                intent.setClass(getActivity(), WodeDingdanActivity.class);
                startActivityForResult(intent, 4051);
            }
        });
        daifukuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectType", 1);
                intent.setClass(getActivity(), WodeDingdanActivity.class);
                startActivityForResult(intent, 4051);
            }
        });
        daishouhuoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectType", 4);
                intent.setClass(getActivity(), WodeDingdanActivity.class);
                startActivityForResult(intent, 4051);
            }
        });

        wodeshiyongquanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon row and the pending-use shortcut below both open
                // WodeShiyongquanActivity with selectType 1 and request 4052.
                Intent intent = new Intent();
                intent.putExtra("selectType", 1);
                intent.setClass(getActivity(), WodeShiyongquanActivity.class);
                startActivityForResult(intent, 4052);
            }
        });
        daishiyongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectType", 1);
                intent.setClass(getActivity(), WodeShiyongquanActivity.class);
                startActivityForResult(intent, 4052);
            }
        });

        wodetequanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TequanmaActivity.class);
                startActivityForResult(intent, 2050);
            }
        });
        wodexiaoxiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WodeXiaoxiActivity.class);
                startActivityForResult(intent, 4053);
            }
        });
    }
    /**
     * Fills the views from two sources: the user stored by SPUtils (name, member row, avatar) and
     * the server model in wodeModel (badges, scores). It is called only after wodeModel has been
     * set.
     */
    private void initData()
    {
        // Clears the name, avatar and member row first, so nothing from an earlier load stays
        // visible while the values are reapplied.
        nameTxt.setText("");
        userImg.setImageBitmap(null);
        chengyuanLayout.setVisibility(View.GONE);
        chengyuanLine.setVisibility(View.GONE);

        UserModel userModel = SPUtils.getUser(getActivity());
        nameTxt.setText(userModel.getNickname());
        // Only a user whose isTryer is true gets the member row and its divider line.
        if(userModel.isTryer())
        {
            chengyuanLayout.setVisibility(View.VISIBLE);
            chengyuanLine.setVisibility(View.VISIBLE);
        }
        else
        {
            chengyuanLayout.setVisibility(View.GONE);
            chengyuanLine.setVisibility(View.GONE);
        }

        // The view is tagged with the avatar URL before any load starts. A cached file image is
        // shown at once, and when none is found AsyncImageLoader fetches the URL into userImg in
        // the background.
        userImg.setTag(userModel.getHeadImgUrl());
        SoftReference<Bitmap> sbitmap=new SoftReference<Bitmap>(bitmaputil.getFileImage(userModel.getHeadImgUrl()));
        userImg.setImageBitmap(null);
        if (sbitmap != null && sbitmap.get() != null) {
            userImg.setImageBitmap(sbitmap.get());
        }
        else
        {
            AsyncImageLoader task = new AsyncImageLoader(getActivity(),userImg);
            task.execute(userModel.getHeadImgUrl());
        }


        if(wodeModel != null)
        {
            // A badge is only made visible when its count is above 0; a reload first hides them
            // all, so a count that fell to 0 leaves no badge.
            daifukuanCount.setVisibility(View.GONE);
            daishiyongCount.setVisibility(View.GONE);
            daishouhuoCount.setVisibility(View.GONE);
            wodexiaoxiCount.setVisibility(View.GONE);
            if(wodeModel.getWaitPays() > 0)
            {
                daifukuanCount.setText(""+wodeModel.getWaitPays());
                daifukuanCount.setVisibility(View.VISIBLE);
            }
            if(wodeModel.getWaitPoints() > 0)
            {
                daishiyongCount.setText(""+wodeModel.getWaitPoints());
                daishiyongCount.setVisibility(View.VISIBLE);
            }
            if(wodeModel.getWaitPosts() > 0)
            {
                daishouhuoCount.setText(""+wodeModel.getWaitPosts());
                daishouhuoCount.setVisibility(View.VISIBLE);
            }
            // The message badge shows notices and messages combined. For example, 2 notices and 3
            // messages give "5", and 0 plus 0 leaves the badge hidden.
            if((wodeModel.getNotices()+wodeModel.getMessages()) > 0)
            {
                wodexiaoxiCount.setText(""+(wodeModel.getNotices()+wodeModel.getMessages()));
                wodexiaoxiCount.setVisibility(View.VISIBLE);
            }

            // Scores and points are always written, even when they are 0, unlike the badges.
            jifenTxt.setText(""+wodeModel.getScores());
            jidianTxt.setText(""+wodeModel.getPoints());
        }
    }
    /**
     * Runs the network fetch off the main thread and handles the result on the UI thread. Callers
     * show the progress dialog before execute, and onPostExecute hides it first on every outcome.
     */
    private class GetWodeAsyncTask extends AsyncTask<String, String, WodeModel> {

        @Override
        protected void onPostExecute(WodeModel result) {
            UIHelper.hideProgress();
            // A fragment detached while the load ran (its activity recreated) has nothing left
            // to show the result in.
            if(getActivity() == null)
            {
                return;
            }
            // A null model means the fetch failed. The user gets a toast and is sent to the main
            // tab rather than seeing an empty page.
            if(result == null)
            {
                UIHelper.showToast(getActivity(), "网络异常，请重试！");
                ((MainActivity)getActivity()).gotoMain();
            }
            else
            {
                // Only a failed result whose message is "unlogin", in any letter case, is treated
                // as logged out. Every other result, including a failure with some other message,
                // reveals the content.
                if(!result.isResult() &&  result.getMessage().equalsIgnoreCase("unlogin"))
                {
                    ((MainActivity)getActivity()).gotoMain();
                }
                else
                {
                    allLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    wodeModel = result;
                    initData();
                }
            }
        }
        @Override
        protected WodeModel doInBackground(String... params) {

            // The member id and token are read from SPUtils at run time, so a login that finished
            // just before execute is used. Whatever getwode returns, null included, goes straight
            // to onPostExecute.
            return jsonUtil.getwode(SPUtils.getUserMemId(getActivity()), SPUtils.getUserToken(getActivity()));
        }

        @Override
        protected void onPreExecute() {
            // Adds nothing before the fetch; the progress dialog is already shown by each caller
            // before execute.
            super.onPreExecute();
        }
    }
}
