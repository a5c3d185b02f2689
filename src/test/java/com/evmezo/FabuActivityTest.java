/*
 * Drives FabuActivity, which posts a question, against an ApiServer with the member logged in
 * before each test. The activity opens the category dialog by itself on start. choose() waits for
 * a dialog with the given title and a filled list, then clicks an item or dismisses the dialog, so
 * two choices in a row pick a top-level category and then a sub-category. A picked photo is
 * uploaded right away, before the text is submitted, and every post is checked on the server
 * through JsonUtil.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.evmezo.model.meirenbang.IndexModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 发布问题：选分类、标题、内容和先上传的图片 */
@RunWith(RobolectricTestRunner.class)
public class FabuActivityTest {

	private ApiServer server;
	private FabuActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(FabuActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 等到出现标题为 title 的选择框，点其中第 which 项（-1：关掉它） */
	private void choose(final String title, int which) throws Exception {
		// Matching the title is not enough: the list fills only after the categories load, and
		// clicking into an empty list would fail.
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getTitle().toString().equals(title)
					&& d.getListView().getCount() > 0;
		});
		if (which < 0) {
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		} else {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		}
	}

	/**
	 * Takes a string resource id and compares the dialog title with that resource's text.
	 */
	private void waitDialog(final int title) throws Exception {
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d.isShowing() && shadowOf(d).getTitle().toString().equals(activity.getString(title));
		});
	}

	@Test
	public void postsAQuestionWithItsTopicsAndTheUploadedImage() throws Exception {
		// 打开即取分类：护肤 → 美白淡斑
		choose("选择分类", 0);
		// The second dialog has the same title and lists the sub-categories of the first choice.
		choose("选择分类", 1);
		assertEquals("护肤 - 美白淡斑", ((TextView) activity.findViewById(R.id.fabu_leixing_btn_txt)).getText().toString());

		// 从相册选一张图：先上传
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A real 8x8 PNG is written so the returned URI points to a file the activity can read and
		// upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		activity.findViewById(R.id.fabu_img_select_btn).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// The upload shows a progress dialog, so its closing means the image has been sent.
		TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		((EditText) activity.findViewById(R.id.fabu_title_edit)).setText("美白产品会反黑吗？");
		((EditText) activity.findViewById(R.id.fabu_content_edit)).setText("用了两周");
		activity.findViewById(R.id.fabu_submit_btn).performClick();
		waitDialog(R.string.fabuchenggong);

		// Reads the question index back from the server; the new question is expected first.
		IndexModel index = new JsonUtil(activity).getIndex(12, -1, "");
		IndexModel.Model posted = index.getItems().get(0);
		assertEquals("美白产品会反黑吗？", posted.getTitle());
		assertEquals("question", posted.getDomain());
		// 问答页把问题的图片放在 operate 里
		assertEquals(true, new JsonUtil(activity).question(posted.getId(), -1).getOperate().startsWith("http://"));
	}

	@Test
	public void aNewTopLevelChoiceDropsTheSubCategoryPickedBefore() throws Exception {
		choose("选择分类", 0);
		choose("选择分类", 1);
		// 再选美发，在它的小分类里返回，关掉大分类：只剩美发
		activity.findViewById(R.id.fabu_leixing_btn).performClick();
		choose("选择分类", 2);
		// A single row means the sub-category list of the third top-level choice is showing; its
		// negative button returns to the top-level list.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Closing the top-level dialog keeps only the top-level choice just made and drops the
		// sub-category picked earlier.
		choose("选择分类", -1);
		assertEquals("美发", ((TextView) activity.findViewById(R.id.fabu_leixing_btn_txt)).getText().toString());
		((EditText) activity.findViewById(R.id.fabu_title_edit)).setText("发膜要敷多久？");
		activity.findViewById(R.id.fabu_submit_btn).performClick();
		waitDialog(R.string.fabuchenggong);
		// Reading the post back from the server shows that it went through with only the top-level
		// category.
		assertEquals("发膜要敷多久？", new JsonUtil(activity).getIndex(3, -1, "").getItems().get(0).getTitle());
	}

	@Test
	public void aCategoryAndATitleAreRequired() throws Exception {
		// Dismissing the opening dialog leaves no category, so submit stops at the category check
		// first.
		choose("选择分类", -1);
		activity.findViewById(R.id.fabu_submit_btn).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.fabu_leixing_btn).performClick();
		choose("选择分类", 2);
		// A category is now set but the title is still empty, so the title check is the one that
		// fails next.
		choose("选择分类", 0);
		activity.findViewById(R.id.fabu_submit_btn).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
	}
}
