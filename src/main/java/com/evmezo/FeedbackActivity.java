/*
 * Sends the text typed in the box as feedback from the logged-in member, in a background task. A
 * progress dialog shows while the request runs. The result is reported in a toast, and the box is
 * cleared only on success.
 */
package com.evmezo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.ResultModel;
import com.evmezo.utils.ImeiUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

public class FeedbackActivity extends StatActivity {

	private Button returnBtn;
	private Button sendBtn;
	private EditText edit;

	private JsonUtil jsonUtil;

	/**
	 * Shown when a send starts and cancelled when the task's reply arrives.
	 */
	private ProgressDialog progress;
	
	/**
	 * Kept so each new message cancels the previous toast instead of stacking.
	 */
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//软键盘弹出时调整布局

		jsonUtil = new JsonUtil(this);

		initUi();
		initEvent();
	}

	/**
	 * 初始化UI对象
	 */
	private void initUi() {
		returnBtn = (Button) findViewById(R.id.feedback_return_btn);
		sendBtn = (Button) findViewById(R.id.feedback_title_send_btn);
		edit = (EditText) findViewById(R.id.feedback_edit);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 返回键点击时间
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发送反馈点击事件
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box sends nothing and shows no dialog; text made only of spaces is
				// still sent.
				if (!edit.getText().toString().equals("")) {
					progress = ProgressDialog.show(FeedbackActivity.this,
							null, "反馈意见发送中...");
					progress.show();
					new FeedbackAsyncTask().execute();
				}
			}
		});
	}

	/**
	 * 反馈意见的异步线程
	 */
	private class FeedbackAsyncTask extends
			AsyncTask<String, String, ResultModel> {

		@Override
		protected void onPostExecute(ResultModel result) {
			if (result == null) {
				if (progress != null)
					progress.cancel();
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(FeedbackActivity.this, "提交反馈失败", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (progress != null)
					progress.cancel();
				if (result.isResult()) {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(FeedbackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT);
					toast.show();
					edit.setText("");
				} else {
					if (toast != null)
						toast.cancel();
					toast = Toast.makeText(FeedbackActivity.this, "提交反馈失败", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

		/**
		 * The text is read when the task runs, and the member ID and token come from SPUtils
		 * rather than from CacheModel.
		 */
		@Override
		protected ResultModel doInBackground(String... params) {
			// Feedback goes as a message of the logged-in member to user 1, as FankuiActivity sends it.
			return jsonUtil.sendMessage(edit.getText().toString(), "1",
					SPUtils.getUserMemId(FeedbackActivity.this), SPUtils.getUserToken(FeedbackActivity.this));
		}

	}
}
