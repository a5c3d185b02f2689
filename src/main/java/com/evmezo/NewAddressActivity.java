/*
 * Lets the user add or edit a shipping address. onCreate loads the province, city and district
 * tree from the city.json asset into provsMap, then initUI fills three cascading spinners from it
 * and prefills the form from an optional address extra. Choosing a province refills the city
 * spinner, and choosing a city refills the district spinner; each time, the prefilled value is
 * selected again if the new list contains it. The save, delete and set-default buttons each start
 * a background task that calls JsonUtil with the cached user's member ID and token. The task turns
 * the reply into JSON through the json overloads and passes it to a response method on the UI
 * thread. On success the screen finishes: a save opens FufeiHeduiActivity, and delete or
 * set-default return result code 2.
 */
package com.evmezo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.AddressVO;
import com.evmezo.model.CacheModel;
import com.evmezo.model.CityInfoVO;
import com.evmezo.model.ProvInfoVO;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.AddressModel;
import com.evmezo.model.shiyong.ListAddressModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends StatActivity {

    /**
     * Form values that onSaveClick copies from the inputs and saveAddressAsyncTask reads in the
     * background, so they hold whatever was last captured.
     */
    public String name;
    public String telephone;
    public String province;
    public String city;
    public String district;
    public String zipcode;
    public String address;

    private EditText nameInput;
    private EditText phoneInput;
    private EditText addrInput;
    private EditText postcodeInput;

    private Spinner provSpinner;
    private Spinner citySpinner;
    private Spinner areaSpinner;
    private ProgressBar progress;
    private LinearLayout bodyLayout;

    /**
     * Maps each province name to its cities, in the order the provinces appear in city.json, since
     * a LinkedHashMap keeps insertion order. It is filled once in onCreate, before initUI reads
     * it.
     */
    private LinkedHashMap<String, ProvInfoVO> provsMap;
    private JsonUtil jsonUtil;

    /**
     * ID of the address being edited, or -1 when no address was passed in. Save sends null in
     * place of -1, while delete and set-default send the value as is.
     */
    private int curAddrId = -1;
    /**
     * Value of the addr_from extra. 0 means add mode; any other value means edit mode.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        jsonUtil = new JsonUtil(this);
        // initUI and all three background tasks read CacheModel.user, so it is restored through
        // SPUtils when the cache is empty.
        if (CacheModel.user == null)
            SPUtils.initUser(this);
        provsMap = new LinkedHashMap<String, ProvInfoVO>();
        // The location tree must be loaded before initUI, which builds the province list from
        // provsMap. A JSON error leaves the map holding the provinces parsed before the error, and
        // the screen is still built.
        try {
            loadLocationInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initUI();
    }

    /**
     * 初始化用户界面
     */
    public void initUI() {
        TextView tvtitle = (TextView) findViewById(R.id.naviTitle);
        from = this.getIntent().getIntExtra("addr_from", 0);
        // In add mode the set-default and right navigation (delete) buttons are hidden. Both of
        // those actions work on curAddrId.
        if (from == 0) {
            tvtitle.setText("新增收货地址");
            findViewById(R.id.setdefaultbtn).setVisibility(View.GONE);
            findViewById(R.id.navirightbtn).setVisibility(View.GONE);
        } else {
            tvtitle.setText("修改收货地址");
        }
        progress = (ProgressBar) findViewById(R.id.progressBar);
        nameInput = (EditText) findViewById(R.id.nameInput);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        addrInput = (EditText) findViewById(R.id.addrInput);
        postcodeInput = (EditText) findViewById(R.id.postcodeInput);
        provSpinner = (Spinner) findViewById(R.id.provInput);
        citySpinner = (Spinner) findViewById(R.id.cityInput);
        areaSpinner = (Spinner) findViewById(R.id.areaInput);
        // The address to edit, if any. It prefills the text inputs here, and the spinner listeners
        // below capture it to preselect its province, city and district.
        final AddressVO avo = (AddressVO) getIntent().getSerializableExtra("addr_info");
        if (avo != null) {
            nameInput.setText(avo.name);
            phoneInput.setText(avo.phone);
            postcodeInput.setText(avo.postCode);
            addrInput.setText(avo.subAddr);
            curAddrId = avo.addressID;
        }
        //填充省
        final List<String> list = new ArrayList<String>();
        Iterator<Map.Entry<String, ProvInfoVO>> iter = provsMap.entrySet().iterator(); // 获得map的Iterator
        while (iter.hasNext()) {
            Map.Entry<String, ProvInfoVO> entry = iter.next();
            Object key = entry.getKey();
            list.add(key.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provSpinner.setAdapter(adapter);
        // Preselects the edited address's province by exact name match. With no match the spinner
        // keeps its first item.
        if (avo != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (avo.prov.equals(list.get(i))) {
                    provSpinner.setSelection(i);
                    break;
                }
            }
        }
        // First cascade step. Each province change rebuilds the city adapter from that province's
        // cityMap, replacing the previous list.
        provSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = parent.getItemAtPosition(position).toString(); //当前选中省
                List<String> list = new ArrayList<String>(); //填充当前城市
                HashMap<String, CityInfoVO> cityMap = provsMap.get(name).cityMap;
                // cityMap is a HashMap, so the order of cities follows hashing rather than their
                // order in the file.
                Iterator<Map.Entry<String, CityInfoVO>> iter = cityMap.entrySet().iterator(); // 获得map的Iterator
                while (iter.hasNext()) {
                    Map.Entry<String, CityInfoVO> entry = iter.next();
                    Object key = entry.getKey();
                    list.add(key.toString());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewAddressActivity.this,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(adapter);
                // Reapplies the edited address's city on every province change. If that name is
                // not in the new list, the first city stays selected.
                if (avo != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (avo.city.equals(list.get(i))) {
                            citySpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The city spinner starts empty; the province listener fills it with the selected
        // province's cities, so its own listener never looks up a province name.
        citySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
        // Second cascade step. It looks up the city inside the province currently selected, so it
        // depends on the province listener having already installed that province's cities.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = parent.getItemAtPosition(position).toString();
                // The district adapter is built directly over the CityInfoVO's own districtsList.
                List<String> list = provsMap.get(provSpinner.getSelectedItem().toString()).cityMap.get(name).districtsList;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewAddressActivity.this, android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                areaSpinner.setAdapter(adapter);
                // Preselects the edited district by name. With no match the first district stays
                // selected.
                if (avo != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (avo.area.equals(list.get(i))) {
                            areaSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取本地的位置信息
     *
     * @throws JSONException
     */
    private void loadLocationInfo() throws JSONException {
        try {
            // Reads the whole asset line by line. Dropping the line breaks does no harm, because
            // JSON does not depend on them outside strings.
            InputStream biIS = getAssets().open("city.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(biIS));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            String str = buffer.toString();
            // Expected shape: an array of provinces, each {name, cities:[{name,
            // districts:[{name}]}]}. A missing key makes getString or getJSONArray throw
            // JSONException, which stops the rest of the parse and propagates to onCreate.
            JSONArray array = new JSONArray(str);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                ProvInfoVO pivo = new ProvInfoVO();
                JSONObject jsonItem = (JSONObject) array.get(i);
                pivo.name = jsonItem.getString("name");
                JSONArray arrayCity = jsonItem.getJSONArray("cities");
                int len = arrayCity.length();
                for (int j = 0; j < len; j++) {
                    CityInfoVO civo = new CityInfoVO();
                    JSONObject city = (JSONObject) arrayCity.get(j);
                    civo.name = city.getString("name");
                    JSONArray districtArray = city.getJSONArray("districts");
                    int s = districtArray.length();
                    for (int k = 0; k < s; k++) {
                        String name = districtArray.getJSONObject(k).getString("name");
                        civo.districtsList.add(name);
                    }
                    // A repeated city name within one province replaces the earlier entry along
                    // with its districts.
                    pivo.cityMap.put(civo.name, civo);
                }
                // A repeated province name replaces the earlier value but keeps the earlier
                // position in the LinkedHashMap.
                provsMap.put(pivo.name, pivo);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * This handles a successful save. It rebuilds the address from the server reply and hands it
     * to FufeiHeduiActivity. CLEAR_TOP drops the activities stacked above that screen.
     */
    public void initQuanResponse(JSONObject result) {
        // A null reply is ignored here as well. If a JSON error occurs partway through, the
        // remaining fields stay unset, but the address is still passed on.
        if (result != null) {
            Toast.makeText(this, "保存成功", 2000).show();
            Intent i = new Intent();
            AddressVO avo = new AddressVO();
            try {
                avo.name = result.getString("name");
                avo.addressID = result.getInt("addressID");
                avo.prov = result.getString("province");
                avo.city = result.getString("city");
                avo.area = result.getString("district");
                avo.postCode = result.getString("zipcode");
                avo.subAddr = result.getString("address");
                avo.phone = result.getString("telephone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i.setClass(NewAddressActivity.this, FufeiHeduiActivity.class);

            i.putExtra("new_addr", avo);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Called after a delete. A true result key returns result code 2 to the caller and closes the
     * screen. A false one shows the server's message and keeps the screen open.
     */
    public void initDeleteResponse(JSONObject result) {
        if (result != null) {
            try {
                if (result.getBoolean("result")) {
                    Toast.makeText(this, "删除成功", 2000).show();
                    Intent i = new Intent();
                    i.setClass(this, ListAddressActivity.class);
                    this.setResult(2, i);
                    finish();
                } else {
                    Toast.makeText(this, result.getString("message"), 2000).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handled the same way as delete, so the caller receives result code 2 for both actions.
     */
    public void initSetDefaultResponse(JSONObject result) {
        if (result != null) {
            try {
                if (result.getBoolean("result")) {
                    Toast.makeText(this, "设置成功", 2000).show();
                    Intent i = new Intent();
                    i.setClass(this, ListAddressActivity.class);
                    this.setResult(2, i);
                    finish();
                } else {
                    Toast.makeText(this, result.getString("message"), 2000).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * 点击保存按钮事件
     *
     * @param v
     */
    public void onSaveClick(View v) {
        // Fields are checked in this order: name, phone, postcode, address, province, city. The
        // first empty one shows a toast and stops the save, so each tap reports only one problem.
        hideSoftInput();
        name = nameInput.getText().toString();

        if (name.length() <= 0) {
            Toast.makeText(this, "姓名不能为空！", 2000).show();
            return;
        }

        telephone = phoneInput.getText().toString();
        if (telephone.length() <= 0) {
            Toast.makeText(this, "电话不能为空！", 2000).show();
            return;
        }

        zipcode = postcodeInput.getText().toString();
        if (zipcode.length() <= 0) {
            Toast.makeText(this, "邮编不能为空！", 2000).show();
            return;
        }

        address = addrInput.getText().toString();
        if (address.length() <= 0) {
            Toast.makeText(this, "地址不能为空！", 2000).show();
            return;
        }

        province = provSpinner.getSelectedItem().toString();
        if (province.length() <= 0) {
            Toast.makeText(this, "\u00a0省份不能为空！", 2000).show();
            return;
        }

        city = citySpinner.getSelectedItem().toString();
        if (city.length() <= 0) {
            Toast.makeText(this, "\u00a0城市不能为空！", 2000).show();
            return;
        }

        // The district is taken as selected, with no emptiness check.
        district = areaSpinner.getSelectedItem().toString();
        // The task reads the fields captured just above. The progress bar can be shown after
        // execute because onPostExecute runs later on the UI thread and hides it.
        new saveAddressAsyncTask().execute();
        showProgress();
    }

    /**
     * 返回事件监听
     *
     * @param v
     */
    public void onNaviLeftClick(View v) {
        finish();
    }

    /**
     * 删除按钮事件
     *
     * @param v
     */
    public void onNaviRightClick(View v) {
        // Deletes the address identified by curAddrId. This button is visible only in edit mode.
        new deleteAddressAsyncTask().execute();
        showProgress();
    }

    /**
     * Saves the current form again with the default flag set; see setDefaultAddressAsyncTask.
     */
    public void onSetDefaultClick(View v) {
        new setDefaultAddressAsyncTask().execute();
        showProgress();
    }


    public void onScrClick(View v) {
        hideSoftInput();
    }

    /**
     * 隐藏软件输入法
     */
    public void hideSoftInput() {
        // Hides the keyboard only when some view has focus, because the window token is taken from
        // that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** 现行接口回的地址，转成本页读的 JSON（键同接口） */
    static JSONObject json(AddressModel m) {
        // Returns null both for a null model and on a JSONException, and the tasks treat null as a
        // failure. org.json's put removes a key whose value is null, so a null getter leaves that
        // key absent.
        try {
            return m == null ? null : new JSONObject().put("result", m.isResult()).put("message", m.getMessage())
                    .put("addressID", m.getAddressID()).put("name", m.getName()).put("province", m.getProvince())
                    .put("city", m.getCity()).put("district", m.getDistrict()).put("zipcode", m.getZipcode())
                    .put("address", m.getAddress()).put("telephone", m.getTelephone());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Converts each item with json(AddressModel). A null list or a false result flag gives null,
     * not an empty array.
     */
    static JSONArray json(ListAddressModel list) {
        if (list == null || !list.isResult()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (AddressModel m : list.getItems()) {
            array.put(json(m));
        }
        return array;
    }

    /**
     * Copies only the result and message keys, which are the only ones initDeleteResponse and
     * initSetDefaultResponse read.
     */
    static JSONObject json(ResultModel r) {
        try {
            return r == null ? null : new JSONObject().put("result", r.isResult()).put("message", r.getMessage());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Save task. A null reply only hides the progress bar and shows no message.
     */
    private class saveAddressAsyncTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                hideProgress();
            } else {
                initQuanResponse(result);
                hideProgress();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // A curAddrId of -1 is sent as null, so no address ID goes out for a new address. The
            // trailing 0 is the flag that setDefaultAddressAsyncTask sends as 1.
            return json(jsonUtil.saveOrUpdateMemberAddress(CacheModel.user.getMemberID(), CacheModel.user.getToken(), curAddrId == -1 ? null : curAddrId, name, province, city, district, zipcode, address, telephone, 0));
        }
    }

    private class deleteAddressAsyncTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                hideProgress();
            } else {
                initDeleteResponse(result);
                hideProgress();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Sends curAddrId without the -1 to null mapping used by save.
            return json(jsonUtil.deleteMemberAddress(CacheModel.user.getMemberID(), CacheModel.user.getToken(), curAddrId));
        }
    }


    private class setDefaultAddressAsyncTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                hideProgress();
            } else {
                initSetDefaultResponse(result);
                hideProgress();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Sends the same fields as a save, but reads them straight from the widgets. It passes
            // flag 1 instead of 0 and sends curAddrId unchanged.
            return json(jsonUtil.saveOrUpdateMemberAddress(CacheModel.user.getMemberID(), CacheModel.user.getToken(), curAddrId, nameInput.getText().toString(), provSpinner.getSelectedItem().toString(), citySpinner.getSelectedItem().toString(), areaSpinner.getSelectedItem().toString(), postcodeInput.getText().toString(), addrInput.getText().toString(), phoneInput.getText().toString(), 1));
        }
    }
}
