/*
 * Tests the question screen, opened with a wentiId extra, against an ApiServer. JsonUtil seeds
 * answers and comments before the screen opens and reads the server's state afterwards. open
 * builds the activity and keeps the wrapped answers adapter once it holds the expected count. row,
 * send and waitRows all use that field and activity, so open must come first in every test.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.UserModel;
import com.evmezo.model.meirenbang.WendaModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** 问答：回答、评论回答、点赞、更多回答、分享 */
@RunWith(RobolectricTestRunner.class)
public class WendaActivityTest {

	private ApiServer server;
	private WendaActivity activity;
	/**
	 * Reassigned on every pass of the wait in open, so it holds the adapter that actually reached
	 * the expected count.
	 */
	private ListAdapter answers;
	private JsonUtil json;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		json = new JsonUtil(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open(String id, final int rows) throws Exception {
		activity = Robolectric.buildActivity(WendaActivity.class, new Intent().putExtra("wentiId", id)).setup().get();
		final ListView list = ((PullDownListView) activity.findViewById(R.id.wenda_list)).mListView;
		TestSupport.waitFor(() -> {
			answers = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			return answers.getCount() == rows;
		});
	}

	private void waitRows(final int rows) throws Exception {
		TestSupport.waitFor(() -> answers.getCount() == rows);
	}

	/**
	 * Builds a fresh view for answer i with no convertView or parent, so each call gives a new
	 * view rather than one on screen.
	 */
	private View row(int i) {
		return answers.getView(i, null, null);
	}

	/**
	 * What is sent, an answer or a comment, depends on which comment button was pressed last.
	 */
	private void send(String text) {
		((EditText) activity.findViewById(R.id.wenda_submit_edit)).setText(text);
		activity.findViewById(R.id.wenda_submit_btn).performClick();
	}

	@Test
	public void answeringCommentingVotingAndSharingGoThroughTheServer() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		// 问题 102：精粹答案 201 在最上，其后是回答 202
		open("102", 2);
		assertEquals("混合皮用什么保湿精华？", ((TextView) activity.findViewById(R.id.wenda_header_title)).getText().toString());
		// The header's comment button targets the question, so the text becomes a third answer at
		// index 2.
		activity.findViewById(R.id.wenda_header_pinglunshu_btn).performClick();
		send("试试分区护理");
		waitRows(3);
		assertEquals("试试分区护理", ((WendaModel.Model) answers.getItem(2)).getContent());

		// A row's comment button targets that answer: the comment appears under answer 202 at
		// index 1 and is read back with moreAnswerComments page 1.
		row(1).findViewById(R.id.wenda_child_pinglunshu_btn).performClick();
		send("同意楼上");
		TestSupport.waitFor(() -> ((WendaModel.Model) answers.getItem(1)).getItems().size() == 1);
		assertEquals("同意楼上", json.moreAnswerComments("202", 1).get(0).getContent());

		// After the like, answer 1's getDeputyName is 1 and its label reads 已赞; the server counts
		// 2 votes for the first answer of question 102.
		row(1).findViewById(R.id.wenda_child_xihuan_btn).performClick();
		TestSupport.waitFor(() -> ((WendaModel.Model) answers.getItem(1)).getDeputyName() == 1);
		assertEquals("已赞", ((TextView) row(1).findViewById(R.id.wenda_child_xihuan_wenzi)).getText().toString());
		assertEquals(2, json.question("102", user.getMemberID()).getAnswers().get(0).getVotes());

		activity.findViewById(R.id.wenda_header_fenxiang_btn).performClick();
		assertEquals(true, ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void replyingToACommentGoesToThatCommentsAnswer() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		// Seeds a second answer on question 106 and one comment on answer 203, the answer at index
		// 0, so the screen opens with two answers.
		json.answerQuestion(user.getMemberID(), user.getToken(), "106", "先做皮试", null);
		json.addAnswerComment(user.getMemberID(), user.getToken(), "203", "要修护多久？", null);
		open("106", 2);
		// 先点了第二个回答的“评论”，再点第一个回答下的评论来回复
		row(1).findViewById(R.id.wenda_child_pinglunshu_btn).performClick();
		((android.view.ViewGroup) row(0).findViewById(R.id.wenda_child_comment_layout)).getChildAt(0).performClick();
		// The edit text is read back and extended, so whatever the comment click put there stays
		// at the front of the sent text.
		send(((EditText) activity.findViewById(R.id.wenda_submit_edit)).getText() + "一个月左右");
		TestSupport.waitFor(() -> ((WendaModel.Model) answers.getItem(0)).getItems().size() == 2);
		assertEquals(2, json.moreAnswerComments("203", 1).size());
	}

	@Test
	public void moreCommentsGoToTheirAnswerWhenItsRowWasReusedMeanwhile() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		json.answerQuestion(user.getMemberID(), user.getToken(), "106", "先做皮试", null);
		for (int i = 0; i < 6; i++) {
			json.addAnswerComment(user.getMemberID(), user.getToken(), "203", "评论" + i, null);
		}
		open("106", 2);
		// One view is kept: it asks for more comments on answer 0, then getView(1, reused, null)
		// rebinds it to answer 1 before the reply arrives.
		View reused = row(0);
		reused.findViewById(R.id.wenda_child_comment_btn).performClick();
		// 第六条评论取回前，这一行已拿去显示第二个回答（它没有评论）
		answers.getView(1, reused, null);
		TestSupport.waitFor(() -> ((WendaModel.Model) answers.getItem(0)).getItems().size() == 6);
		// All six comments land on answer 0's model, while the reused view, now bound to answer 1,
		// keeps an empty comment layout.
		assertEquals(0, ((android.view.ViewGroup) reused.findViewById(R.id.wenda_child_comment_layout)).getChildCount());
	}

	@Test
	public void moreAnswersLoadAtTheEndOfTheListFromPageTwoAfterAReload() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(RuntimeEnvironment.getApplication());
		// With pages of 10, the list opens with 10 rows and a scroll brings 11. After sending, it
		// reloads to 10, and the next scroll brings page two's two rows for 12.
		for (int i = 0; i < 11; i++) {
			json.answerQuestion(user.getMemberID(), user.getToken(), "104", "回答" + i, null);
		}
		open("104", 10);
		PullDownListView pull = (PullDownListView) activity.findViewById(R.id.wenda_list);
		TestSupport.scrollToEnd(pull);
		waitRows(11);
		// 发出回答后第一页重新载入，再到底部时接着载入第二页
		send("再补充一句");
		waitRows(10);
		TestSupport.scrollToEnd(pull);
		waitRows(12);
	}

	@Test
	public void shortTextIsRefusedAndSignedOutSendingOrVotingAsksForTheLogin() throws Exception {
		open("102", 2);
		// Signed out, both liking and sending start LoginActivity; after WodeTestHelper.xiaomei,
		// the one-character 好 is refused locally with a toast.
		row(1).findViewById(R.id.wenda_child_xihuan_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		send("好好");
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		WodeTestHelper.xiaomei(activity);
		send("好");
		assertEquals("请输入您的回答", ShadowToast.getTextOfLatestToast());
		// 只有空格的评论：服务器拒收，回答下不多出评论
		row(1).findViewById(R.id.wenda_child_pinglunshu_btn).performClick();
		send("  ");
		// The server's refusal comes back asynchronously, so the wait is on its toast before
		// answer 1's comments are counted.
		TestSupport.waitFor(() -> "提交评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((WendaModel.Model) answers.getItem(1)).getItems().size());
	}
}
