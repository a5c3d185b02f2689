/*
 * Exercises DetailActivity and the two pages it opens, WebviewActivity for the full description
 * and DianpingActivity for reviews, against an ApiServer started for each test. The detail test
 * waits for the body rows built from the goods' key/value pairs and checks their order. It then
 * follows each button by building the started activity from the recorded intent. The review test
 * first posts a comment through JsonUtil, so the list holds exactly one entry.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.evmezo.model.UserModel;
import com.evmezo.model.meirenbang.CommentModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.view.PullDownListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 商品详情，和它打开的详细描述网页（WebviewActivity）与口碑点评（DianpingActivity） */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	private ApiServer server;
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheDetailOrderedByKeyAndOpensTheFullTextAndReviews() throws Exception {
		Intent intent = new Intent(c, DetailActivity.class).putExtra("goodsID", "3");
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		final ViewGroup body = (ViewGroup) a.findViewById(R.id.detail_bodyLayout);
		// Body rows are added only after the server answers, so the child count is polled.
		TestSupport.waitFor(() -> body.getChildCount() > 0);
		assertEquals("清透防晒乳 SPF50", ShiyongFragmentTest.text(a.getWindow().getDecorView(), R.id.detail_child_bottom_txt));
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < body.getChildCount(); i++) {
			// Each body row holds its key in R.id.detail, so collecting them in child order gives
			// the order the page chose.
			keys.add(ShiyongFragmentTest.text(body.getChildAt(i), R.id.detail));
		}
		// 首字不在'品,分,功,适,保,规,产,参'里的在前，其余按这个次序
		assertEquals(Arrays.asList("防晒指数：", "价值：", "剩余数量：", "截止日期：", "品牌：", "规格："), keys);

		a.findViewById(R.id.detail_xiangxi_btn).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		// Building WebviewActivity from the recorded intent checks that the title and address
		// DetailActivity passes actually reach it.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		assertEquals("产品详细描述", ShiyongFragmentTest.text(web.getWindow().getDecorView(), R.id.webview_title_txt));
		// The goods id is appended as a query parameter to the description page address.
		assertEquals("http://www.app.example/apptry/1.1/prod_info?goodsID=3",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		a.findViewById(R.id.detail_dianping_btn).performClick();
		// The id is passed under the key goodsId, the same key DianpingActivity is opened with in
		// the next test.
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("goodsId"));
	}

	@Test
	public void theReviewsAreThoseMembersLeftOnTheGoods() throws Exception {
		UserModel user = WodeTestHelper.xiaomei(c);
		// The comment is left on order 1002, and the page below expects to find it under goods 2.
		new JsonUtil(c).commentGoods("1002", user.getMemberID(), user.getToken(), "面膜很服帖");
		Intent intent = new Intent(c, DianpingActivity.class).putExtra("goodsId", "2");
		DianpingActivity a = Robolectric.buildActivity(DianpingActivity.class, intent).setup().get();
		// mListView is the ListView inside PullDownListView that holds the rows.
		final ListView list = ((PullDownListView) a.findViewById(R.id.dianping_list)).mListView;
		TestSupport.waitFor(() -> WodeTestHelper.rows(list) == 1);
		CommentModel comment = (CommentModel) WodeTestHelper.row(list, 0);
		assertEquals("面膜很服帖", comment.getContent());
		assertEquals("小美", comment.getName());
		// The empty-list placeholder stays hidden once one review exists.
		assertEquals(View.GONE, a.findViewById(R.id.dianping_no_body).getVisibility());
	}

	@Test
	public void aPageWithoutAddressCloses() throws Exception {
		// Started with no extras, so there is no address to load and the page shuts itself.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		assertTrue(web.isFinishing());
		assertEquals("加载内容失败", ShadowToast.getTextOfLatestToast());
	}
}
