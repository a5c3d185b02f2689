/*
 * Lets a logged-in user compose and submit a post made of a title, body text, an optional picture
 * and one or two levels of category chosen from a list fetched from the server. onCreate opens the
 * login screen when needed and clicks the category button at once, which fetches the list with
 * GetTopicAsyncTask and then walks the user through the dialogs in showFenlei. A picture from the
 * gallery (request 5054) or camera (request 5055) is decoded, saved under a timestamp name and
 * uploaded by FileUploadAsyncTask, which stores the returned address in imgUrl. Submitting runs
 * CreateQuestionAsyncTask, which reads the category indices and names set by the dialogs together
 * with imgUrl. The back key and the return button both go through the same leave-confirmation
 * dialog.
 */
package com.evmezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.UploadFileModel;
import com.evmezo.model.meirenbang.HuatiZuModel;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.DateUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.OnResizeLayout;
import com.evmezo.view.OnResizeLayout.OnResizeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FabuActivity extends Activity {

    private RelativeLayout returnBtn;

    private TextView titleTxt;

    private Button submitBtn;

    private LinearLayout fenleiBtn;

    private EditText titleEdit;

    private EditText contentEdit;

    private RelativeLayout imgSelectBtn;

    private RelativeLayout xiangjiBtn;

    private ImageView img;

    private TextView imgLine;

    private Dialog returnDialog;

    private Dialog okDialog;

    private Dialog errorDialog;

    private Dialog fenleiDialog;

    private TextView fenleiBtnTxt;

    /**
     * Titles of the fenlei entries in the same order, rebuilt on each showFenlei call, so a dialog
     * index is also a fenlei index.
     */
    private String[] dafenlei;

    /**
     * Titles of the items under the fenlei entry picked last, rebuilt on every first-level pick
     * that has items.
     */
    private String[] xiaofenlei;

    /**
     * Read by CreateQuestionAsyncTask to look up ids in fenlei, so it must stay in step with the
     * list that was shown.
     */
    private int dafenleiIndex;

    private int xiaofenleiIndex;

    /**
     * An empty string means nothing is picked; the submit check and the second-level id lookup
     * both test against "".
     */
    private String dafenleiName = "";

    private String xiaofenleiName = "";

    /**
     * Set when the camera is launched and read back when request 5055 returns, so the capture
     * target survives the round trip.
     */
    private Uri mOutPutFileUri;

    private JsonUtil jsonUtil;

    private BitmapUtil bitmaputil;

    /**
     * Stays null until an upload succeeds and is passed unchanged to createQuestion.
     */
    private String imgUrl = null;

    /**
     * Empty until GetTopicAsyncTask replaces it; a non-empty list lets the category button skip
     * the network fetch.
     */
    private List<HuatiZuModel> fenlei = new ArrayList<HuatiZuModel>();

    private LinearLayout bottomLayout;

    private RelativeLayout bottomBtnLayout;

    private OnResizeLayout allLayout;

    /**
     * Posts the bottom-bar visibility changes from the resize callback onto the UI thread queue.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);
        this.jsonUtil = new JsonUtil(this);
        this.handler = new Handler();
        this.bitmaputil = new BitmapUtil();
        this.initUi();
        this.initEvent();

        // Request 5052 is matched in onActivityResult, which closes this screen unless a login
        // really took place.
        if (!SPUtils.isLogin(this)) {
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            startActivityForResult(i, 5052);
        }

        // fenlei is always empty at this point, so this click always shows the progress dialog and
        // starts GetTopicAsyncTask.
        this.fenleiBtn.performClick();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5052:
                // A login screen that returns OK while the user is still logged out also closes
                // this screen, and so does any other result.
                if (resultCode == FabuActivity.RESULT_OK) {

                    if (!SPUtils.isLogin(this)) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case 5054:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        InputStream in = cr.openInputStream(uri);
                        // The whole image is decoded at full size; a null bitmap means the stream
                        // could not be decoded, and the user is asked to retry.
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap == null) {
                            UIHelper.showToast(this, "获取图片失败,请重试");
                            return;
                        }
                        // The pattern gives a 14-digit name from year to second; the same name is
                        // used to save the file and to tell the upload task which file to send.
                        String uploadFileName = DateUtil.getDate(Calendar.getInstance().getTimeInMillis(), "yyyyMMddhhmmss");
                        this.bitmaputil.saveBitmapToPaizhaoFile(bitmap, uploadFileName);
                        UIHelper.showProgress(this, null, "上传中...");
                        // The preview is shown right after the upload starts; FileUploadAsyncTask
                        // clears it again if the upload fails.
                        new FileUploadAsyncTask().execute(new String[]{uploadFileName});
                        this.img.setImageBitmap(bitmap);
                        this.imgLine.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        Log.e("Exception", e.getMessage(), e);
                    }
                }
                break;
            case 5055:
                if (resultCode == Activity.RESULT_OK) {
                    if (mOutPutFileUri != null) {
                        final ContentResolver cr = this.getContentResolver();
                        // Decoding is posted to the image view's queue, so it runs on the UI
                        // thread after onActivityResult has returned.
                        this.img.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The camera wrote its picture to the file at mOutPutFileUri,
                                    // so that file is read here rather than the returned intent.
                                    Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(mOutPutFileUri));
                                    if (bitmap == null) {
                                        UIHelper.showToast(FabuActivity.this, "获取图片失败,请重试");
                                    } else {
                                        String uploadFileName = DateUtil.getDate(Calendar.getInstance().getTimeInMillis(), "yyyyMMddhhmmss");
                                        bitmaputil.saveBitmapToPaizhaoFile(bitmap, uploadFileName);
                                        UIHelper.showProgress(FabuActivity.this, null, "上传中...");
                                        new FileUploadAsyncTask().execute(new String[]{uploadFileName});
                                        // The preview is read back from the saved timestamped file
                                        // rather than set from the freshly decoded bitmap.
                                        img.setImageBitmap(bitmaputil.getFileImage(uploadFileName));
                                        imgLine.setVisibility(View.VISIBLE);
                                    }
                                } catch (FileNotFoundException e) {
                                    Log.e("Exception", e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    private void initUi() {
        this.returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
        this.titleTxt = (TextView) findViewById(R.id.title_txt);
        this.titleTxt.setText(getString(R.string.fabu));
        this.submitBtn = (Button) findViewById(R.id.fabu_submit_btn);
        this.allLayout = (OnResizeLayout) findViewById(R.id.fabu_all_layout);
        this.bottomLayout = (LinearLayout) findViewById(R.id.fabu_bottom_layout);
        this.bottomBtnLayout = (RelativeLayout) findViewById(R.id.fabu_bottom_btn_layout);
        this.fenleiBtn = (LinearLayout) findViewById(R.id.fabu_leixing_btn);
        this.fenleiBtnTxt = (TextView) findViewById(R.id.fabu_leixing_btn_txt);
        this.titleEdit = (EditText) findViewById(R.id.fabu_title_edit);
        this.contentEdit = (EditText) findViewById(R.id.fabu_content_edit);
        this.imgSelectBtn = (RelativeLayout) findViewById(R.id.fabu_img_select_btn);
        this.xiangjiBtn = (RelativeLayout) findViewById(R.id.fabu_img_paizhao_btn);
        this.img = (ImageView) findViewById(R.id.fabu_img);
        this.imgLine = (TextView) findViewById(R.id.fabu_img_line);
        // The divider under the preview stays hidden until a picture is set, and is hidden again
        // if the upload fails.
        this.imgLine.setVisibility(View.GONE);
    }

    private void initEvent() {
        this.returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside; only confirming leaves, and
                // it reports RESULT_CANCELED to the caller.
                returnDialog = new AlertDialog.Builder(FabuActivity.this).setMessage(R.string.likaibenyemiansuoyouneirongbubeibaocuno)
                        .setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FabuActivity.this.setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).setNegativeButton(R.string.quxiao, null).setCancelable(false).create();
                returnDialog.show();
            }
        });
        this.submitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any first-level pick sets dafenleiName, so in practice this blocks only when no
                // first-level category was chosen.
                if (dafenleiName.equals("") && xiaofenleiName.equals("")) {
                    UIHelper.showToast(FabuActivity.this, "请选择分类");
                    return;
                }

                // The title is compared exactly to "", so a title of only spaces passes this
                // check.
                if (titleEdit.getText().toString().equals("")) {
                    UIHelper.showToast(FabuActivity.this, "请输入标题");
                    return;
                }

                UIHelper.showProgress(FabuActivity.this, null, "努力提交中...");
                new CreateQuestionAsyncTask().execute(new String[]{});
            }
        });
        this.fenleiBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the cached list when present; otherwise GetTopicAsyncTask fetches it and
                // calls showFenlei itself on success.
                if (fenlei.size() > 0) {
                    showFenlei();
                } else {
                    UIHelper.showProgress(FabuActivity.this, null, "获取分类中...");
                    new GetTopicAsyncTask().execute(new String[]{});
                }
            }
        });
        // A shrinking height means the soft keyboard is shown
        this.allLayout.setOnResizeListener(new OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (oldh > h) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            bottomLayout.setVisibility(View.VISIBLE);
                            bottomBtnLayout.setVisibility(View.GONE);

                        }
                    });
                } else {
                    // An equal or growing height restores the button bar and hides bottomLayout.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            bottomLayout.setVisibility(View.GONE);
                            bottomBtnLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        this.imgSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed before another activity takes over the screen.
                hideSoftInput();
                Intent intent = new Intent();
                // Any app that can pick an image may answer; its content URI comes back to request
                // 5054 in onActivityResult.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 5054);
            }
        });
        this.xiangjiBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File path = BitmapUtil.getExternalPianzhaoFile();
                // A null folder shows a toast asking for an SD card, and no camera is started.
                if (path == null) {
                    UIHelper.showToast(FabuActivity.this, "请插入SD卡，然后重试！");
                } else {
                    // Every capture writes to the same temp.jpg, so it is overwritten each time; a
                    // timestamped copy is saved when the result returns.
                    File file = new File(path, "temp.jpg");

                    mOutPutFileUri = Uri.fromFile(file);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                    startActivityForResult(intent, 5055);
                }
            }
        });
    }

    /**
     * Shows the first-level single-choice list with nothing preselected (-1). Picking an entry
     * that has items opens a second list built from them; picking one without items just closes
     * the dialog. For example, with three entries where entry 1 has two items, tapping entry 1
     * sets dafenleiIndex to 1 and opens a two-title list; tapping its item 0 then sets
     * xiaofenleiIndex to 0 and the button shows both titles.
     */
    private void showFenlei() {
        this.dafenlei = new String[fenlei.size()];
        for (int i = 0; i < this.fenlei.size(); i++) {
            HuatiZuModel entry = this.fenlei.get(i);
            this.dafenlei[i] = entry.getTitle();
        }
        // Only one first-level dialog is kept in the field, and it is the one the second list's
        // back button shows again.
        if (fenleiDialog != null) {
            fenleiDialog.cancel();
        }
        fenleiDialog = new AlertDialog.Builder(this).setTitle("选择分类")
                .setSingleChoiceItems(dafenlei, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dafenleiIndex = which;
                        dafenleiName = dafenlei[which];
                        // A new top-level choice drops the sub-category picked under the old one,
                        // also when the second picker is left with back.
                        xiaofenleiName = "";
                        fenleiBtnTxt.setText(dafenleiName);

                        // The second list is shown only for a non-null entry that has at least one
                        // item.
                        if (fenlei.get(which) != null && fenlei.get(which).getItems().size() > 0) {
                            List<HuatiZuModel> list = fenlei.get(which).getItems();
                            xiaofenlei = new String[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                HuatiZuModel entry = list.get(i);
                                xiaofenlei[i] = entry.getTitle();
                            }

                            AlertDialog xiaofenleiDialog = new AlertDialog.Builder(FabuActivity.this).setTitle("选择分类").setSingleChoiceItems(xiaofenlei, -1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface xiaoDialog, int which) {
                                    xiaofenleiIndex = which;
                                    xiaofenleiName = xiaofenlei[which];
                                    xiaoDialog.dismiss();
                                    dialog.dismiss();
                                    // The button label joins both titles with " - "; a
                                    // first-level-only pick shows the first title alone.
                                    fenleiBtnTxt.setText(dafenleiName + " - " + xiaofenleiName);
                                }
                            }).setNegativeButton(R.string.fanhui, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Back reopens the same first-level dialog; xiaofenleiName was
                                    // already cleared, so leaving here keeps a first-level-only
                                    // choice.
                                    fenleiDialog.show();
                                }
                            }).setCancelable(false).create();
                            xiaofenleiDialog.show();
                            // The first-level dialog closes once the second list is on screen.
                            dialog.dismiss();
                        } else {
                            fenleiBtnTxt.setText(dafenleiName);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.fanhui, null).setCancelable(false).create();
        fenleiDialog.show();
    }

    /**
     * Uploads the saved file named in params[0] on a background thread and hands the result back
     * on the UI thread.
     */
    private class FileUploadAsyncTask extends AsyncTask<String, String, UploadFileModel> {

        @Override
        protected void onPostExecute(UploadFileModel result) {
            UIHelper.hideProgress();
            // A null result or an error value of 1 clears the preview and its divider, and imgUrl
            // keeps the value it had before.
            if (result == null || result.getError() == 1) {
                img.setImageBitmap(null);
                imgLine.setVisibility(View.GONE);
                UIHelper.showToast(FabuActivity.this, "上传图片失败，请重试");
                return;
            }

            imgUrl = result.getFileUrl();
        }

        @Override
        protected UploadFileModel doInBackground(String... params) {
            return jsonUtil.uploadFile(params[0]);
        }

    }

    /**
     * Sends the post on a background thread; on the UI thread a null result shows a toast, success
     * shows a dialog that finishes with RESULT_OK, and an "unlogin" message of any letter case
     * sends the user to unloginToMain.
     */
    private class CreateQuestionAsyncTask extends AsyncTask<String, String, ResultModel> {

        @Override
        protected void onPostExecute(ResultModel result) {
            UIHelper.hideProgress();
            if (result == null) {
                UIHelper.showToast(FabuActivity.this, "提交失败，请重试");
                return;
            }
            if (result.isResult()) {
                okDialog = new AlertDialog.Builder(FabuActivity.this).setTitle(R.string.fabuchenggong).setMessage(R.string.fabu_msg_ok).setPositiveButton(R.string.haode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FabuActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }).setCancelable(false).create();
                okDialog.show();
            } else if (!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")) {
                UIHelper.unloginToMain(FabuActivity.this);
            } else {
                if (errorDialog == null) {
                    errorDialog = new AlertDialog.Builder(FabuActivity.this).setTitle(R.string.fabushibai).setMessage(R.string.fabu_msg_error).setPositiveButton(R.string.haode, null).setCancelable(false).create();
                    errorDialog.show();
                }
            }
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            // The topics string holds the first-level id, then a comma and the second-level id
            // when one was picked; for ids 12 and 34 it is "12,34", and for a first-level-only
            // pick it is "12".
            String chooseTopics = fenlei.get(dafenleiIndex).getId() + "";

            // A first-level pick always clears xiaofenleiName, so a non-empty value means the
            // second-level index belongs to the current first-level entry.
            if (!xiaofenleiName.equals("")) {
                chooseTopics = chooseTopics + "," + fenlei.get(dafenleiIndex).getItems().get(xiaofenleiIndex).getId();
            }

            return jsonUtil.createQuestion(SPUtils.getUserMemId(FabuActivity.this), SPUtils.getUserToken(FabuActivity.this), titleEdit.getText().toString(), contentEdit.getText().toString(), imgUrl, chooseTopics);
        }

    }

    private class GetTopicAsyncTask extends AsyncTask<String, String, List<HuatiZuModel>> {

        @Override
        protected void onPostExecute(List<HuatiZuModel> result) {
            super.onPostExecute(result);

            UIHelper.hideProgress();
            // On failure fenlei stays empty, so the next category click fetches again.
            if (result == null) {
                UIHelper.showToast(FabuActivity.this, "网络故障，请重试");
                return;
            }

            fenlei = result;
            showFenlei();
        }

        @Override
        protected List<HuatiZuModel> doInBackground(String... params) {
            return jsonUtil.getTopic();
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

    /**
     * Does nothing when no view has focus, since there is then no window token to close the
     * keyboard for.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
