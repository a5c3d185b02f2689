/*
 * Lets the user submit a typed code and, when the server accepts it, opens the matching theme
 * screen. Tapping submit with non-empty text hides the keyboard, shows a progress indicator and
 * runs GetEventCodeAsyncTask, which sends the code with the stored city id, member id and token
 * through JsonUtil.getEventCode. Its onPostExecute hides the progress and takes one of four paths:
 * a retry toast when there is no result, a return to the main screen when the message is
 * "unlogin", a reusable error dialog for other rejections, or launching ThemeActivity and
 * finishing. The back key is routed through the return button.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.evmezo.model.ResultModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

/**
 * 特权码
 */
public class TequanmaActivity extends Activity {

	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private EditText codeEdit;
	private Button submitBtn;
	private TextView diyizhongTxt;
	private TextView dierzhongTxt;

	/**
	 * Built on the first rejection that is not "unlogin" and kept, so every later rejection shows
	 * this same dialog instance.
	 */
	private Dialog erroralert;

	private JsonUtil jsonUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tequanma);

		// Must be set before any submit, since the background task calls it.
		jsonUtil = new JsonUtil(this);

		initUi();
		initEvent();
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
		returnBtn = (RelativeLayout) this.findViewById(R.id.return_btn);
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText(this.getString(R.string.tequanma));

		codeEdit = (EditText) this.findViewById(R.id.tequanma_edit);
		submitBtn = (Button) this.findViewById(R.id.tequanma_submit_btn);
		diyizhongTxt = (TextView) this.findViewById(R.id.tequanma_diyizhong_txt);
		dierzhongTxt = (TextView) this.findViewById(R.id.tequanma_dierzhong_txt);

		diyizhongTxt.setText(Html.fromHtml(String.format(
				this.getString(R.string.diyizhong),
				"<font color='#fb4470'>" + this.getString(R.string.piaopiaowang) + "</font>")));
		dierzhongTxt.setText(Html.fromHtml(String.format(
				this.getString(R.string.dierzhong),
				"<font color='#fb4470'>" + this.getString(R.string.piaopiaowangskinpp) + "</font>")));
		// Runs last in initUi because it targets codeEdit, which is only assigned a few lines
		// above.
		showSoftInput();
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so text made of spaces passes and is sent unchanged.
				if (codeEdit.getText().toString().length() > 0) {
					hideSoftInput();
					UIHelper.showProgress(TequanmaActivity.this, null, "努力提交中...");
					new GetEventCodeAsyncTask().execute();
				} else {
					UIHelper.showToast(TequanmaActivity.this, "请输入识别码");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Performing the return button's click makes the back key finish the screen exactly as the
		// on-screen button does; returning true also swallows the focus and camera keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// 不响应对焦键和拍照键
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示软键盘
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(codeEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When no view has focus there is no window token to pass, so hiding is skipped.
		if (this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}

	/** 提交识别码，成功后打开对应专题*/
	private class GetEventCodeAsyncTask extends AsyncTask<String, String, ResultModel> {

		@Override
		protected ResultModel doInBackground(String... params) {
			// The code is read again here, together with the city id, member id and token held by
			// SPUtils.
			return jsonUtil.getEventCode(codeEdit.getText().toString(), SPUtils.getCityId(TequanmaActivity.this),
					SPUtils.getUserMemId(TequanmaActivity.this), SPUtils.getUserToken(TequanmaActivity.this));
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			UIHelper.hideProgress();

			if (result == null) {
				UIHelper.showToast(TequanmaActivity.this, "验证失败，请重试");
			} else if (!result.isResult()) {

				// An "unlogin" message, matched ignoring case, leaves this screen through
				// UIHelper.unloginToMain instead of showing the dialog.
				if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(TequanmaActivity.this);
				} else {
					if (erroralert == null) {
						erroralert = new AlertDialog.Builder(TequanmaActivity.this).setTitle(R.string.tequanmawuxiao)
								.setMessage(R.string.tequanmawuxiao_msg)
								.setPositiveButton(R.string.fankui, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(TequanmaActivity.this, FankuiActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton(R.string.haode, null).setCancelable(false).create();

						erroralert.show();
					} else {
						erroralert.show();
					}
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(TequanmaActivity.this, ThemeActivity.class);
				intent.putExtra("themeID", result.getThemeID());
				// The entered code travels with the theme id so the theme screen can pass it on to
				// item screens.
				intent.putExtra("eventCode", codeEdit.getText().toString());
				startActivity(intent);
				// Finishing removes this screen, so backing out of the theme does not return to
				// the code form.
				finish();
			}
		}
	}

}
