/*
 * Shows a single question with its answers, and lets the user post an answer with attached images
 * or comment on an existing answer. onCreate takes the question id from the "wentiId" extra and
 * starts QuestionAsyncTask. Its result becomes the shared model, which initData puts into the list
 * header and the adapter. Pull-down refresh reloads the whole question, and auto load-more fetches
 * further answer pages through MoreAnswersAsyncTask. The fields sendType, index and daanId are set
 * by the header's answer button or by the adapter's click listeners, and they decide which task
 * the submit button starts. Gallery or camera images are saved to a file, then uploaded by
 * FileUploadAsyncTask, which fills two parallel URL lists that back six thumbnail slots.
 */
package com.evmezo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.evmezo.adapter.WendaAdapter;
import com.evmezo.model.ResultModel;
import com.evmezo.model.UploadFileModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.model.meirenbang.WendaModel;
import com.evmezo.utils.AsyncImageLoader;
import com.evmezo.utils.BitmapUtil;
import com.evmezo.utils.DateUtil;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.MD5Transfer;
import com.evmezo.utils.SPUtils;
import com.evmezo.utils.UIHelper;
import com.evmezo.view.PullDownListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WendaActivity extends Activity {
	
	private LinearLayout bottomLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout returnBtn;
	private TextView titleTxt;
	private PullDownListView pulllist;
	private ListView list;
	private ProgressBar progress;
	
	
	private TextView pinglunTxt;
	
	/**
	 * 问答内容开始
	 */
	private TextView headerTitleTxt;
	private TextView headerContentTxt;
	private ImageView headerImg;
	private ImageView headerCommentJiantou;
	private RelativeLayout fenxiangBtn;
	private RelativeLayout huidaBtn;
	private TextView reduTxt;
	private ImageView userImg;
	private TextView userName, timeTxt;
	private ImageView jingImg;
	
	
	private EditText submitEdit;
	private Button submitBtn;
	
	private RelativeLayout imgAddBtn;
	
	private BitmapUtil bitmaputil;
	private JsonUtil jsonUtil;
	private WendaAdapter adapter;
	private LayoutInflater inflater;
	
	private WendaModel model;
	/**
	 * Guards load-more so only one page request runs at a time: onLoadMore sets it false, and it
	 * is set true again when MoreAnswersAsyncTask finishes or when no more answers remain.
	 */
	private boolean loading = true;
	/**
	 * Page number of the answer list, reset to 1 on each full reload; it is incremented before a
	 * load-more and decremented if that request fails, so the same page is asked for again.
	 */
	private int pageIndex = 1;
	/**
	 * Question id from the launching intent, used to load the question, to post answers and in the
	 * share links.
	 */
	private String id;
	
	private LinearLayout bottomTupianLayout;
	private LinearLayout xiangceBtn,xiangjiBtn;
	private RelativeLayout selectImg1,selectImg2,selectImg3,selectImg4,selectImg5,selectImg6;
	/**
	 * Server URLs returned by uploads, sent with an answer; this list and localImgurls are kept
	 * index-aligned, so ImgDelBtnClick removes the same position from both.
	 */
	private List<String> imgurls = new ArrayList<String>();
	/**
	 * 缩略图列表
	 */
	private List<String> localImgurls = new ArrayList<String>();
	/**
	 * File the camera writes into; it is set just before the camera is launched and read back
	 * under request code 5061.
	 */
	private Uri mOutPutFileUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenda);
		
		jsonUtil = new JsonUtil(this);
		bitmaputil = new BitmapUtil();
		inflater = LayoutInflater.from(this);
		
		initUi();
		initEvent();
		
		// With a null or empty id the activity finishes and shows a toast, but onCreate still runs
		// to the end, so ShareSDK is initialised either way.
		id = this.getIntent().getStringExtra("wentiId");
		if (id != null && !id.equals("")) {
			// Hides the content behind the progress bar until QuestionAsyncTask's onPostExecute
			// calls hidePro.
			showPro();
			new QuestionAsyncTask().execute();
		} else {
			WendaActivity.this.finish();
			UIHelper.showToast(this, "问答加载失败，请重试");
		}
		
		ShareSDK.initSDK(this);
		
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
		// Stops ShareSDK before the activity is torn down, pairing with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These request codes are the ones passed to startActivityForResult: 5058 for login, 5060
		// for the gallery and 5061 for the camera.
		switch (requestCode) {
		case 5058:
			// After a successful login the whole question is reloaded, since QuestionAsyncTask
			// sends the logged-in member id.
			if (resultCode == RESULT_OK && SPUtils.isLogin(this)) {
				showPro();
				new QuestionAsyncTask().execute();
			}
			break;
		case 5060:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					// The picked image is decoded, then saved under a timestamp file name; only
					// that name is handed to the upload task, which reads the file back through
					// jsonUtil.uploadFile.
					InputStream in = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						UIHelper.showToast(this, "获取图片失败,请重试");
					} else {
						String filename = DateUtil.getDate(Calendar.getInstance().getTimeInMillis(), "yyyyMMddhhmmss");
						bitmaputil.saveBitmapToFile(bitmap, filename);
						UIHelper.showProgress(this, null, "上传中...");
						new FileUploadAsyncTask().execute(filename);
					}
				} catch (IOException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
			break;
		case 5061:
			//从相机写入的输出文件读取原图
			if (resultCode == RESULT_OK && mOutPutFileUri!=null) {
				final ContentResolver cr = getContentResolver();
				// Posting to the button's queue runs the decode later on the UI thread, after
				// onActivityResult has returned.
				xiangjiBtn.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(cr.openInputStream(mOutPutFileUri));
							if (bitmap == null) {
								UIHelper.showToast(WendaActivity.this, "获取图片失败,请重试");
							} else {
								String filename = DateUtil.getDate(Calendar.getInstance().getTimeInMillis(), "yyyyMMddhhmmss");
								// Camera images go through saveBitmapToPaizhaoFile2, not
								// saveBitmapToFile, but the same file name is passed on to the
								// upload.
								bitmaputil.saveBitmapToPaizhaoFile2(bitmap, filename);
								UIHelper.showProgress(WendaActivity.this, null, "上传中...");
								new FileUploadAsyncTask().execute(filename);
							}
						} catch (FileNotFoundException e) {
							Log.e("Exception", e.getMessage(), e);
						}
					}
				});
				
			}
			break;
		default:
			break;
		}
	}
	
	private void initUi() {
		/**
		 * 发布评论开始
		 */
		bottomLayout = (LinearLayout) this.findViewById(R.id.wenda_bottom_layout);
		submitEdit = (EditText) this.findViewById(R.id.wenda_submit_edit);
		submitBtn = (Button) this.findViewById(R.id.wenda_submit_btn);
		imgAddBtn = (RelativeLayout) this.findViewById(R.id.wenda_tupian_add_btn);
		bottomTupianLayout = (LinearLayout) this.findViewById(R.id.wenda_bottom_tupian_layout);
		// The image panel starts hidden; imgAddBtn shows it, and tapping the text field hides it
		// again.
		bottomTupianLayout.setVisibility(View.GONE);
		xiangceBtn = (LinearLayout) this.findViewById(R.id.wenda_xiangce_btn);
		xiangjiBtn = (LinearLayout) this.findViewById(R.id.wenda_xiangji_btn);
		selectImg1 = (RelativeLayout) this.findViewById(R.id.wenda_select_img1);
		selectImg2 = (RelativeLayout) this.findViewById(R.id.wenda_select_img2);
		selectImg3 = (RelativeLayout) this.findViewById(R.id.wenda_select_img3);
		selectImg4 = (RelativeLayout) this.findViewById(R.id.wenda_select_img4);
		selectImg5 = (RelativeLayout) this.findViewById(R.id.wenda_select_img5);
		selectImg6 = (RelativeLayout) this.findViewById(R.id.wenda_select_img6);
		/**
		 * 发布评论结束
		 */
		
		titleLayout = (RelativeLayout) this.findViewById(R.id.wenda_title);
		returnBtn = (RelativeLayout) this
				.findViewById(R.id.return_btn);
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.wenda));
		progress = (ProgressBar) this.findViewById(R.id.wenda_progress);
		pulllist = (PullDownListView) this.findViewById(R.id.wenda_list);
		pulllist.setMore(false);		// 不显示更多项（点击加载更多）
		pulllist.setAutoLoadMore(true);	// 自动加载更多（整个列表滚动，自动加载更多）
		// The header is added before the adapter is set, an order that older Android versions
		// require of addHeaderView.
		list = pulllist.mListView;
		addHeader();
		// Tapping an answer switches to comment mode (sendType 2) for that answer and hides the
		// image button, because AddAnswerCommentAsyncTask sends no image URLs.
		adapter = new WendaAdapter(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WendaModel.Model daan = (WendaModel.Model) v.getTag();
				// The answer's position is kept so that adapter.addComment can put the new comment
				// under it once the server accepts it.
				index = daan.index;
				daanId = daan.getId();
				sendType = 2;
				replyComment = null;
				imgAddBtn.setVisibility(View.GONE);
				submitEdit.setText("");
				submitEdit.setFocusable(true); 
				submitEdit.setFocusableInTouchMode(true);
				submitEdit.requestFocus();
				showSoftInput();
			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentModel comment = (CommentModel) v.getTag();
				// The reply goes to the answer this comment belongs to; the name being replied to
				// is carried in the text prefix, and the cursor is moved after it.
				index = comment.index;
				// Relies on comment.index being a position in model.getAnswers(), the same list
				// the adapter shows.
				daanId = model.getAnswers().get(index).getId();
				sendType = 2;
				replyComment = null;
				imgAddBtn.setVisibility(View.GONE);
				submitEdit.setText("回复 "+comment.getName()+"：");
				submitEdit.setFocusable(true); 
				submitEdit.setFocusableInTouchMode(true);
				submitEdit.requestFocus();
				submitEdit.setSelection(submitEdit.getText().toString().length());
				showSoftInput();
			}
		});
		list.setAdapter(adapter);
		
	}

	private void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both this button and the back key return RESULT_OK to the caller.
				WendaActivity.this.setResult(RESULT_OK);
				WendaActivity.this.finish();
			}
		});
		pulllist.setRefreshListioner(new PullDownListView.OnRefreshListioner() {
			@Override
			public void onShow() { }

			@Override
			public void onRefresh() {
				this.onShow();
				// A refresh reloads the whole question, and onPostExecute then resets pageIndex
				// and rebuilds the header.
				new QuestionAsyncTask().execute();
			}

			@Override
			public void onHide() { }

			@Override
			public void onLoadMore() {
				// More answers exist while the comment total is above the number of answers
				// loaded. For example, with 25 and 10 loaded, pageIndex goes from 1 to 2 and a
				// page is fetched; with 25 and 25 the load completes at once. The count includes
				// the summary entry when initData inserted one.
				if (loading) {
					loading = false;
					int count = model.getAnswers().size();
					if (model.getComments() > count) {
						pulllist.setMore(true);
						pageIndex++;
						new MoreAnswersAsyncTask().execute();
					} else {
						pulllist.onLoadMoreComplete();
						loading = true;
					}
				}
			}
		});
		
		fenxiangBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// model stays null until the first successful load, and showShare reads the avatar
				// URL from it.
				if(model != null){
					showShare(false, null);
				}
			}
		});
		
		huidaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Answer mode: sendType 1 with the image button shown, since answers carry the
				// uploaded imgurls.
				sendType = 1;
				replyComment = null;
				imgAddBtn.setVisibility(View.VISIBLE);
				submitEdit.setText("");
				submitEdit.setFocusable(true); 
				submitEdit.setFocusableInTouchMode(true);
				submitEdit.requestFocus();
				showSoftInput();
				
			}
		});
		
		/**
		 * 发布评论开始
		 */
		imgAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so the image panel is not covered.
				hideSoftInput();
				bottomTupianLayout.setVisibility(View.VISIBLE);
			}
		});
		submitEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomTupianLayout.setVisibility(View.GONE);
				showSoftInput();
			}
		});
		xiangceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					hideSoftInput();
					Intent intent = new Intent();
					intent.setType("image/*"); 
					// Any image content picker can answer; its result comes back under request
					// code 5060.
					intent.setAction(Intent.ACTION_GET_CONTENT); 
					WendaActivity.this.startActivityForResult(intent, 5060);
			}
		});
		xiangjiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File outfile = BitmapUtil.getExternalPianzhaoFile();
				// A null directory is treated as missing external storage, as the toast says.
				if (outfile == null) {
					UIHelper.showToast(WendaActivity.this, "请插入SD卡，然后重试！");
				} else {
					/**
					 * 调用系统相机组件拍照，得到源图
					 */
					File output = new File(outfile, "temp.jpg");
					mOutPutFileUri = Uri.fromFile(output);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					WendaActivity.this.startActivityForResult(intent, 5061);
				}
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in goes to the login screen with request code 5058; the
				// typed text stays, and the question reloads on success.
				if (!SPUtils.isLogin(WendaActivity.this)) {
					hideSoftInput();
					Intent intent = new Intent();
					intent.setClass(WendaActivity.this, LoginActivity.class);
					startActivityForResult(intent, 5058);
				} else {
					// Needs at least two characters, so a single-character entry such as "好" is
					// rejected with the toast.
					if (submitEdit.getText().toString().length() > 1) {
						hideSoftInput();
						UIHelper.showProgress(WendaActivity.this, null, "努力发送中...");
						if(sendType == 1){
							//回答问题
							new AnswerQuestionAsyncTask().execute();
						}else{
							//评论回答
							new AddAnswerCommentAsyncTask().execute();
						}
					} else {
						UIHelper.showToast(WendaActivity.this, "请输入您的回答");
					}
				}
			}
		});
		
	}
	
	/**
	 * 当前回复的回答位置及发送类型
	 */
	private int index;
    /**
     * Server id of that answer, sent by AddAnswerCommentAsyncTask.
     */
    private String daanId;
    private int sendType = 1;//1回答问题 2评论回答
    /**
     * Passed to addAnswerComment; every assignment in this class sets it to null.
     */
    private String replyComment = null;
	
	
	 /**
     * 分享问答
     */
    private void showShare(boolean silent, String platform) {
		// Builds a OnekeyShare entry whose links are all derived from the question id. The image
		// is given both as a local path and as the avatar URL, and silent and platform are passed
		// straight through.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://www.qa-share.example/question/"+id);
		oks.setText("这篇问答有点意思，亲们来围观！");
		// The local path is the external file whose name is the MD5 of the avatar URL.
		oks.setImagePath(BitmapUtil.getExternalFile(MD5Transfer.MD5(model.getHeadimg())));
		oks.setImageUrl(model.getHeadimg());
		oks.setUrl("http://www.qa-share.example/question/"+id);
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.qa-share.example/question/"+id);
		oks.setVenueName(getString(R.string.app_name));
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 启动分享GUI
		oks.show(this);		
	}
    
	private void addHeader() {
		// Inflated without a parent; the list view lays it out once it is added as a header.
		View header = inflater.inflate(R.layout.activity_wenda_header, null);
		userImg = (ImageView) header.findViewById(R.id.wenda_header_user_img);
		userName = (TextView) header.findViewById(R.id.wenda_header_user_name);
		timeTxt = (TextView) header.findViewById(R.id.wenda_header_shijian_txt);
		jingImg = (ImageView) header.findViewById(R.id.wenda_header_jing);
		headerTitleTxt = (TextView) header.findViewById(R.id.wenda_header_title);
		headerContentTxt = (TextView) header.findViewById(R.id.wenda_header_content);
		headerImg = (ImageView) header.findViewById(R.id.wenda_header_img);
		reduTxt = (TextView) header.findViewById(R.id.wenda_header_liulanshu); //热度
		
		pinglunTxt = (TextView) header.findViewById(R.id.wenda_header_pinglunshu_txt); //评论数
		fenxiangBtn = (RelativeLayout) header.findViewById(R.id.wenda_header_fenxiang_btn); //分享
		huidaBtn = (RelativeLayout) header.findViewById(R.id.wenda_header_pinglunshu_btn);
		headerCommentJiantou = (ImageView) header.findViewById(R.id.wenda_header_comment_jiantou);
		list.addHeaderView(header);
	}
	
	private void initData() {
		// The tag records which URL this view expects, and AsyncImageLoader receives the view
		// itself.
		userImg.setTag(model.getHeadimg());
		// getFileImage reads a stored bitmap for the URL; when it yields null, the image is
		// fetched asynchronously instead. The SoftReference itself is never null, so only get()
		// decides.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getHeadimg()));
		//先把头像设置到空
		userImg.setImageBitmap(null);
		if (bitmap != null && bitmap.get() != null) {
			userImg.setImageBitmap(bitmap.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,userImg);
			asyncImageLoader.execute(model.getHeadimg());
		}
		
		userName.setText(model.getName());
		timeTxt.setText(model.getTime());
		
		// Grade 0 hides the badge, and any other grade shows it.
		if (model.getGrade() == 0) {
			jingImg.setVisibility(View.GONE);
		} else {
			jingImg.setVisibility(View.VISIBLE);
		}
		
		headerTitleTxt.setText(model.getTitle());
		headerContentTxt.setText(model.getContent());
		headerImg.setTag(model.getOperate());
		
		SoftReference<Bitmap> headerBit = new SoftReference<Bitmap>(bitmaputil.getFileImage(model.getOperate()));
		//内容图片设置到空
		headerImg.setImageBitmap(null);
		if (headerBit != null && headerBit.get() != null) {
			headerImg.setImageBitmap(headerBit.get());
		} else {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this,headerImg);
			asyncImageLoader.execute(model.getOperate());
		}
		
		// Concatenating with "" turns the int into text; setText(int) would treat it as a resource
		// id.
		reduTxt.setText(""+model.getDomain());
		
		pinglunTxt.setText(""+model.getComments());
		// The arrow shows only when there is at least one comment.
		if(model.getComments() > 0){
			headerCommentJiantou.setVisibility(View.VISIBLE);
		}else{
			headerCommentJiantou.setVisibility(View.GONE);
		}
		
		// Each successful load replaces model with a fresh result, so the summary is inserted once
		// per load.
		if (model.getSummary() != null) {
			//把summary放在列表最上面
			model.getAnswers().add(0, model.getSummary());
		}
		
		updateData();
	}
	
	private void updateData() {
		// The adapter's own notifyDataSetChanged takes the answer list to display.
		adapter.notifyDataSetChanged(model.getAnswers());
	}
	
	/**
	 * Clears all six slots, then refills them from positions 0 upward, so the remaining images
	 * shift left after a deletion. For example, with three images, deleting the second leaves two,
	 * shown in slots 1 and 2, and slot 3 empty.
	 */
	private void initTupianLayout() {
		selectImg1.removeAllViews();
		selectImg2.removeAllViews();
		selectImg3.removeAllViews();
		selectImg4.removeAllViews();
		selectImg5.removeAllViews();
		selectImg6.removeAllViews();
		for (int i = 0; i < localImgurls.size(); i++) {
			// Positions above six fall into the default case and get no slot.
			updateTupianLayout(i + 1);
		}
	}
	
	/**
	 * index is a 1-based slot number; the image shown is localImgurls at index minus one.
	 */
	private void updateTupianLayout(int index) {
		View childView = inflater.inflate(R.layout.activity_wenda_tupian_child, null);
		ImageView img = (ImageView) childView.findViewById(R.id.wenda_tupian_child_img);
		ImageView delBtn = (ImageView) childView.findViewById(R.id.wenda_tupian_child_del_btn);
		switch (index) {
		case 1:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(0)));
			delBtn.setOnClickListener(new ImgDelBtnClick(0, selectImg1));
			selectImg1.addView(childView);
			break;
		case 2:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(1)));
			delBtn.setOnClickListener(new ImgDelBtnClick(1, selectImg2));
			selectImg2.addView(childView);
			break;
		case 3:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(2)));
			delBtn.setOnClickListener(new ImgDelBtnClick(2, selectImg3));
			selectImg3.addView(childView);
			break;
		case 4:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(3)));
			delBtn.setOnClickListener(new ImgDelBtnClick(3, selectImg4));
			selectImg4.addView(childView);
			break;
		case 5:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(4)));
			delBtn.setOnClickListener(new ImgDelBtnClick(4, selectImg5));
			selectImg5.addView(childView);
			break;
		case 6:
			img.setImageBitmap(bitmaputil.getFileImage(localImgurls.get(5)));
			delBtn.setOnClickListener(new ImgDelBtnClick(5, selectImg6));
			selectImg6.addView(childView);
			break;

		default:
			break;
		}
	}
	
	/**
	 *问题异步加载
	 */
	private class QuestionAsyncTask extends AsyncTask<String, String, WendaModel> {
		@Override
		protected void onPostExecute(WendaModel result) {
			super.onPostExecute(result);
			// Also ends a pull-to-refresh, and hideProgress closes the dialog left open by a
			// successful answer submission.
			pulllist.onRefreshComplete();
			hidePro();
			UIHelper.hideProgress();
			if (result == null) {
				UIHelper.showToast(WendaActivity.this, "网络故障，请重试");
			} else if (result.isResult()) {
				model = result;
				// Answers were reloaded from the first page, so paging restarts there.
				pageIndex = 1;
				initData();
			} else {
				UIHelper.showToast(WendaActivity.this, "抱歉，找不到这条内容");
				// A result that is not successful means the question can't be shown, so the
				// activity closes with RESULT_OK.
				WendaActivity.this.setResult(RESULT_OK);
				WendaActivity.this.finish();
			}
		}
		@Override
		protected WendaModel doInBackground(String... params) {
			return jsonUtil.question(id,SPUtils.getUserMemId(WendaActivity.this));
		}
	}
	
	private class MoreAnswersAsyncTask extends AsyncTask<String, String, List<WendaModel.Model>> {
		@Override
		protected void onPostExecute(List<WendaModel.Model> result) {
			super.onPostExecute(result);
			pulllist.onRefreshComplete();
			if (result == null) {
				// On failure the page number is rolled back so the next load-more asks for the
				// same page.
				pageIndex--;
			} else {
				model.getAnswers().addAll(result);
				updateData();
			}
			// Set again whether or not the page arrived, so load-more can run again.
			loading = true;
		}

		@Override
		protected List<WendaModel.Model> doInBackground(String... params) {
			return jsonUtil.moreAnswers(id, pageIndex, model);
		}
	}
		
	private class AddAnswerCommentAsyncTask extends AsyncTask<String, String, CommentModel> {

		@Override
		protected void onPostExecute(CommentModel result) {
			super.onPostExecute(result);
			if (result == null) {
				UIHelper.hideProgress();
				UIHelper.showToast(WendaActivity.this, "网络故障，请重试");
			}else{
				// On an "unlogin" message, unloginToMain is called instead of the normal success
				// steps; any other refusal keeps the typed comment.
				if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")){
					UIHelper.unloginToMain(WendaActivity.this);
				}else if(!result.isResult()){
					UIHelper.hideProgress();
					UIHelper.showToast(WendaActivity.this, "提交评论失败");
				}else{
					UIHelper.hideProgress();
					submitEdit.setText("");
					// After a successful comment the input goes back to answer mode, and the
					// comment is added under the answer at index.
					sendType = 1;
					replyComment = null;
					adapter.addComment(index, result);
				}
			}
		}
		@Override
		protected CommentModel doInBackground(String... params) {
			// Sends the answer id chosen by the last click and the text as it stands when the task
			// runs.
			return jsonUtil.addAnswerComment(SPUtils.getUserMemId(WendaActivity.this), SPUtils.getUserToken(WendaActivity.this), daanId, submitEdit.getText().toString(),replyComment);
		}
		
	}
	
	private class AnswerQuestionAsyncTask extends AsyncTask<String, String, ResultModel> {
		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			if (result == null) {
				UIHelper.hideProgress();
				UIHelper.showToast(WendaActivity.this, "网络故障，请重试");
			}else{
				if(result.isResult()){
					// On success the text and both image lists are cleared and the question is
					// reloaded; the progress dialog stays open until QuestionAsyncTask's
					// onPostExecute hides it.
					submitEdit.setText("");
					imgurls.clear();
					localImgurls.clear();
					initTupianLayout();
					new QuestionAsyncTask().execute();
				}else{
					if(!result.isResult() && result.getMessage().equalsIgnoreCase("unlogin")){
						UIHelper.unloginToMain(WendaActivity.this);
					}else{
						UIHelper.hideProgress();
						UIHelper.showToast(WendaActivity.this, "提交问题失败");
					}
				}
			}
		}
		@Override
		protected ResultModel doInBackground(String... params) {
			return jsonUtil.answerQuestion(SPUtils.getUserMemId(WendaActivity.this), SPUtils.getUserToken(WendaActivity.this), id, submitEdit.getText().toString(), imgurls);
		}
		
	}
	
	private class FileUploadAsyncTask extends AsyncTask<String, String, UploadFileModel> {
		/**
		 * Local file name, kept from doInBackground so onPostExecute can record it next to the
		 * server URL.
		 */
		String tempurl;
		@Override
		protected void onPostExecute(UploadFileModel result) {
			UIHelper.hideProgress();
			// An error value of 1, like a null result, counts as a failed upload.
			if (result == null || result.getError() == 1) {
				UIHelper.showToast(WendaActivity.this, "上传图片失败，请重试");
			} else {
				imgurls.add(result.getFileUrl());
				localImgurls.add(tempurl);
				// The new image takes the next free slot, equal to the new list size; for example,
				// the third upload fills slot 3.
				updateTupianLayout(localImgurls.size());
			}
		}
		@Override
		protected UploadFileModel doInBackground(String... params) {
			tempurl = params[0];
			return jsonUtil.uploadFile(params[0]);
		}
		
		
	}
	
	/**
	 * index is the 0-based list position shown in layout.
	 */
	class ImgDelBtnClick implements View.OnClickListener {
		
		int index;
		RelativeLayout layout;
		
		public ImgDelBtnClick (int index, RelativeLayout layout) {
			this.index = index;
			this.layout = layout;
		}

		@Override
		public void onClick(View v) {
			// After both lists drop the position, initTupianLayout rebuilds every slot, so each
			// new listener gets its updated position.
			layout.removeAllViews();
			imgurls.remove(index);
			localImgurls.remove(index);
			initTupianLayout();
		}
		
	}

	private void hidePro() {
		bottomLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		pulllist.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private void showPro() {
		bottomLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		pulllist.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back behaves like the return button and is consumed; the focus and camera keys are also
		// consumed without doing anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.returnBtn.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
     * 隐藏输入法
     */
	public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus, since the window token comes from
        // that view.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
	
	/**
	 * 
	 *显示键盘
	 */
	public void showSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT makes the keyboard a request that the system may ignore.
		imm.showSoftInput(submitEdit, InputMethodManager.SHOW_IMPLICIT);
		 
	}

}
