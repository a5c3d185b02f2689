/*
 * Lets a signed-in user redeem a coupon by typing a code. The submit button checks that the field
 * is not empty, shows a progress dialog and starts BindCouponAsyncTask. That task sends the stored
 * member id, the token and the code from a background thread, then handles the CouponModel on the
 * UI thread. A success dialog closes the activity with RESULT_OK, while back or the return button
 * close it with RESULT_CANCELED, so the caller can tell a redemption from a cancel. On failure the
 * user is sent to login for an "unlogin" message, or else shown an error dialog that offers
 * feedback.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.shiyong.CouponModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

public class YouhuiquanShibiemaActivity extends Activity {

	private RelativeLayout returnBtn;// 返回
	private TextView titleTxt;// 标题
	private JsonUtil jsonUtil;
	private EditText codeEdit;// 识别码输入框
	private Button submitBtn;// 确认按钮 确认提交

	/**
	 * okalert is rebuilt on every success, while erroralert is built on the first failure and
	 * reused afterwards.
	 */
	private Dialog okalert;// 成功提示框
	private Dialog erroralert;// 错误提示框

	private TextView diyizhongTxt;// 如何皮皮网使用
	private TextView dierzhongTxt;// 如何SKINPP使用
	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan_shibiema_add);
		// jsonUtil has to exist before the submit listener can start the task, so it is created
		// before initEvent runs.
		jsonUtil = new JsonUtil(this);
		initUi();
		initEvent();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initUi() {
		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.duihuanyouhuiquan));
		codeEdit = (EditText) findViewById(R.id.youhuiquan_shibiema_edit);
		submitBtn = (Button) findViewById(R.id.youhuiquan_shibiema_submit_btn);
		diyizhongTxt = (TextView) findViewById(R.id.youhuiquan_shibiema_diyizhong_txt);
		dierzhongTxt = (TextView) findViewById(R.id.youhuiquan_shibiema_dierzhong_txt);

		// The format placeholder receives a font span, so after Html.fromHtml the inserted name
		// shows in colour inside the surrounding text; dierzhongTxt below is built the same way.
		diyizhongTxt.setText(Html.fromHtml(String.format(
				getString(R.string.diyizhong), "<font color='#fb4470'>"
						+ getString(R.string.piaopiaowang) + "</font>")));
		dierzhongTxt.setText(Html.fromHtml(String.format(
				getString(R.string.dierzhong), "<font color='#fb4470'>"
						+ getString(R.string.piaopiaowangskinpp) + "</font>")));
		// SHOW_IMPLICIT only asks for the keyboard on the code field, so the system may decide not
		// to show it.
		showSoftInput();
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; a code of just spaces has a length above zero
				// and is sent untrimmed.
				if (codeEdit.getText().toString().length() > 0) {
					hideSoftInput();
					// This progress dialog is hidden only in onPostExecute, so each path through
					// the task must end there.
					UIHelper.showProgress(YouhuiquanShibiemaActivity.this,
							null, "努力提交中...");
					new BindCouponAsyncTask().execute();
				} else {
					UIHelper.showToast(YouhuiquanShibiemaActivity.this,
							"请输入识别码");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back goes through the return button, so it also sets RESULT_CANCELED. Focus and camera
		// keys are consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBtn.performClick();
			flag = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	/**
	 * hide软件盘
	 */
	public void hideSoftInput() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so hiding is skipped.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * show软件盘
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(codeEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * @描述 兑换优惠券后台执行
	 */
	private class BindCouponAsyncTask extends
			AsyncTask<String, String, CouponModel> {

		@Override
		protected void onPostExecute(CouponModel result) {
			UIHelper.hideProgress();
			// A null result shows a retry toast, and the activity stays open with the code still
			// typed in.
			if (result == null) {
				UIHelper.showToast(YouhuiquanShibiemaActivity.this, "兑换失败，请重试");
			} else {
				if (result.isResult()) {
					// Any earlier success dialog is dismissed before the field is overwritten, so
					// an old dialog cannot stay on screen unreferenced.
					if (okalert != null) {
						okalert.dismiss();
					}
					// The money value is turned into a string by concatenating it with "", and
					// that string fills the format placeholder.
					String message = String.format(
							getString(R.string.duihuanchenggong_msg), ""
									+ result.getMoney());
					okalert = new AlertDialog.Builder(
							YouhuiquanShibiemaActivity.this)
							.setTitle(R.string.duihuanchenggong)
							.setMessage(message)
							.setPositiveButton(R.string.haode,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											setResult(RESULT_OK);
											finish();
										}
									}).setCancelable(false).create();
					okalert.show();
				} else {
					if (!result.isResult()
							&& result.getMessage().equalsIgnoreCase("unlogin")) {
						UIHelper.unloginToMain(YouhuiquanShibiemaActivity.this);
					} else {
						if (erroralert == null) {
							erroralert = new AlertDialog.Builder(
									YouhuiquanShibiemaActivity.this)
									.setTitle(R.string.nindeshibiemawuxiao)
									.setMessage(
											R.string.nindeshibiemawuxiao_msg)
									.setPositiveButton(
											R.string.fankui,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();

													intent.setClass(
															YouhuiquanShibiemaActivity.this,
															FankuiActivity.class);
													startActivity(intent);
												}
											})
									.setNegativeButton(R.string.haode, null)
									.setCancelable(false).create();
							erroralert.show();
						} else {
							erroralert.show();
						}
					}
				}
			}

		}

		@Override
		protected CouponModel doInBackground(String... params) {
			// The task takes no params because execute() is called with none; the code is sent
			// exactly as typed.
			return jsonUtil.bindCoupon(
					SPUtils.getUserMemId(YouhuiquanShibiemaActivity.this),
					SPUtils.getUserToken(YouhuiquanShibiemaActivity.this),
					codeEdit.getText().toString());
		}

	}
}
