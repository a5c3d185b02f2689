/*
 * Confirms and pays a set of orders passed as an id string in the "orderIDs" extra. onCreate
 * starts ConfirmOrderAsyncTask, which asks the server through JsonUtil for the order rows and the
 * total, fills the adapter and shows the submit bar. Removing a row rebuilds orderIDs without it
 * and runs the confirmation again. Submitting runs FinishOrderAsyncTask, which settles the orders
 * and, on success, opens FukuanWebViewActivity with request code 3050. That page's result swaps in
 * a result layout, and the paid flag then decides the code returned to the caller.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.FukuanAdapter;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.ConfimOrderModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 付款页：确认"orderIDs"中的订单(可移出其中几个)，以支付宝网页支付结算，
 * 在FukuanWebViewActivity中付款后显示支付结果。
 * 返回码：2000 付款成功后返回；2001 未付款返回，或付款后查看我的订单。
 */
public class FukuanActivity extends Activity {
	//网页支付的地址，服务器据订单出付款页
	private static final String WAP_PAY_URL = "http://www.trialshop.example/apptry/1.1/wap_pay";

	private JsonUtil jsonUtil;
	/**
	 * Comma-joined order ids used by both server calls and the payment page; rewritten on every
	 * row removal, so later calls see only the remaining orders.
	 */
	private String orderIDs;
	private ListView listView;
	private ProgressBar progress;
	private TextView shifuzongeTxt;
	private LinearLayout submitBtnLayout;
	private Button submitBtn;
	private FukuanAdapter adapter;
	/**
	 * Rows from the last successful confirmation; adapter positions index into this list, and
	 * showResult lists every entry in it.
	 */
	private List<ConfimOrderModel.Model> orders = new ArrayList<ConfimOrderModel.Model>();
	/**
	 * Set only by showResult; back press returns 2000 when true and 2001 otherwise.
	 */
	private boolean paid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fukuan);
		jsonUtil = new JsonUtil(this);
		orderIDs = getIntent().getStringExtra("orderIDs");
		// With no ids there is nothing to confirm, so the page closes before any view or task is
		// set up; the return keeps initUi from running on a finishing activity.
		if (orderIDs == null || orderIDs.equals("")) {
			UIHelper.showToast(this, "订单信息加载失败");
			finish();
			return;
		}
		initUi();
		new ConfirmOrderAsyncTask().execute();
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
		listView = (ListView) findViewById(R.id.fukuan_list);
		progress = (ProgressBar) findViewById(R.id.fukuan_progress);
		View footer = LayoutInflater.from(this).inflate(R.layout.activity_fukuan_footer, null);
		shifuzongeTxt = (TextView) footer.findViewById(R.id.fukuan_shifuzonge_txt);
		// The footer holds the total and is added as not selectable, so it never acts as a
		// clickable row.
		listView.addFooterView(footer, null, false);
		adapter = new FukuanAdapter(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移出该订单，剩下的订单重新确认金额
				int position = (Integer) v.getTag();
				// Relies on the adapter storing the row position as an Integer tag; joins every
				// other row's id with commas only between ids, e.g. orders 11,12,13 with position
				// 1 give "11,13". Removing the last row leaves an empty string, which is still
				// sent.
				StringBuilder ids = new StringBuilder();
				for (int i = 0; i < orders.size(); i++) {
					if (i != position) {
						ids.append(ids.length() > 0 ? "," : "").append(orders.get(i).getOrderID());
					}
				}
				orderIDs = ids.toString();
				// The spinner stays up until the new confirmation's onPostExecute hides it.
				progress.setVisibility(View.VISIBLE);
				new ConfirmOrderAsyncTask().execute();
			}
		});
		listView.setAdapter(adapter);
		submitBtnLayout = (LinearLayout) findViewById(R.id.fukuan_bottom_btn_layout);
		submitBtn = (Button) findViewById(R.id.fukuan_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed by UIHelper.hideProgress in
				// FinishOrderAsyncTask.onPostExecute, whatever the outcome.
				UIHelper.showProgress(FukuanActivity.this, null, "提交中...");
				new FinishOrderAsyncTask().execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3050 is the request code used when opening the payment page; RESULT_OK counts as paid,
		// any other code, including a cancelled return, as failed.
		if (requestCode == 3050) {
			showResult(resultCode == RESULT_OK);
		}
	}

	@Override
	public void onBackPressed() {
		// 2000 tells the caller the orders were paid, 2001 that they were not.
		setResult(paid ? 2000 : 2001);
		finish();
	}

	// 显示支付结果，每个订单一项
	private void showResult(boolean success) {
		// Recorded first so both back press and the result button see the outcome.
		paid = success;
		// Replacing the content view drops the list, so the views bound in initUi are no longer on
		// screen after this.
		setContentView(R.layout.activity_fukuan_result);
		((ImageView) findViewById(R.id.fukuan_result_icon)).setImageResource(success ? R.drawable.fukuan_ok_icon : R.drawable.fukuan_no_icon);
		((TextView) findViewById(R.id.fukuan_result_txt)).setText(success ? R.string.zhifuchenggong : R.string.zhifushibai);
		LinearLayout layout = (LinearLayout) findViewById(R.id.fukuan_result_layout);
		// Uses the orders from the last confirmation, so removed rows are absent.
		for (ConfimOrderModel.Model model : orders) {
			View item = LayoutInflater.from(this).inflate(R.layout.activity_fukuan_result_item, layout, false);
			((TextView) item.findViewById(R.id.fukuan_result_chanpinming_txt)).setText(getString(R.string.chanpinmingmaohao) + model.getGoodsName());
			((TextView) item.findViewById(R.id.fukuan_result_dingdanhao_txt)).setText(getString(R.string.dingdanhaomaohao) + model.getOrderID());
			((TextView) item.findViewById(R.id.fukuan_result_shifue_txt)).setText(getString(R.string.shifuemaohao) + "￥" + model.getTotalFee() + "元");
			layout.addView(item);
		}
		Button btn = (Button) findViewById(R.id.fukuan_result_btn);
		btn.setText(success ? R.string.chakanwodedingdan : R.string.chongxinzhifu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After success the button returns 2001 and closes; after failure it settles the
				// same orderIDs again and reopens the payment page.
				if (paid) {
					setResult(2001);
					finish();
				} else {
					UIHelper.showProgress(FukuanActivity.this, null, "提交中...");
					new FinishOrderAsyncTask().execute();
				}
			}
		});
	}

	// 确认订单任务：订单列表和实付总额
	private class ConfirmOrderAsyncTask extends AsyncTask<String, String, ConfimOrderModel> {
		@Override
		protected void onPostExecute(ConfimOrderModel result) {
			// Hidden on every outcome, since this task clears the spinner raised by a row removal.
			progress.setVisibility(View.GONE);
			// Null means the request failed; false with message "unlogin" sends the user back to
			// the main page; any other false shows the server's message.
			if (result == null) {
				UIHelper.showToast(FukuanActivity.this, "网络故障，请重试");
			} else if (!result.isResult() && "unlogin".equalsIgnoreCase(result.getMessage())) {
				UIHelper.unloginToMain(FukuanActivity.this);
			} else if (!result.isResult()) {
				UIHelper.showToast(FukuanActivity.this, result.getMessage());
			} else {
				// The list is replaced, not merged, so the screen shows exactly what the server
				// confirmed.
				orders = result.getOrders();
				adapter.notifyDataSetChanged(orders);
				shifuzongeTxt.setText("￥" + result.getLastFee() + "元");
				// The submit bar appears only after a successful confirmation, so payment cannot
				// start before a total is shown.
				submitBtnLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ConfimOrderModel doInBackground(String... params) {
			// Runs off the main thread and reads orderIDs when it runs, so it sees the string
			// rebuilt by a removal.
			return jsonUtil.confirmOrder(orderIDs, SPUtils.getUserMemId(FukuanActivity.this), SPUtils.getUserToken(FukuanActivity.this));
		}
	}

	// 结算任务：成功后打开网页付款
	private class FinishOrderAsyncTask extends AsyncTask<String, String, ResultModel> {
		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(FukuanActivity.this, "网络故障，请重试");
			} else if (!result.isResult() && "unlogin".equalsIgnoreCase(result.getMessage())) {
				UIHelper.unloginToMain(FukuanActivity.this);
			} else if (!result.isResult()) {
				UIHelper.showToast(FukuanActivity.this, result.getMessage());
			} else {
				// The payment URL carries from=0, the member id, the token and the same orderIDs
				// just settled.
				Intent intent = new Intent();
				intent.putExtra("wap_url", WAP_PAY_URL + "?from=0&memberID=" + SPUtils.getUserMemId(FukuanActivity.this)
						+ "&token=" + SPUtils.getUserToken(FukuanActivity.this) + "&orderIDs=" + orderIDs);
				intent.setClass(FukuanActivity.this, FukuanWebViewActivity.class);
				startActivityForResult(intent, 3050);
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			// "alipay-wap" selects Alipay web payment for the settlement.
			return jsonUtil.finishOrder(orderIDs, SPUtils.getUserMemId(FukuanActivity.this), SPUtils.getUserToken(FukuanActivity.this), "alipay-wap");
		}
	}
}
