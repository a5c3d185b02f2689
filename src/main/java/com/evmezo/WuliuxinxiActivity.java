/*
 * Shows shipment tracking for one parcel. The carrier name and waybill number come from the intent
 * and show at once, while GetWuliuDataAsyncTask fetches tracking entries from the "expressUrl"
 * extra through JsonUtil. The progress bar replaces the list until the task ends. A failed fetch
 * shows a toast, and an empty result shows one row holding the server's message.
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
import com.evmezo.adapter.WuliuAdapter;
import com.evmezo.model.wode.WuliuxinxiModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class WuliuxinxiActivity extends Activity {
	private RelativeLayout returnBtn;
	private TextView titleTxt;

	private TextView wuliugongsiTxt;
	private TextView yundanbianhaoTxt;
	private ListView list;
	private ProgressBar progress;

	private JsonUtil jsonUtil;

	private String expressName;// 物流公司
	private String expressNumber;// 运单编号
	private String expressUrl;// 网址

	private WuliuAdapter adapter;

	/**
	 * Replaced by the result's item list on success and then handed to the adapter.
	 */
	private List<WuliuxinxiModel.Model> data = new ArrayList<WuliuxinxiModel.Model>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wuliuxinxi);

		Intent i = getIntent();
		expressNumber = i.getStringExtra("expressNumber");
		expressName = i.getStringExtra("expressName");
		expressUrl = i.getStringExtra("expressUrl");

		jsonUtil = new JsonUtil(this);

		initUi();
		initEvent();

		initData();

		showProgress();

		// This is the only fetch; there is no refresh or retry in this screen, so the toast's
		// advice means reopening it.
		new GetWuliuDataAsyncTask().execute(new String[] {});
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

	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.wuliuxinxi));

		wuliugongsiTxt = (TextView) findViewById(R.id.wuliu_wuliugongsi_txt);
		yundanbianhaoTxt = (TextView) findViewById(R.id.wuliu_yundanbianhao_txt);
		list = (ListView) findViewById(R.id.wuliu_list);

		adapter = new WuliuAdapter(this);

		list.setAdapter(adapter);

		progress = (ProgressBar) findViewById(R.id.wuliu_progress);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WuliuxinxiActivity.this.finish();
			}
		});
	}

	private void initData() {
		wuliugongsiTxt.setText(expressName);
		yundanbianhaoTxt.setText(expressNumber);
	}

	private class GetWuliuDataAsyncTask extends
			AsyncTask<String, String, WuliuxinxiModel> {

		@Override
		protected void onPostExecute(WuliuxinxiModel result) {
			hideProgress();

			// A null result leaves the adapter's rows untouched; the list is shown again with no
			// entries.
			if (result == null) {
				UIHelper.showToast(WuliuxinxiActivity.this,
						"获取物流信息失败,请重试");
			} else {
				data = result.getItems();

				if (data.size() <= 0) {
					// 无物流信息
					WuliuxinxiModel.Model model = result.new Model();
					model.setTime(result.getMessage());
					data.add(model);
				}

				updateData();
			}
		}

		@Override
		protected WuliuxinxiModel doInBackground(String... params) {

			return jsonUtil.getWuliuData(expressUrl);
		}

	}

	private void updateData() {
		adapter.notifyDataSetChanged(data);
	}

	private void showProgress() {
		list.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		list.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// 监控返回键
		case KeyEvent.KEYCODE_BACK:
			// Back goes through the return button, which finishes without setting a result.
			returnBtn.performClick();
			break;

		case KeyEvent.KEYCODE_FOCUS:
		// Focus and camera keys are consumed: the method returns true and does nothing else.
		case KeyEvent.KEYCODE_CAMERA:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 2000 from any child activity, whatever the request code, is passed on
		// to this screen's caller and closes it.
		if (resultCode == 2000) {
			setResult(resultCode);
			finish();
		}
	}
}
