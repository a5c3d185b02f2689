/*
 * Lists the signed-in member's saved addresses, lets the user open one for editing or add a new
 * one, and returns the chosen address to the caller. onCreate reads the preselected address id and
 * a mode flag from the Intent and builds the list. It then starts GetMemberAddressesAsyncTask,
 * which fetches the addresses off the main thread and hands them, with the id to highlight, to the
 * adapter. Each return from the add or edit screen and each pull-to-refresh runs the same task
 * again. showProgress hides the list until onPostExecute calls hideProgress.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.AddressAdapter;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.ListAddressModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends Activity {

    private RelativeLayout returnBtn;
    private PullDownListView pullDownListView;
    private ListView addresslist;
    private Button submitBtn;
    /**
     * Replaced as a whole by each successful fetch. The row click handler indexes into it, so it
     * has to match what the adapter shows.
     */
    private List<AddressModel> datas = new ArrayList<AddressModel>();
    private AddressAdapter adapter;
    /**
     * -1 means no address is preselected. The edit-result path also resets it to -1 when the
     * edited address was the selected one.
     */
    private int addressId;//地址ID

    private JsonUtil jsonUtil;
    private int memberID;

    /**
     * Read from the "addresstype" extra, default 0, and also passed to the adapter. With 0, a
     * newly added address is returned straight to the caller; any other value reloads the list
     * instead.
     */
    private int type = 0;
    private ProgressBar addressProgress;//读取数据等待
    private ImageView noBodyImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        addressId = getIntent().getIntExtra("addressId", -1);
        memberID = SPUtils.getUserMemId(this);
        if (memberID == -1) {
            UIHelper.showToast(this, "获取用户地址失败");
            this.finish();
        }
        type = getIntent().getIntExtra("addresstype", 0);
        jsonUtil = new JsonUtil(this);

        initUi();
        initEvent();
        showProgress();

        new GetMemberAddressesAsyncTask(addressId).execute();

    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 2000 and 2001 from a child screen are passed on to this activity's caller
        // before it closes.
        if (resultCode == 2000 || resultCode == 2001) {
            setResult(resultCode);
            this.finish();
        }

        // 3050 is the request code of the add screen started by submitBtn. 3051 is the edit
        // screen, started from a list row or from the adapter's edit callback.
        switch (requestCode) {
            case 3050:
                if (resultCode == RESULT_OK) {
                    if (type == 0) {
                        setResult(RESULT_OK, data);
                        this.finish();
                    } else {
                        showProgress();
                        new GetMemberAddressesAsyncTask(addressId).execute();
                    }
                }
                break;
            case 3051:
                if (resultCode == RESULT_OK) {
                    // If the edited address was the preselected one, the selection is cleared, so
                    // the reload falls back to the first address in the list.
                    int tempId = data.getIntExtra("addressId", -1);
                    if (tempId != -1 && tempId == addressId) {
                        addressId = -1;
                    }
                    showProgress();
                    new GetMemberAddressesAsyncTask(addressId).execute();
                }
                break;
        }


    }

    private void initUi() {

        addressProgress = (ProgressBar) findViewById(R.id.address_list_progress);
        returnBtn = (RelativeLayout) findViewById(R.id.address_list_return_btn);
        pullDownListView = (PullDownListView) findViewById(R.id.address_list_list);
        noBodyImg = (ImageView) findViewById(R.id.address_list_no_body);
        noBodyImg.setVisibility(View.GONE);
        submitBtn = (Button) findViewById(R.id.address_list_submit_btn);
        // The ListView used is the one held inside the pull-down wrapper. Paging is switched off
        // below, so only pull-to-refresh reloads it.
        addresslist = pullDownListView.mListView;
        pullDownListView.setMore(false);
        pullDownListView.setAutoLoadMore(false);

        // The first callback acts like the return button, so the adapter can close this screen
        // with its current choice. The second opens the edit screen for the AddressModel stored in
        // the clicked view's tag.
        adapter = new AddressAdapter(this, type, addressId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnBtn.performClick();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressModel model = (AddressModel) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("addressmodel", model);
                intent.setClass(AddressListActivity.this, AddressAddActivity.class);

                startActivityForResult(intent, 3051);
            }
        });
        addresslist.setAdapter(adapter);
    }

    private void initEvent() {
        pullDownListView.setRefreshListioner(new PullDownListView.OnRefreshListioner() {

            @Override
            public void onShow() {
            }

            @Override
            public void onRefresh() {
                // A pull reloads with the activity's current addressId. onShow does nothing here.
                onShow();
                new GetMemberAddressesAsyncTask(addressId).execute();
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onHide() {

            }
        });
        addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long id) {
                // The row id is used as the index into datas. The model at index 0 is marked
                // default (isDefault 1) and each other one not default before it is sent to the
                // edit screen.
                int pos = (int) id;
                AddressModel model = datas.get(pos);
                if (pos == 0) {
                    model.setIsDefault(1);
                } else {
                    model.setIsDefault(0);
                }
                Intent intent = new Intent();
                intent.putExtra("addressmodel", model);
                intent.setClass(AddressListActivity.this,
                        AddressAddActivity.class);

                startActivityForResult(intent, 3051);

            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, null is sent as the "addressmodel" extra. The result is
                // RESULT_OK either way.
                AddressModel temp = null;
                if (datas.size() > 0) {
                    temp = adapter.getAddressModel();
                }
                Intent intent = new Intent();
                intent.putExtra("addressmodel", temp);
                setResult(RESULT_OK, intent);
                AddressListActivity.this.finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddressListActivity.this,
                        AddressAddActivity.class);

                startActivityForResult(intent, 3050);
            }
        });
    }

    /**
     * Gives the adapter the fresh list and the id to highlight in one call.
     */
    private void addressNotifyDataSetChanged(int addressId) {
        adapter.notifyDataSetChanged(datas, addressId);
    }

    private void hideProgress() {
        addressProgress.setVisibility(View.GONE);
        pullDownListView.setVisibility(View.VISIBLE);
    }

    /**
     * showProgress and hideProgress swap the spinner and the list, so only one of the two is
     * visible at a time.
     */
    private void showProgress() {
        addressProgress.setVisibility(View.VISIBLE);
        pullDownListView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return button, so the caller still gets a result. Focus and camera
        // keys are consumed with no action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnBtn.performClick();
            // 按返回键操作并且不传递下采到系统
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // 按下FOCUS,CAMERA键操作并且不传递下采到系统
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Fetches the member's addresses using the stored token. Each instance carries its own copy of
     * the id to highlight.
     */
    private class GetMemberAddressesAsyncTask extends AsyncTask<String, String, ListAddressModel> {
        /**
         * Shadows the activity field. Setting it to the first address's id below changes only this
         * copy; the activity's addressId keeps its value.
         */
        int addressId = -1;

        public GetMemberAddressesAsyncTask(int _addressId) {
            addressId = _addressId;
        }

        @Override
        protected void onPostExecute(ListAddressModel result) {
            // The refresh header and the spinner are cleared first, so they close even when the
            // fetch returns null.
            pullDownListView.onRefreshComplete();
            hideProgress();
            if (result != null) {
                // An "unlogin" message on a failed result means the session is gone, so the user
                // is sent to the main screen. Any other failed result leaves the previous list.
                if (!result.isResult()
                        && result.getMessage().equalsIgnoreCase("unlogin")) {
                    UIHelper.unloginToMain(AddressListActivity.this);
                } else if (result.isResult()) {
                    datas = result.getItems();

                    // noBodyImg is the empty-state image, shown only when the fetch succeeded with
                    // no addresses.
                    if (datas.size() == 0) {
                        noBodyImg.setVisibility(View.VISIBLE);
                    } else {
                        noBodyImg.setVisibility(View.GONE);
                    }

                    // With no preselection, the first address is highlighted. For example, items
                    // with ids 7 and 9 and addressId -1 give 7.
                    if (datas.size() > 0 && addressId == -1) {
                        addressId = datas.get(0).getAddressID();
                    }

                    addressNotifyDataSetChanged(addressId);
                }
            }
        }

        @Override
        protected ListAddressModel doInBackground(String... params) {
            return jsonUtil.getMemberAddresses(memberID,
                    SPUtils.getUserToken(AddressListActivity.this));
        }
    }
}
