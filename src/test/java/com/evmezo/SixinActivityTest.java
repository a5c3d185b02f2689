/*
 * Tests SixinActivity, a message thread opened with a threadId extra, against an ApiServer
 * restarted for every test. The first test loads thread 2 as the member logged in by
 * WodeTestHelper.xiaomei and sends a reply. It then logs in as the other member and reads the
 * reply back through JsonUtil.messageList. The second test fills the thread to two pages and
 * checks that sending resets the list to its first page.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.list;
import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evmezo.model.UserModel;
import com.evmezo.model.wode.SixinModel;
import com.evmezo.model.wode.XiaoxiModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SixinActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheThreadAndSendsAReplyToTheOtherMember() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WodeTestHelper.xiaomei(context);
		Intent intent = new Intent(context, SixinActivity.class).putExtra("threadId", 2);
		SixinActivity activity = Robolectric.buildActivity(SixinActivity.class, intent).setup().get();
		final ListView list = list(activity, R.id.sixin_list);
		TestSupport.waitFor(() -> rows(list) == 2);
		// The two seeded messages differ in type, 1 on the first row and 0 on the second.
		assertEquals(1, ((SixinModel.Model) row(list, 0)).getType());
		assertEquals(0, ((SixinModel.Model) row(list, 1)).getType());

		// 空内容不发送
		activity.findViewById(R.id.sixin_submit_btn).performClick();
		// The empty send is refused at once with a toast, so no wait is needed before the check.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		EditText edit = (EditText) activity.findViewById(R.id.sixin_edit);
		edit.setText("周末一起去试用店吗？");
		activity.findViewById(R.id.sixin_submit_btn).performClick();
		// Three rows and an emptied edit box show the reply was appended and the input cleared.
		TestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("周末一起去试用店吗？", ((SixinModel.Model) row(list, 2)).getContent());
		assertEquals("", edit.getText().toString());

		// 对方(美妆达人)的消息列表里，这个会话的最新一条就是它
		WodeTestHelper.login(context, "daren@trialshop.example", "daren888");
		// Read through JsonUtil directly, with the member id and token that the second login has
		// just stored in SPUtils.
		XiaoxiModel theirs = new JsonUtil(context).messageList(1, SPUtils.getUserMemId(context), SPUtils.getUserToken(context));
		assertEquals("周末一起去试用店吗？", theirs.getItems().get(0).getContent());
	}

	@Test
	public void aReplySentAfterLoadingMoreReloadsFromTheFirstPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserModel me = WodeTestHelper.xiaomei(context);
		// 会话共 21 条，两页
		for (int i = 0; i < 19; i++) {
			// Nineteen messages sent here plus the two seeded ones make 21, one more than a first
			// page of 20, so page two holds a single row.
			new JsonUtil(context).sendMessage("第" + i + "条", "3", me.getMemberID(), me.getToken());
		}
		// With Runnable::run as the executor, AsyncTasks run in the calling thread, so one idle of
		// the main looper finishes each load and waitFor is not needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(context, SixinActivity.class).putExtra("threadId", 2);
		SixinActivity activity = Robolectric.buildActivity(SixinActivity.class, intent).setup().get();
		PullDownListView pull = (PullDownListView) activity.findViewById(R.id.sixin_list);
		TestSupport.scrollToEnd(pull);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, rows(pull.mListView));

		((EditText) activity.findViewById(R.id.sixin_edit)).setText("好的");
		activity.findViewById(R.id.sixin_submit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Twenty rows with the first message back on top show that sending dropped the second page
		// and reloaded page one, instead of appending to the 21.
		assertEquals(20, rows(pull.mListView));
		assertEquals("你的混合皮问题我回答啦", ((SixinModel.Model) row(pull.mListView, 0)).getContent());
	}
}
