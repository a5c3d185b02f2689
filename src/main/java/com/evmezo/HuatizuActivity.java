/*
 * Shows topic groups in two linked lists: a menu of groups on one side and the topics of the
 * chosen group on the other. Tapping a topic toggles its subscription. The change is mirrored
 * locally into the group at index 0, which acts as the subscribed-topics group, and into every
 * other copy of that topic. Data loads through GetTopicGroupsAsyncTask only once SPUtils reports a
 * login. If not logged in, LoginActivity is started first and the result is handled in
 * onActivityResult. The progress bar and the main layout take turns being visible while the load
 * runs.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.HuatizuContentAdapter;
import com.evmezo.adapter.HuatizuMenuAdapter;
import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.model.meirenbang.ListHuatiZuModel;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题组
 */
@SuppressWarnings("ConstantConditions")
public class HuatizuActivity extends Activity {

    // 其他类及变量
    private JsonUtil jsonUtil;
    /**
     * Replaced wholesale in onPostExecute. Index 0 is treated as the subscribed-topics group, and
     * index 1 is selected first after loading.
     */
    private List<HuatiZuModel> datas = new ArrayList<HuatiZuModel>();

    // 控件
    private HuatizuMenuAdapter menuAdapter;
    private ListView menuList;
    private HuatizuContentAdapter contentAdapter;
    private ListView contentList;
    private RelativeLayout returnBtn;
    private TextView titleTxt;
    private RelativeLayout allLayout;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_huatizu);

        jsonUtil = new JsonUtil(this);

        initUi();
        initEvent();

        // When there is no login, nothing is fetched here; loading waits for LoginActivity to
        // return under request code 5050.
        if(SPUtils.isLogin(this)) {
            showProgress();
            new GetTopicGroupsAsyncTask().execute();
        } else {
            Intent i = new Intent();
            i.setClass(HuatizuActivity.this, LoginActivity.class);
            HuatizuActivity.this.startActivityForResult(i, 5050);
        }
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5050:
                // The stored login flag is checked again after a RESULT_OK return. Any other
                // outcome closes this screen, because it cannot show topics without a login.
                if (resultCode == RESULT_OK) {
                    if(SPUtils.isLogin(HuatizuActivity.this)) {
                        showProgress();
                        new GetTopicGroupsAsyncTask().execute();
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    private void initUi() {
        returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(getString(R.string.huatizu));

        menuList = (ListView) findViewById(R.id.huati_list_menu);
        // A menu tap highlights the tapped group and shows that group's topics in the content
        // list.
        menuAdapter = new HuatizuMenuAdapter(HuatizuActivity.this, new HuatizuMenuAdapter.ItemOnClickListener() {
            @Override
            public void onClick(int index) {
                HuatizuActivity.this.notifyMenuDataSetChanged(index);
                HuatizuActivity.this.notifyContentDataSetChanged(datas.get(index).getItems(), index);
            }
        });
        menuList.setAdapter(menuAdapter);

        contentList = (ListView) findViewById(R.id.huati_list_content);
        contentAdapter = new HuatizuContentAdapter(HuatizuActivity.this, new HuatizuContentAdapter.ItemOnClickListener() {
            @Override
            public void onClick(int index, int childIndex) {
                HuatiZuModel model = datas.get(index).getItems().get(childIndex);
                // Flips the subscription: 0 becomes 1, and any other value becomes 0.
                if(model.getSubscribe() == 0) {
                    model.setSubscribe(1);
                } else {
                    model.setSubscribe(0);
                }
                // updateYidingyue must run before updateAllSubscribe: it may append this object to
                // group 0, and the full scan then also covers that copy. Only the current group's
                // content list is redrawn afterwards.
                updateYidingyue(model);
                updateAllSubscribe(model);
                HuatizuActivity.this.notifyContentDataSetChanged(datas.get(index).getItems(), index);
            }
        });
        contentList.setAdapter(contentAdapter);

        allLayout = (RelativeLayout) findViewById(R.id.huati_all_layout);
        progress = (ProgressBar) findViewById(R.id.huatizu_progress);
    }

    // 尝试本地更新“已定阅话题”
    private void updateYidingyue(HuatiZuModel model) {
        // Does nothing when no groups are loaded. Group 0 is always the list that gets edited,
        // whichever group the tapped topic came from.
        if(datas.size() > 0) {
            if (model.getSubscribe() == 0) {
                // 已订阅取消
                int len = datas.get(0).getItems().size();
                // The loop does not stop at a match, so when several items share the id only the
                // last match is removed.
                int del_index = -1;
                for (int i = 0; i < len; i++) {
                    HuatiZuModel temp = datas.get(0).getItems().get(i);
                    if (temp.getId() == model.getId()) {
                        del_index = i;
                    }
                }
                if(del_index != -1) {
                    datas.get(0).getItems().remove(del_index);
                }
            } else {
                // 增加订阅
                boolean isInYidingyue = true;
                int len = datas.get(0).getItems().size();
                for (int i = 0; i < len; i++) {
                    HuatiZuModel temp = datas.get(0).getItems().get(i);
                    if (temp.getId() == model.getId()) {
                        isInYidingyue = false;
                    }
                }
                // isInYidingyue stays true only when no item in group 0 has the topic's id, so a
                // topic is added at most once.
                if (isInYidingyue) {
                    // The same object is appended, so group 0 and the source group share it.
                    // Example: subscribing to topic id 7 from group 2 places that object in both
                    // lists.
                    datas.get(0).getItems().add(model);
                }
            }
        }
    }

    // 尝试本地更新所有话题
    private void updateAllSubscribe(HuatiZuModel model) {
        // Copies the new subscribe value to every item with the same id, in every group. This
        // covers separate objects for one topic, for example a copy already in group 0 and another
        // in group 3.
        for(int i = 0; i < datas.size(); i ++) {
            for(int j = 0; j < datas.get(i).getItems().size(); j++) {
                HuatiZuModel temp = datas.get(i).getItems().get(j);
                if(temp.getId() == model.getId()) {
                    temp.setSubscribe(model.getSubscribe());
                }
            }
        }
    }

    private void initEvent() {
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always reports RESULT_OK, so the caller cannot tell whether any subscription
                // changed.
                HuatizuActivity.this.setResult(RESULT_OK);
                HuatizuActivity.this.finish();
                HuatizuActivity.this.overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out);
            }
        });
    }

    private void notifyMenuDataSetChanged(int index) {
        menuAdapter.notifyDataSetChanged(datas, index);
    }

    private void notifyContentDataSetChanged(List<HuatiZuModel> data, int index) {
        contentAdapter.notifyDataSetChanged(data, index);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        allLayout.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        allLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the return button, so it sets the result, finishes and plays
            // the same slide animation.
            returnBtn.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /***************************话题***************************/
    private class GetTopicGroupsAsyncTask extends AsyncTask<String, String, ListHuatiZuModel> {

        @Override
        protected void onPostExecute(ListHuatiZuModel result) {
            super.onPostExecute(result);
            // The progress bar is hidden before any outcome is checked, so the layout becomes
            // visible even when loading fails.
            HuatizuActivity.this.hideProgress();
            if(result == null) {
                UIHelper.showToast(HuatizuActivity.this, "网络故障，请重试");
                return;
            }

            // A failed result whose message equals "unlogin", ignoring case, leaves through
            // UIHelper.unloginToMain. Other failures only show a toast, and datas stays as it was.
            if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
                // 未登录
                UIHelper.unloginToMain(HuatizuActivity.this);
                return;
            }
            if(!result.isResult()) {
                UIHelper.showToast(HuatizuActivity.this, "获取话题失败，请重试");
                return;
            }

            // Expects at least two groups, because index 1 is selected right away for both the
            // menu and the content list.
            HuatizuActivity.this.datas = result.getItems();
            HuatizuActivity.this.notifyMenuDataSetChanged(1);
            HuatizuActivity.this.notifyContentDataSetChanged(datas.get(1).getItems(), 1);
        }

        @Override
        protected ListHuatiZuModel doInBackground(String... params) {
            // Runs off the main thread and sends the stored member id and the device IMEI. A null
            // return is read in onPostExecute as a network failure.
            return HuatizuActivity.this.jsonUtil.getTopicGroups(
                    SPUtils.getUserMemId(HuatizuActivity.this), ImeiUtil.getImei(HuatizuActivity.this));
        }
    }
}
