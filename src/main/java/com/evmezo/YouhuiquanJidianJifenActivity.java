/*
 * Lets a member exchange either jidian (type 0) or jifen (type 1) for a coupon amount. It loads
 * the exchange rates and balances into a list framed by a header and a footer; the footer holds
 * the balances, two radio rows and a summary of the selected coupon value and its cost. A rate row
 * click or a radio click refreshes that summary through updateData. Submit sends the selected
 * money and the current type. A success dialog's button returns RESULT_OK; a failure shows a
 * reused error dialog, and "unlogin" goes to re-login.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.YouhuiquanJidianAdapter;
import com.evmezo.model.ResultModel;
import com.evmezo.model.shiyong.ExchangeModel;
import com.evmezo.model.shiyong.ExchangeModel.Model;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;
import com.evmezo.view.PullDownListView.OnRefreshListioner;

public class YouhuiquanJidianJifenActivity extends Activity {

	private RelativeLayout returnBtn;
	private ProgressBar progress;
	private PullDownListView pullDownListView;
	private ListView list;
	private TextView titleTxt;
	private TextView youhuiquanTxt;
	private TextView xiaohaoTxt;
	private YouhuiquanJidianAdapter adapter;
	private JsonUtil jsonUtil;
	private LayoutInflater inflater;

	private TextView jidianyueTxt;
	private TextView jifenyueTxt;

	private RelativeLayout jidianRedioBtn;
	private RelativeLayout jifenRedioBtn;

	private ImageView jidianRedio;
	private ImageView jifenRedio;

	private Button submitBtn;

	/**
	 * Last loaded exchange data; null until the first successful load, and item clicks check it
	 * before changing the selection.
	 */
	private ExchangeModel model;

	/**
	 * okalert is rebuilt for each success because its message changes; erroralert is built once
	 * and then reused.
	 */
	private Dialog okalert;
	private Dialog erroralert;

	/**
	 * 0 charges jidian and 1 charges jifen; it follows the radio rows, picks the cost shown in the
	 * summary and is sent with the exchange request.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan_jidian_add);
		jsonUtil = new JsonUtil(this);
		inflater = LayoutInflater.from(this);
		initUi();
		initEvent();
		showProgress();
		new GetExchangeAsyncTask().execute();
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
		progress = (ProgressBar) findViewById(R.id.youhuiquan_jidian_progress);
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.duihuanyouhuiquan));
		submitBtn = (Button) findViewById(R.id.youhuiquan_jidian_submit_btn);
		pullDownListView = (PullDownListView) findViewById(R.id.youhuiquan_jidian_list);
		list = pullDownListView.mListView;
		pullDownListView.setMore(false);
		pullDownListView.setAutoLoadMore(false);
		// Header and footer are both added before setAdapter. The footer holds the balance, radio
		// and summary views that initEvent and initData use.
		addHeader();
		addFooter();
		adapter = new YouhuiquanJidianAdapter(this);
		list.setAdapter(adapter);
	}

	private void initEvent() {
		pullDownListView.setRefreshListioner(new OnRefreshListioner() {
			@Override
			public void onShow() {
			}
			@Override
			public void onRefresh() {
				onShow();
				new GetExchangeAsyncTask().execute();
			}
			@Override
			public void onLoadMore() {
			}
			@Override
			public void onHide() {
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The row id becomes the selection. The range check against the rate list ignores
				// header and footer rows, whose id is negative in a ListView with headers, and
				// ignores clicks before any data has loaded.
				if (model != null && id >= 0 && id < model.getExchangeRates().size()) {
					adapter.setIndex(id);
					adapter.notifyDataSetChanged();
					// Redraws the summary for the newly selected rate.
					updateData();
				}
			}
		});

		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		jidianRedioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jidianRedio.setImageResource(R.drawable.redio_select);
				jifenRedio.setImageResource(R.drawable.redio_no_select);
				// Switching type only changes which cost the summary shows and what the next
				// submit sends; the radio images are swapped by hand.
				type = 0;
				updateData();
			}
		});
		jifenRedioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jifenRedio.setImageResource(R.drawable.redio_select);
				jidianRedio.setImageResource(R.drawable.redio_no_select);
				type = 1;
				updateData();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the rates load there is no coupon to exchange.
				if (adapter.getSelectModel() == null) {
					UIHelper.showToast(YouhuiquanJidianJifenActivity.this, "请选择要兑换的优惠券");
					return;
				}
				// This progress dialog is dismissed in ExchangeCouponAsyncTask.onPostExecute.
				UIHelper.showProgress(YouhuiquanJidianJifenActivity.this, null, "努力提交中...");
				new ExchangeCouponAsyncTask().execute();
			}
		});
	}

	private void addHeader() {
		View view = inflater.inflate(R.layout.activity_youhuiquan_jidian_header, null);
		list.addHeaderView(view);
	}

	private void addFooter() {
		View view = inflater.inflate(R.layout.activity_youhuiquan_jidian_footer, null);
		jidianyueTxt = (TextView) view.findViewById(R.id.jidian_duihuan_yue);
		jifenyueTxt = (TextView) view.findViewById(R.id.jifen_duihuan_yue);
		jidianRedioBtn = (RelativeLayout) view.findViewById(R.id.jidian_duihuan_redio_btn);
		jifenRedioBtn = (RelativeLayout) view.findViewById(R.id.jifen_duihuan_redio_btn);
		jidianRedio = (ImageView) view.findViewById(R.id.jidian_duihuan_redio);
		jifenRedio = (ImageView) view.findViewById(R.id.jifen_duihuan_redio);
		youhuiquanTxt = (TextView) view.findViewById(R.id.youhuiquan_jidian_youhuiquan_txt);
		xiaohaoTxt = (TextView) view.findViewById(R.id.youhuiquan_jidian_xiaohao_txt);
		list.addFooterView(view);
	}

	private void initData() {
		// Requires model to be set, which only happens after a successful load. The labels read
		// the resource prefix followed by getUserPoints and getUserScores.
		jidianyueTxt.setText(getString(R.string.zhanghuyuemaohao) + model.getUserPoints());
		jifenyueTxt.setText(getString(R.string.zhanghuyuemaohao) + model.getUserScores());
		updateData();
	}

	private void updateData() {
		Model temp = adapter.getSelectModel();
		// With no selection, the previous summary text stays in place.
		if (temp != null) {
			// For example, a rate with money 10, points 100 and scores 500 shows "10元" and, for
			// type 0, "100积点", or for type 1, "500积分".
			youhuiquanTxt.setText(temp.getMoney() + "元");
			if (type == 0) {
				xiaohaoTxt.setText(temp.getPoints() + "积点");
			} else {
				xiaohaoTxt.setText(temp.getScores() + "积分");
			}
		}
	}

	private class GetExchangeAsyncTask extends AsyncTask<String, String, ExchangeModel> {

		@Override
		protected ExchangeModel doInBackground(String... params) {
			// Member id and token are read from SPUtils each time a request runs.
			return jsonUtil.getExchange(SPUtils.getUserMemId(YouhuiquanJidianJifenActivity.this),SPUtils.getUserToken(YouhuiquanJidianJifenActivity.this));
		}

		@Override
		protected void onPostExecute(ExchangeModel result) {
			pullDownListView.onRefreshComplete();
			hideProgress();
			if (result != null) {
				// Same rule as the coupon list: data is kept unless the result is false and the
				// message is "unlogin".
				if (result.isResult() || !result.getMessage().equalsIgnoreCase("unlogin")) {
					model = result;
					notifyDataSetChanged();
					// The adapter gets the new rates first, then the balances and summary are
					// redrawn.
					initData();
				} else {
					UIHelper.unloginToMain(YouhuiquanJidianJifenActivity.this);//重新登录
				}
			}
		}

	}

	private void notifyDataSetChanged() {
		adapter.notifyDataSetChanged(model.getExchangeRates());
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
		pullDownListView.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		pullDownListView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts as the return button and returns RESULT_CANCELED.
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// swallow focus and camera keys
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class ExchangeCouponAsyncTask extends AsyncTask<String, String, ResultModel> {

		@Override
		protected ResultModel doInBackground(String... params) {
			// The selection and type are read when the task runs; submit only starts this task
			// when a selection exists.
			return jsonUtil.exchangeCoupon(SPUtils.getUserMemId(YouhuiquanJidianJifenActivity.this),
					SPUtils.getUserToken(YouhuiquanJidianJifenActivity.this),
					adapter.getSelectModel().getMoney(), type);
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(YouhuiquanJidianJifenActivity.this, "兑换失败，请重试");
			} else if (!result.isResult()) {
				// Only the message "unlogin" leads to re-login; any other failure shows the error
				// dialog.
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(YouhuiquanJidianJifenActivity.this);//重新登录
				} else {
					// Not cancelable, so only its button closes it.
					if (erroralert == null) {
						erroralert = new AlertDialog.Builder(YouhuiquanJidianJifenActivity.this)
							.setTitle(R.string.duihuanshibai)
								.setMessage(R.string.duihuanshibai_msg)
									.setPositiveButton(R.string.haode, null).setCancelable(false).create();
						erroralert.show();
					} else {
						erroralert.show();
					}
				}
			} else {
				// Any earlier success dialog is dismissed before the new one replaces it.
				if (okalert != null) {
					okalert.dismiss();
				}
				Model model = adapter.getSelectModel();
				String cost;
				if (type == 0) {
					cost = model.getPoints() + "积点。";
				} else {
					cost = model.getScores() + "积分。";
				}
				// The money is formatted into duihuanchenggong_msg2 as a string and the cost is
				// appended. For example, money 10 with type 1 and scores 500 gives the formatted
				// text followed by "500积分。".
				String message = String.format(getString(R.string.duihuanchenggong_msg2),""+model.getMoney()) + cost;
				okalert = new AlertDialog.Builder(YouhuiquanJidianJifenActivity.this)
					.setTitle(R.string.duihuanchenggong)
						.setMessage(message)
							.setPositiveButton(R.string.haode, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Only this button returns RESULT_OK, which makes
									// YouhuiquanActivity reload its coupon list for request 4001.
									setResult(RESULT_OK);
									finish();
								}
							}).setCancelable(false).create();
				okalert.show();
			}
		}

	}

}
