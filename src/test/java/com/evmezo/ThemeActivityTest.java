/*
 * Tests ThemeActivity, opened with a themeID string extra, against an ApiServer with Beijing
 * stored as the city. Theme 1 lists three goods under its header text. Claiming goods 7 leads to
 * DaodianHeduiActivity without a login. After WodeTestHelper.xiaomei, goods 15 leads to
 * FufeiHeduiActivity, which is then built to see it load its price. Without a themeID the activity
 * closes at once with a toast.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
	private ApiServer server;
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		SPUtils.setCity(c, "北京", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ThemeActivity open(String themeID) throws Exception {
		Intent intent = new Intent(c, ThemeActivity.class).putExtra("themeID", themeID);
		return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
	}

	/** 点商品 goodsId 那一行的领取按钮 */
	private static void claim(ListView list, int goodsId) {
		// The search matches claim in ShiyongFragmentTest: data index plus header count gives the
		// adapter position, and a missing id fails with AssertionError.
		for (int i = 0; i < rows(list); i++) {
			if (((GoodsModel.Model) row(list, i)).getGoodsID() == goodsId) {
				list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)
						.findViewById(R.id.shiyong_child_bottom_btn).performClick();
				return;
			}
		}
		throw new AssertionError("no goods " + goodsId);
	}

	@Test
	public void listsTheThemesGoodsUnderItsText() throws Exception {
		ThemeActivity a = open("1");
		final ListView list = ((PullDownListView) a.findViewById(R.id.theme_list)).mListView;
		TestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("夏日防晒专题：防晒与清爽底妆免费试", ShiyongFragmentTest.text(a.getWindow().getDecorView(), R.id.theme_head_content));
		assertEquals(View.GONE, a.findViewById(R.id.theme_status_txt).getVisibility());
	}

	@Test
	public void aGoodsOpensItsCheckScreenWhichLoadsTheOrderDetail() throws Exception {
		ThemeActivity a = open("1");
		final ListView list = ((PullDownListView) a.findViewById(R.id.theme_list)).mListView;
		TestSupport.waitFor(() -> rows(list) == 3);
		claim(list, 7);
		// The intent is read without waiting, so this route starts synchronously on the click;
		// goodsID travels as an int extra.
		Intent daodian = shadowOf(a).getNextStartedActivity();
		assertEquals(DaodianHeduiActivity.class.getName(), daodian.getComponent().getClassName());
		assertEquals(7, daodian.getIntExtra("goodsID", 0));

		WodeTestHelper.xiaomei(c);
		claim(list, 15);
		Intent fufei = shadowOf(a).getNextStartedActivity();
		assertEquals(FufeiHeduiActivity.class.getName(), fufei.getComponent().getClassName());
		// The started intent is replayed into a real FufeiHeduiActivity. A non-empty price field
		// and the screen staying open show it loaded the order detail from the server.
		final FufeiHeduiActivity check = Robolectric.buildActivity(FufeiHeduiActivity.class, fufei).setup().get();
		TestSupport.waitFor(() -> ((TextView) check.findViewById(R.id.hedui_child_bottom_jiage)).length() > 0);
		assertFalse(check.isFinishing());
	}

	@Test
	public void withoutAThemeItCloses() throws Exception {
		// Built with no extras; finishing and the toast are checked right after setup, so both
		// happen while the activity is created.
		ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals("打开主题失败", ShadowToast.getTextOfLatestToast());
	}
}
