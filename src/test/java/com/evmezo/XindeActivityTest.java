/*
 * Tests the post screen, opened with an xindeId extra, which lists comments as child views of a
 * LinearLayout and sends comments, replies and likes to the local API server. open builds the
 * screen, and waitComments waits for the asynchronous comment load to reach a given count. The
 * tests check results both on screen and directly through JsonUtil. The stored login decides
 * whether an action goes to the server or opens the login screen.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmezo.model.UserModel;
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

/** 心得：评论、回复评论、点赞、更多评论、分享 */
@RunWith(RobolectricTestRunner.class)
public class XindeActivityTest {

	private ApiServer server;
	private XindeActivity activity;
	/**
	 * Comments are counted as this layout's children, one view per loaded comment.
	 */
	private LinearLayout comments;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open(String id) {
		activity = Robolectric.buildActivity(XindeActivity.class, new Intent().putExtra("xindeId", id)).setup().get();
		comments = (LinearLayout) activity.findViewById(R.id.xinde_comment_layout);
	}

	private void waitComments(final int n) throws Exception {
		TestSupport.waitFor(() -> comments.getChildCount() == n);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void commentingReplyingVotingAndSharingGoThroughTheServer() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		open("101");
		waitComments(2);
		assertEquals("我的夏日防晒清单", text(R.id.xinde_title_txt));
		assertEquals("2", text(R.id.xinde_pinglunshu_txt));

		// 回复第二条评论（护肤小白的），发出后重新加载
		comments.getChildAt(1).performClick();
		EditText edit = (EditText) activity.findViewById(R.id.xinde_submit_edit);
		assertEquals("回复 护肤小白：", edit.getText().toString());
		edit.append("用喷雾就方便了");
		activity.findViewById(R.id.xinde_submit_btn).performClick();
		waitComments(3);
		assertEquals("3", text(R.id.xinde_pinglunshu_txt));
		// The reply is the third comment on page 1, at index 2, with the prefix kept in its
		// content.
		assertEquals("回复 护肤小白：用喷雾就方便了", new JsonUtil(activity).getPostComments("101", 1).get(2).getContent());

		activity.findViewById(R.id.xinde_xihuan_btn).performClick();
		// The shown like count reaches 13 only after the server accepts the like.
		TestSupport.waitFor(() -> text(R.id.xinde_xihuan_txt).equals("13"));
		assertEquals(1, new JsonUtil(activity).post("101", user.getMemberID()).getDeputyName());

		activity.findViewById(R.id.xinde_fenxiang_btn).performClick();
		// Share shows a dialog instead of starting another screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void moreCommentsLoadPageByPageFromPageTwoAfterAReload() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		// With 11 comments and a first page of 10, "more" can add exactly one.
		for (int i = 0; i < 11; i++) {
			new JsonUtil(RuntimeEnvironment.getApplication()).addPostComment(user.getMemberID(), user.getToken(), "103", "评论" + i, null);
		}
		open("103");
		waitComments(10);
		activity.findViewById(R.id.xinde_comment_btn).performClick();
		waitComments(11);
		// 发出评论后第一页重新载入，再点更多时接着载入第二页
		((EditText) activity.findViewById(R.id.xinde_submit_edit)).setText("我也来说两句");
		activity.findViewById(R.id.xinde_submit_btn).performClick();
		// Sending a comment reloads only page 1, back to 10; with 12 comments now, the next "more"
		// must fetch page 2 and reach 12.
		waitComments(10);
		activity.findViewById(R.id.xinde_comment_btn).performClick();
		waitComments(12);
	}

	@Test
	public void signedOutCommentingOrVotingAsksForTheLoginAndAShortOrBlankCommentIsRefused() throws Exception {
		open("105");
		waitComments(1);
		// Signed out, the like button opens the login screen instead of calling the server.
		activity.findViewById(R.id.xinde_xihuan_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.xinde_submit_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Storing the login while the screen is open is enough, because the next submit reads it
		// at that point.
		WodeTestHelper.xiaomei(activity);
		// An empty box is refused on the device with a toast, before any request.
		activity.findViewById(R.id.xinde_submit_btn).performClick();
		assertEquals("请输入心得", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// 只有空格：服务器拒收，输入的留着
		EditText edit = (EditText) activity.findViewById(R.id.xinde_submit_edit);
		edit.setText("  ");
		// Spaces pass the local check but the server rejects them, and the text is kept for
		// editing.
		activity.findViewById(R.id.xinde_submit_btn).performClick();
		TestSupport.waitFor(() -> "提交评论失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("  ", edit.getText().toString());
	}
}
