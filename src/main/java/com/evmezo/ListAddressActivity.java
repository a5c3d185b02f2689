/*
 * Lists the member's saved addresses, lets the user open one or add a new one in
 * NewAddressActivity, and returns the selected address to its caller. initUI builds the list with
 * an adapter over mDataList and makes sure CacheModel.user is loaded. onResume then fetches the
 * list on a background thread. GetAddressListAsyncTask gets the addresses in doInBackground, and
 * on the main thread initAddressListResponse refills mDataList and refreshes the adapter. The
 * adapter's curAddressId and curSelectIndex hold the highlighted address, set from the intent or
 * from the id sent back by NewAddressActivity.
 */
package com.evmezo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.AddressVO;
import com.evmezo.model.CacheModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.zxing.AddrssListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAddressActivity extends StatActivity {

	private ListView mListView;
	private AddrssListAdapter mAdapter;
	private ArrayList<AddressVO> mDataList;
	private ProgressBar progress;
	private JsonUtil jsonUtil;
	private LinearLayout bodyLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_address);
		initUI();
	}

	public void initUI() {
		progress = (ProgressBar) findViewById(R.id.apply_check_progress);
		mListView = (ListView) findViewById(R.id.listview);
		mDataList = new ArrayList<AddressVO>();
		mAdapter = new AddrssListAdapter(this, mDataList, mListView);
		// 0 is used when the caller passes no current address id.
		mAdapter.curAddressId = getIntent().getIntExtra("addr_id", 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					Intent i = new Intent();
					i.setClass(ListAddressActivity.this, NewAddressActivity.class);
					// The tapped address is passed as addr_info with addr_from 1; onNaviRightClick
					// uses 0 and sends no address.
					i.putExtra("addr_from", 1);
					i.putExtra("addr_info", mDataList.get(position));
					startActivity(i);
			}
		});
		jsonUtil = new JsonUtil(this);
		// This runs in onCreate, before onResume starts the task, so doInBackground can read the
		// user's member id and token.
		if (CacheModel.user == null)
			SPUtils.initUser(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showProgress();
		// Reloading in onResume refreshes the list every time the screen returns to the front,
		// including after coming back from NewAddressActivity.
		new GetAddressListAsyncTask().execute();
	}


	public void initAddressListResponse(JSONArray result) {
		// The list is cleared first so repeated loads do not duplicate rows. An item that fails to
		// parse is skipped, so list positions can shift against the JSON indexes.
		mDataList.clear();
		int size = result.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject item  = result.getJSONObject(i);
				AddressVO avo = new AddressVO();
				avo.addressID = item.getInt("addressID");
				avo.name = item.getString("name");
				avo.prov = item.getString("province");
				avo.city = item.getString("city");
				avo.area = item.getString("district");
				avo.postCode = item.getString("zipcode");
				avo.subAddr = item.getString("address");
				avo.phone = item.getString("telephone");
				mDataList.add(avo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class GetAddressListAsyncTask extends
			AsyncTask<String, String, JSONArray> {

		protected void onPostExecute(JSONArray result) {
			// A null result only hides the progress bar and keeps the previous rows.
			if (result == null) {
				hideProgress();
			} else {
				initAddressListResponse(result);
				hideProgress();
			}

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return NewAddressActivity.json(jsonUtil.getMemberAddresses(CacheModel.user.getMemberID(), CacheModel.user.getToken()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public void onNaviRightClick(View v) {
		Intent i = new Intent();
		i.setClass(this, NewAddressActivity.class);
		i.putExtra("addr_from", 0);
		startActivityForResult(i, 2);
	}
	
	public void onNaviLeftClick(View v) {
		Intent i = new Intent();
		i.setClass(this, FufeiHeduiActivity.class);
		AddressVO avo = null;
		// If the selected index is past the end of the list, for example on an empty list, null is
		// sent as new_addr.
		if (mAdapter.curSelectIndex < mDataList.size()) {
			avo = mDataList.get(mAdapter.curSelectIndex);
		}
		i.putExtra("new_addr", avo);
		// The caller receives result code 2 with the chosen address under new_addr.
		setResult(2, i);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On result code 2, new_addr_id, if sent, becomes the highlighted address id, and the list
		// is fetched again.
		if (resultCode == 2) {
			if (data != null) {
				mAdapter.curAddressId = data.getIntExtra("new_addr_id", 0);
			}
			showProgress();
			new GetAddressListAsyncTask().execute();
		}
	}
}
