/*
 * Shows a city picker grouped by the first letter of each city's pinyin, with a GPS group at index
 * 0. The tapped city is saved through SPUtils before the screen closes with RESULT_OK.
 * GetCityListAsyncTask fetches the grouped list and the letter-to-group map once and keeps them in
 * CacheModel; later openings reuse them and rebuild only the GPS group. The side bar jumps to a
 * group through citykey, whose positions count the GPS group. notifyDataSetChanged pushes the list
 * to the adapter and expands every group.
 */
package com.evmezo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.CityAdapter;
import com.evmezo.model.CacheModel;
import com.evmezo.model.city.CityGroupModel;
import com.evmezo.model.city.CityModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CityActivity extends Activity {

    private ExpandableListView listview;
    private CityAdapter adapter;
    private SideBar sidebar;
    /**
     * Index 0 holds the GPS group; letter groups follow in sorted order.
     */
    private List<CityGroupModel> grouplist = new ArrayList<CityGroupModel>();
    /**
     * Maps a capital letter to its group index in grouplist. For example, "A" maps to 1 when A is
     * the first letter group.
     */
    private Map<String, Integer> citykey = new HashMap<String, Integer>();
    private JsonUtil jsonUtil;
    private RelativeLayout returnBtn;
    private TextView titleTxt;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        jsonUtil = new JsonUtil(this);

        initUi();
        initEvent();
        titleTxt.setText(getString(R.string.dangqianchengshi) + SPUtils.getCityName(this));
        // With no cache, a progress dialog stays up until the task's onPostExecute hides it.
        if (CacheModel.grouplist == null) {
            UIHelper.showProgress(this, null, "正在获取城市数据...");
            new GetCityListAsyncTask().execute();
        } else {
            // grouplist is the cached list itself, so replacing the GPS group here also changes
            // CacheModel.grouplist.
            grouplist = CacheModel.grouplist;
            citykey = CacheModel.citykey;
            // 替换缓存中的GPS定位分组
            if (!grouplist.isEmpty()) {
                grouplist.remove(0);
            }

            CityGroupModel modelgps = new CityGroupModel();
            modelgps.setGroup("GPS定位城市");
            List<CityModel> listgps = new ArrayList<CityModel>();
            CityModel citymodelgps = new CityModel();
            // -1000 marks the GPS placeholder row, which the child click handler ignores.
            citymodelgps.setCityId(-1000);
            citymodelgps.setCityName("GPS定位中...");
            listgps.add(citymodelgps);
            modelgps.setBody(listgps);
            grouplist.add(0, modelgps);

            notifyDataSetChanged();
        }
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends the GPS group with its placeholder city. It is called on an empty list, so the group
     * lands at index 0.
     */
    private List<CityGroupModel> addHeadGroup(List<CityGroupModel> result) {
        CityGroupModel modelgps = new CityGroupModel();
        modelgps.setGroup("GPS定位城市");
        List<CityModel> listgps = new ArrayList<CityModel>();
        CityModel citymodelgps = new CityModel();
        citymodelgps.setCityId(-1000);
        citymodelgps.setCityName("GPS定位中...");
        listgps.add(citymodelgps);
        modelgps.setBody(listgps);
        result.add(modelgps);
        return result;
    }

    private void initUi() {
        listview = (ExpandableListView) findViewById(R.id.city_list);
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        // The adapter starts with the empty grouplist; notifyDataSetChanged later gives it the
        // real one.
        adapter = new CityAdapter(this, grouplist, (BMapApiApp) getApplication());
        listview.setAdapter(adapter);
        sidebar = (SideBar) findViewById(R.id.city_list_sideBar);
        returnBtn = (RelativeLayout) findViewById(R.id.city_return_btn);
        titleTxt = (TextView) findViewById(R.id.city_title_txt);
    }

    private void initEvent() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group taps, so groups stay expanded as
                // notifyDataSetChanged left them.
                return true;
            }
        });
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                CityAdapter.ChildHolder holder = (CityAdapter.ChildHolder) v
                        .getTag();
                CityModel model = holder.getModel();

                // A city with no pinyin is saved as the default city name with id -100 instead of
                // its own name and id.
                if (model.getCityId() != -1000) {
                    if (model.getCityPinyin() == null) {
                        SPUtils.setCity(CityActivity.this, getResources()
                                .getString(R.string.city_default), -100);
                        CityActivity.this.setResult(RESULT_OK);
                        CityActivity.this.finish();
                    } else {
                        SPUtils.setCity(CityActivity.this, model.getCityName(),
                                model.getCityId());
                        CityActivity.this.setResult(RESULT_OK);
                        CityActivity.this.finish();
                    }
                }
                return true;
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Both symbols jump to the top, the GPS group.
                if (s.equals("#") || s.equals("$")) {
                    listview.setSelectedGroup(0);
                    return;
                }
                Integer postion = citykey.get(s);
                if (postion != null) {
                    // Stored positions start at 1, after the GPS group; one past the list is
                    // clamped to the last group.
                    if (postion >= grouplist.size()) {
                        listview.setSelectedGroup(grouplist.size() - 1);
                    } else {
                        listview.setSelectedGroup(postion);
                    }
                }
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityActivity.this.setResult(RESULT_CANCELED);
                CityActivity.this.finish();
            }
        });
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged(grouplist);
        for (int i = 0; i < grouplist.size(); i++) {// 这个就是默认展开全部数据的for循环
            listview.expandGroup(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without setResult, so the caller sees RESULT_CANCELED, as with the return
        // button.
        if (keyCode == event.KEYCODE_BACK) {
            // 按返回键操作并且不传递下采到系统
            this.finish();
        } else if (keyCode == event.KEYCODE_FOCUS
                || keyCode == event.KEYCODE_CAMERA) {
            // 按下FOCUS,CAMERA键操作并且不传递下采到系统
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class GetCityListAsyncTask extends
            AsyncTask<String, String, List<CityGroupModel>> {
        @Override
        protected void onPostExecute(List<CityGroupModel> result) {
            super.onPostExecute(result);
            grouplist = result;
            // citykey was filled in doInBackground, and the same map object is what gets cached.
            // A result with no city beside the GPS group (a failed fetch) is not cached, so the
            // next opening asks again.
            if (grouplist.size() > 1) {
                CacheModel.grouplist = grouplist;
                CacheModel.citykey = citykey;
            }
            notifyDataSetChanged();
            UIHelper.hideProgress();
        }

        @Override
        protected List<CityGroupModel> doInBackground(String... params) {
            // A null list leaves result empty. onPostExecute then neither caches it nor reports an
            // error.
            List<CityModel> list = jsonUtil.getCityList();
            List<CityGroupModel> result = new ArrayList<CityGroupModel>();
            if (list != null) {
                Map<String, List<CityModel>> temp = new HashMap<String, List<CityModel>>();
                for (int i = 0; i < list.size(); i++) {
                    CityModel model = list.get(i);
                    // The group key is the pinyin's first letter in upper case. For example,
                    // "beijing" goes under "B".
                    String key = model.getCityPinyin().substring(0, 1).toUpperCase(Locale.CHINA);
                    if (temp.containsKey(key)) {
                        temp.get(key).add(model);
                    } else {
                        List<CityModel> templist = new ArrayList<CityModel>();
                        templist.add(model);
                        temp.put(key, templist);
                    }
                }
                Set<String> set = temp.keySet();

                List<String> tempset = new ArrayList<String>(set);
                // Sorting gives A-to-Z group order. The letter at position j becomes group j + 1,
                // after the GPS group. For example, letters A, B and C get 1, 2 and 3 in a list of
                // size 4.
                Collections.sort(tempset);
                result = addHeadGroup(result);
                for (int j = 0; j < tempset.size(); j++) {
                    String letter = tempset.get(j);
                    CityGroupModel model = new CityGroupModel();
                    model.setGroup(letter);
                    model.setBody(temp.get(letter));
                    result.add(model);
                    citykey.put(letter, j + 1);
                }
            }

            return result;
        }
    }

}
