/*
 * Sends the text typed by a logged-in user to the server as feedback. onCreate opens LoginActivity
 * with request 4080 when the user is logged out, and onActivityResult closes this screen unless a
 * login really took place. The send button starts FeedbackAsyncTask for non-empty text. On success
 * a dialog is shown whose button reuses the return button, which finishes with RESULT_OK. The back
 * key goes through the same return button.
 */
package com.evmezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.ResultModel;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

public class FankuiActivity extends StatActivity {

    private RelativeLayout returnBtn;

    private EditText edit;

    private Button sendBtn;

    private TextView titleTxt;

    private JsonUtil jsonUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        this.jsonUtil = new JsonUtil(this);
        this.initUi();
        this.initEvent();

        // The login check runs after the views and listeners are set up, so the screen is complete
        // behind the login activity.
        if (!SPUtils.isLogin(this)) {
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            startActivityForResult(i, 4080);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4080:
                // A login screen that returns OK while the user is still logged out also closes
                // this screen, and so does any other result.
                if (resultCode == FankuiActivity.RESULT_OK) {

                    if (!SPUtils.isLogin(this)) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.returnBtn.performClick();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // focus and camera keys are consumed
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    private void initUi() {
        this.returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
        this.sendBtn = (Button) findViewById(R.id.fankui_submit_btn);
        this.edit = (EditText) findViewById(R.id.fankui_edit);
        this.titleTxt = (TextView) findViewById(R.id.title_txt);
        this.titleTxt.setText(getString(R.string.yijianfankui));
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so its only button decides; that button
     * finishes the screen through the return button.
     */
    private void showAlertDialog() {
        Dialog alertDialog = new AlertDialog.Builder(FankuiActivity.this).setMessage(R.string.fankui_ok).setPositiveButton(R.string.haode, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FankuiActivity.this.returnBtn.performClick();
            }
        }).setCancelable(false).create();
        alertDialog.show();
    }

    private void initEvent() {
        this.returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK is reported whether or not any feedback was sent.
                FankuiActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        this.sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is refused, so text of only spaces is still sent.
                if (edit.getText().toString().length() > 0) {
                    UIHelper.showProgress(FankuiActivity.this, null, "反馈意见发送中...");
                    new FeedbackAsyncTask().execute(new String[]{});
                } else {
                    UIHelper.showToast(FankuiActivity.this, "请输入反馈意见");
                }
            }
        });
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private class FeedbackAsyncTask extends AsyncTask<String, String, ResultModel> {

        /**
         * On success it shows the confirmation, hides the keyboard and clears the field; an
         * "unlogin" message of any letter case leads to unloginToMain, and any other refusal shows
         * a toast.
         */
        @Override
        protected void onPostExecute(ResultModel result) {
            UIHelper.hideProgress();
            if (result == null) {
                UIHelper.showToast(FankuiActivity.this, "提交反馈失败,请重试");
                return;
            }

            if (result.isResult()) {
                showAlertDialog();
                hideSoftInput();
                edit.setText("");
            } else if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
                UIHelper.unloginToMain(FankuiActivity.this);
            } else {
                UIHelper.showToast(FankuiActivity.this, "提交反馈失败");
            }
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            // The text is read when the task runs and sent with the fixed "1" and the stored
            // member id and token.
            return jsonUtil.sendMessage(edit.getText().toString(), "1", SPUtils.getUserMemId(FankuiActivity.this), SPUtils.getUserToken(FankuiActivity.this));
        }

    }

}
