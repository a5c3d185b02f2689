/*
 * Shows one post picked by the "xindeId" intent extra, with its author, HTML body, view, like and
 * comment counts and a paged comment list, and lets the user comment, reply, like and share it.
 * PostAsyncTask fetches the post and stores it in the shared model field: type 0 fills the whole
 * screen through initData, and type 1 refreshes only counts and comments through updateData.
 * Commenting and liking need a login, otherwise LoginActivity opens with request code 5057 and a
 * successful return reloads the post. Extra comment pages are fetched with pageIndex, appended to
 * model's items and re-rendered.
 */
package com.evmezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.evmezo.model.ResultModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.model.meirenbang.XindeModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;

import java.lang.ref.SoftReference;
import java.util.List;

public class XindeActivity extends Activity {

	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private ImageView xindeImg, jingImg;
	private TextView xindeName, timeTxt;
	private TextView xindeTitleTxt;
	private TextView reduTxt, huifuShu;
	private RelativeLayout commentBtn, pinglunshuBtn;
	private WebView xindeContentTxt;
	private EditText submitEdit;
	private Button submitBtn;
	private RelativeLayout fenxiangBtn, xihuanBtn;
	private ScrollView xindeAllLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout commentLayout, commentBtnLayout;
	private TextView xihuanTxt, pinglunshuTxt;
	private ProgressBar commentBtnPro;

	private LayoutInflater inflater;
	private BitmapUtil bitmaputil;
	private JsonUtil jsonUtil;

	/**
	 * Id of the comment being answered, or null when the next submission is a top-level comment;
	 * it is set by commentClick and cleared by the composer button and after a successful send.
	 */
	private String replyComment = null;
	private String id;
	/**
	 * Last post fetched successfully; stays null until the first PostAsyncTask succeeds, which is
	 * why sharing checks it.
	 */
	private XindeModel model = null;
	/**
	 * Highest comment page loaded so far; each full reload resets it to 1 because the reloaded
	 * model carries only the first page again.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xinde);

		jsonUtil = new JsonUtil(this);
		bitmaputil = new BitmapUtil();
		inflater = LayoutInflater.from(this);
		initUi();
		initEvent();

		// A missing or empty id closes the screen at once with a toast; otherwise the content
		// areas stay hidden until the post arrives, so no half-filled layout is shown.
		id = getIntent().getStringExtra("xindeId");
		if (id != null && !id.equals("")) {
			xindeAllLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			UIHelper.showProgress(XindeActivity.this, null, "努力加载中...");
			new PostAsyncTask(0).execute();
		} else {
			finish();
			UIHelper.showToast(this, "心得加载失败，请重试");
		}

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(XindeActivity.this);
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
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request started by the submit and like buttons is handled; after a
		// successful login the post is fetched again with the member id now stored, as a full type
		// 0 redraw.
		switch (requestCode) {
		case 5057:
			if (resultCode == RESULT_OK) {
				if (SPUtils.isLogin(this)) {
					UIHelper.showProgress(XindeActivity.this, null, "努力加载中...");
					new PostAsyncTask(0).execute();
				}
			}
			break;
		}
	}

	private void initUi() {
		xindeAllLayout = (ScrollView) findViewById(R.id.xinde_all_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.xinde_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.xinde_bottom_layout);

		returnBtn = (RelativeLayout) findViewById(R.id.return_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.xinde));
		xindeImg = (ImageView) findViewById(R.id.xinde_user_img);
		xindeName = (TextView) findViewById(R.id.xinde_user_name);
		timeTxt = (TextView) findViewById(R.id.xinde_shijian_txt);
		jingImg = (ImageView) findViewById(R.id.xinde_jing);
		xindeTitleTxt = (TextView) findViewById(R.id.xinde_title_txt);
		xindeContentTxt = (WebView) findViewById(R.id.xinde_content);
		reduTxt = (TextView) findViewById(R.id.xinde_liulanshu);
		huifuShu = (TextView) findViewById(R.id.xinde_huifushu);
		commentLayout = (LinearLayout) findViewById(R.id.xinde_comment_layout);
		commentBtn = (RelativeLayout) findViewById(R.id.xinde_comment_btn);
		pinglunshuBtn = (RelativeLayout) findViewById(R.id.xinde_pinglunshu_btn);
		pinglunshuTxt = (TextView) findViewById(R.id.xinde_pinglunshu_txt);
		submitEdit = (EditText) findViewById(R.id.xinde_submit_edit);
		submitBtn = (Button) findViewById(R.id.xinde_submit_btn);
		fenxiangBtn = (RelativeLayout) findViewById(R.id.xinde_fenxiang_btn);
		xihuanBtn = (RelativeLayout) findViewById(R.id.xinde_xihuan_btn);
		xihuanTxt = (TextView) findViewById(R.id.xinde_xihuan_txt);
		commentBtnLayout = (LinearLayout) findViewById(R.id.xinde_comment_btn_layout);
		commentBtnPro = (ProgressBar) findViewById(R.id.xinde_comment_btn_progress);
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		pinglunshuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a fresh top-level comment, dropping any reply target and prefilled text
				// left from tapping a comment row.
				replyComment = null;
				submitEdit.setText("");
				submitEdit.setFocusable(true);
				submitEdit.setFocusableInTouchMode(true);
				submitEdit.requestFocus();
				showSoftInput();
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SPUtils.isLogin(XindeActivity.this)) {
					hideSoftInput();
					Intent intent = new Intent();
					intent.setClass(XindeActivity.this, LoginActivity.class);
					startActivityForResult(intent, 5057);
				} else {
					// At least two characters are required, so a single character is refused with
					// a toast; a reply prefix such as "回复 name：" already passes this check and is
					// sent as part of the content.
					if (submitEdit.getText().toString().length() > 1) {
						hideSoftInput();
						UIHelper.showProgress(XindeActivity.this, null, "努力发送中...");
						new AddPostCommentAsyncTask().execute();
					} else {
						UIHelper.showToast(XindeActivity.this, "请输入心得");
					}
				}
			}
		});

		fenxiangBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (model != null) {
					showShare(false, null);
				}
			}
		});

		xihuanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SPUtils.isLogin(XindeActivity.this)) {
					hideSoftInput();
					Intent intent = new Intent();
					intent.setClass(XindeActivity.this, LoginActivity.class);
					startActivityForResult(intent, 5057);
				} else {
					// A getDeputyName() of 0 is the state drawn with the no_xihuan_txt background;
					// once it is 1 further taps do nothing.
					if (model.getDeputyName() == 0) {
						UIHelper.showProgress(XindeActivity.this, null, "努力提交中...");
						new PostvoteAsyncTask().execute();
					}
				}
			}
		});

	}

	/**
	 * Title link, page link and site link all point at the same post URL built from id. For the
	 * image, both a local cache file named by the MD5 of the author's avatar URL and the URL
	 * itself are passed.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://www.share-host.example/post/" + id);
		oks.setText("这篇心得有点意思，亲们来围观！");
		oks.setImagePath(BitmapUtil
				.getExternalFile(MD5Transfer.MD5(model.getHeadimg())));
		oks.setImageUrl(model.getHeadimg());
		oks.setUrl("http://www.share-host.example/post/" + id);
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-host.example/post/" + id);
		oks.setVenueName(getString(R.string.app_name));
		oks.setSilent(silent);
		// A null platform leaves the choice of platform to the share UI.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	/**
	 * type selects the redraw after a successful fetch: 0 runs initData for the whole screen,
	 * anything else runs updateData for counts and comments only.
	 */
	private class PostAsyncTask extends AsyncTask<String, String, XindeModel> {
		private int type = 0;

		public PostAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPostExecute(XindeModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			// A null result is treated as a network failure and closes the screen; a result whose
			// isResult() is false closes it with RESULT_OK after a "not found" toast.
			if (result == null) {
				UIHelper.showToast(XindeActivity.this, "网络故障，请重试");
				finish();
			} else {
				if (result.isResult()) {
					xindeAllLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);

					model = result;
					pageIndex = 1;
					if (type == 0) {
						initData();
					} else {
						updateData();
					}
				} else {
					UIHelper.showToast(XindeActivity.this, "抱歉，找不到这条内容");
					setResult(RESULT_OK);
					finish();
				}
			}
		}

		@Override
		protected XindeModel doInBackground(String... params) {
			// The current member id is sent along with the post id.
			return jsonUtil.post(id, SPUtils.getUserMemId(XindeActivity.this));
		}

	}

	private class AddPostCommentAsyncTask extends
			AsyncTask<String, String, CommentModel> {

		@Override
		protected void onPostExecute(CommentModel result) {
			super.onPostExecute(result);
			// Only the failure branches hide the progress dialog here. On the reload path the
			// dialog stays up until PostAsyncTask(1) hides it.
			if (result == null) {
				UIHelper.hideProgress();
				UIHelper.showToast(XindeActivity.this, "网络故障，请重试");
			} else {
				// An "unlogin" refusal is handed to UIHelper.unloginToMain; this method does not
				// hide the progress dialog on that path.
				if (!result.isResult()
						&& result.getMessage().equalsIgnoreCase("unlogin")) {
					UIHelper.unloginToMain(XindeActivity.this);
				} else if (!result.isResult()) {
					// Any other refusal keeps the typed comment and its reply target.
					UIHelper.hideProgress();
					UIHelper.showToast(XindeActivity.this, "提交评论失败");
				} else {
					// Clearing text and reply target before the reload means the next submission
					// starts as a new top-level comment.
					submitEdit.setText("");
					replyComment = null;
					new PostAsyncTask(1).execute();
				}
			}
		}

		@Override
		protected CommentModel doInBackground(String... params) {
			return jsonUtil.addPostComment(
					SPUtils.getUserMemId(XindeActivity.this),
					SPUtils.getUserToken(XindeActivity.this), id,
					submitEdit.getText().toString(), replyComment);
		}

	}

	View.OnClickListener commentClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the CommentModel that updateComment attached to the row, so the reply
			// targets that comment's id.
			CommentModel temp = (CommentModel) v.getTag();
			replyComment = temp.getId();
			submitEdit.setText("回复 " + temp.getName() + "：");
			submitEdit.setFocusable(true);
			submitEdit.setFocusableInTouchMode(true);
			submitEdit.requestFocus();
			// Puts the cursor after the prefilled "回复 name：" prefix so typing continues the reply.
			submitEdit.setSelection(submitEdit.getText().toString().length());
			showSoftInput();
		}
	};

	private void initData() {
		// The avatar URL is stored as the view's tag before any loading starts. A bitmap from
		// bitmaputil.getFileImage is shown at once; otherwise the image is cleared and
		// AsyncImageLoader fetches it.
		xindeImg.setTag(model.getHeadimg());
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
				bitmaputil.getFileImage(model.getHeadimg()));
		xindeImg.setImageBitmap(null);
		if (bitmap == null || bitmap.get() == null) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
					xindeImg);
			asyncImageLoader.execute(model.getHeadimg());
		} else {
			xindeImg.setImageBitmap(bitmap.get());
		}

		xindeName.setText(model.getName());
		timeTxt.setText(model.getTime());
		if (model.getGrade() == 0) {
			jingImg.setVisibility(View.GONE);
		} else {
			jingImg.setVisibility(View.VISIBLE);
		}
		xindeTitleTxt.setText(model.getTitle());
		// The post HTML is prefixed with a fixed-scale viewport and CSS that wraps long words and
		// shrinks images to the page width, then loaded against about:blank.
		xindeContentTxt.loadDataWithBaseURL("about:blank",
				"<meta name=\"viewport\" content =\"initial-scale=1.0, maximum-scale=1, minimum-scale=1, user-scalable=no\">"
						+ "<style type=\"text/css\">"
						+ "html{"
						+ "-webkit-text-size-adjust: 100%;"
						+ "-ms-text-size-adjust: 100%;"
						+ "word-wrap: break-word;"
						+ "word-break: normal;"
						+ "}"
						+ "img {"
						+ "border: 0;"
						+ "page-break-inside: avoid;"
						+ "max-width: 100% !important;"
						+ "vertical-align: middle;"
						+ "height: auto;"
						+ "margin-right: auto;"
						+ "margin-left: auto;"
						+ "}" + "</style>" + model.getContent(), "text/html",
				"utf-8", null);
		updateData();
	}

	private void updateData() {
		// The count fields are rendered with + "" because they are numbers, not strings.
		reduTxt.setText(model.getDomain() + "");
		huifuShu.setText(getString(R.string.dianjichakangengduo));
		pinglunshuTxt.setText(model.getComments() + "");
		if (model.getDeputyName() == 1) {
			xihuanTxt.setBackgroundResource(R.drawable.xihuan_txt);
		} else {
			xihuanTxt.setBackgroundResource(R.drawable.no_xihuan_txt);
		}
		// Likes above 99 are capped in the label: 100 shows "99+", 99 shows "99".
		if (model.getVotes() > 99) {
			xihuanTxt.setText("99+");
		} else {
			xihuanTxt.setText(model.getVotes() + "");
		}
		// The listener is replaced on every call, so it always reflects the latest model. With
		// comments, a tap loads more while the total exceeds what is loaded: 25 total and 10 items
		// fetches the next page, and 10 of 10 hides the button.
		if (model.getComments() > 0) {
			huifuShu.setText(getString(R.string.dianjichakangengduo));
			commentBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (model != null
							&& model.getComments() > model.getItems().size()) {
						// The progress-bar check stops a second tap from starting a parallel
						// request while a page is still loading.
						if (commentBtnPro.getVisibility() == View.GONE) {
							showCommentPro();
							pageIndex++;
							new GetPostCommentsAsyncTask().execute();
						}
					} else {
						commentBtn.setVisibility(View.GONE);
						UIHelper.showToast(XindeActivity.this, "没有更多评论");
					}
				}
			});
		} else {
			huifuShu.setText(getString(R.string.shafahenjimo));
			// With no comments, the button simply opens the composer the same way the
			// comment-count button does.
			commentBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pinglunshuBtn.performClick();
				}
			});
		}

		updateComment();
	}

	private void updateComment() {
		// Every call rebuilds all rows from model's items, so appended pages and reloads both
		// redraw the full list.
		commentLayout.removeAllViews();
		for (int i = 0; i < model.getItems().size(); i++) {
			CommentModel temp = model.getItems().get(i);
			View view = inflater
					.inflate(R.layout.activity_xinde_comment_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.xinde_comment_user_img);
			TextView name = (TextView) view
					.findViewById(R.id.xinde_comment_user_name);
			TextView time = (TextView) view
					.findViewById(R.id.xinde_comment_user_time);
			TextView txt = (TextView) view.findViewById(R.id.xinde_comment_txt);
			TextView line = (TextView) view
					.findViewById(R.id.xinde_comment_end_line);
			img.setTag(temp.getHeadimg());
			SoftReference<Bitmap> bit = new SoftReference<Bitmap>(
					bitmaputil.getFileImage(temp.getHeadimg()));
			img.setImageBitmap(null);

			if (bit == null || bit.get() == null) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,
						img);
				asyncImageLoader.execute(temp.getHeadimg());
			} else {
				img.setImageBitmap(bit.get());
			}

			name.setText(temp.getName());
			time.setText(temp.getTime());
			txt.setText(temp.getContent());
			view.setTag(temp);
			view.setOnClickListener(commentClick);

			// Only the last row hides its divider: with 3 items, rows 0 and 1 show the line and
			// row 2 does not.
			if (i == model.getItems().size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			commentLayout.addView(view);
		}
	}

	/**
	 * Swaps the "more comments" label for a spinner; updateData uses the spinner's visibility as
	 * the in-flight flag.
	 */
	private void showCommentPro() {
		commentBtnLayout.setVisibility(View.GONE);
		commentBtnPro.setVisibility(View.VISIBLE);
	}

	private void hideCommentPro() {
		commentBtnLayout.setVisibility(View.VISIBLE);
		commentBtnPro.setVisibility(View.GONE);
	}

	private class PostvoteAsyncTask extends AsyncTask<String, String, ResultModel> {

		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(XindeActivity.this, "网络故障，请重试");
			} else {
				if (result.isResult()) {
					UIHelper.showToast(XindeActivity.this, "点赞成功");
					// On success the model is updated locally rather than refetched: the like
					// state is set to 1 and the count increased by one, then drawn with the same
					// rules as updateData.
					model.setDeputyName(1);
					model.setVotes(model.getVotes() + 1);
					if (model.getDeputyName() == 1) {
						xihuanTxt.setBackgroundResource(R.drawable.xihuan_txt);
					} else {
						xihuanTxt
								.setBackgroundResource(R.drawable.no_xihuan_txt);
					}
					if (model.getVotes() > 99) {
						xihuanTxt.setText("99+");
					} else {
						xihuanTxt.setText(model.getVotes() + "");
					}
				} else {
					if (!result.isResult()
							&& result.getMessage()
									.equalsIgnoreCase("unlogin")) {
						UIHelper.unloginToMain(XindeActivity.this);
					} else {
						UIHelper.showToast(XindeActivity.this, "点赞失败");
					}
				}
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			return jsonUtil.postvote(SPUtils.getUserMemId(XindeActivity.this),
					SPUtils.getUserToken(XindeActivity.this), id);
		}

	};

	private class GetPostCommentsAsyncTask extends
			AsyncTask<String, String, List<CommentModel>> {

		@Override
		protected void onPostExecute(List<CommentModel> result) {
			hideCommentPro();
			if (result == null) {
				// A failed page rolls pageIndex back, so the next tap asks for the same page
				// again; starting at 1, a failed request for page 2 returns it to 1.
				pageIndex--;
			} else {
				// New comments are added after the ones already shown, then the whole list is
				// redrawn.
				model.getItems().addAll(result);
				updateComment();
			}

		}

		@Override
		protected List<CommentModel> doInBackground(String... params) {
			return jsonUtil.getPostComments(id, pageIndex);
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the return button so it too sets RESULT_CANCELED before finishing.
			returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// focus and camera keys are consumed
		} else {
			// Only keys other than back, focus and camera reach the default handling; those three
			// return true here.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs a focused view for its window token; with nothing focused the keyboard is left as
		// it is.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as a soft request after submitEdit has been given
		// focus by the callers.
		imm.showSoftInput(submitEdit, InputMethodManager.SHOW_IMPLICIT);
	}

}
