/*
 * Drives MainActivity's trial list screen against an ApiServer that is started before each test
 * and stopped after it. The screen's parts are the list inside the PullDownListView with id
 * shiyong_list, the ad ViewPager and the city header. Each test first sets the city, either with
 * SPUtils.setCity or with locate. locate plants a last known GPS location and a Geocoder answer,
 * read through the geocoder field of the app's LocationClient. start then builds the activity and
 * waits until the list holds a given number of rows. Data arrives through AsyncTasks, so every
 * check after an action goes through TestSupport.waitFor, which runs the main looper until the
 * condition holds.
 */
package com.evmezo;

import static com.evmezo.WodeTestHelper.row;
import static com.evmezo.WodeTestHelper.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.evmezo.adapter.ShiyongXiaoAdapter;
import com.evmezo.model.shiyong.ApplyFufeiOrderDetailModel;
import com.evmezo.model.shiyong.ApplyOrderDetail;
import com.evmezo.model.shiyong.GoodsAdModel;
import com.evmezo.model.shiyong.GoodsModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShiyongFragmentTest {
	/**
	 * Replaced, not only stopped, in moreRowsLoadAtTheEndAndASwitchOfViewStartsAtTheFirstPage, so
	 * tearDown always stops whichever instance is current.
	 */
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

	/** 设备最后的位置，和 Geocoder 为它给出的城市（定位替身读这两样） */
	static void locate(double lat, double lon, String city) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Two things are written: the GPS provider's last known location in the shadowed
		// LocationManager, and the single Address the shadowed Geocoder returns from
		// getFromLocation.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		// The address line is the city plus a street, so theNearestListGoesOnInDistanceOrder can
		// wait for shiyong_address_txt to end with that street.
		a.setAddressLine(0, city + "人民路1号");
		// geocoder is a private field of LocationClient, so reflection reaches the instance held
		// by the application's mLocationClient; the cast requires the application to be a
		// BMapApiApp.
		Field f = LocationClient.class.getDeclaredField("geocoder");
		f.setAccessible(true);
		shadowOf((Geocoder) f.get(((BMapApiApp) c).mLocationClient)).setFromLocation(Collections.singletonList(a));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
	 * has no view with that id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * setup runs the activity through create, start and resume. The wait asks for exactly this
	 * many data rows, so the count also shows which city or page loaded: for example 20 for the
	 * first Beijing page and 8 for Shanghai.
	 */
	private MainActivity start(final int rows) throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = list(m);
		TestSupport.waitFor(() -> rows(list) == rows);
		return m;
	}

	static ListView list(MainActivity m) {
		return ((PullDownListView) m.findViewById(R.id.shiyong_list)).mListView;
	}

	/**
	 * Casts the data row at index i to GoodsModel.Model; a row of another type fails the test with
	 * ClassCastException.
	 */
	private static int goodsId(ListView list, int i) {
		return ((GoodsModel.Model) row(list, i)).getGoodsID();
	}

	/** 点一行的领取按钮 */
	private static void claim(ListView list, int goodsId) {
		// Searches by goods id rather than position, so the test does not depend on sort order.
		// The adapter counts header views but row indexes do not, which is why getView gets i plus
		// getHeaderViewsCount. If no row carries the id, the test fails with AssertionError.
		for (int i = 0; i < rows(list); i++) {
			if (goodsId(list, i) == goodsId) {
				list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)
						.findViewById(R.id.shiyong_child_bottom_btn).performClick();
				return;
			}
		}
		throw new AssertionError("no goods " + goodsId);
	}

	@Test
	public void theLocatedCityComesFromTheServerWithItsGoodsAndAds() throws Exception {
		// Shanghai at 31.23, 121.47 must end with city id 2 and the header showing 上海 without 市.
		// The list must hold eight rows with goods 13 first, and the pager one ad page.
		locate(31.23, 121.47, "上海市");
		MainActivity m = start(8);
		assertEquals(2, SPUtils.getCityId(m));
		assertEquals("上海", text(m.getWindow().getDecorView(), R.id.shiyong_city_name));
		assertEquals(13, goodsId(list(m), 0));
		assertEquals(1, ((ViewPager) m.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void anotherCitysAdsReplaceTheShownOnes() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = start(20);
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		// The pager creates page views only during a layout pass, so layout runs both before and
		// after the city switch.
		layout(m);
		m.findViewById(R.id.shiyong_title_left_btn).performClick();
		Intent picker = shadowOf(m).getNextStartedActivityForResult().intent;
		// The city is changed in SPUtils before the result is delivered, so the activity reads
		// Shanghai when it handles RESULT_OK.
		SPUtils.setCity(c, "上海", 2);
		shadowOf(m).receiveResult(picker, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> rows(list(m)) == 8);
		layout(m);
		assertEquals(1, pager.getChildCount());
		// Each page's image carries its GoodsAdModel as a tag; the link 23 marks the Shanghai ad
		// as the only page left.
		assertEquals("23", ((GoodsAdModel) ((ViewGroup) pager.getChildAt(0)).getChildAt(0).getTag()).getLink());
	}

	@Test
	public void aCityWithoutTrialsFallsBackToTheDefaultCity() throws Exception {
		locate(30.66, 104.06, "成都市");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The alert dialog appears before the Beijing fallback is checked, so the wait is on the
		// dialog rather than on a row count.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, SPUtils.getCityId(m));
		assertEquals("北京", text(m.getWindow().getDecorView(), R.id.shiyong_city_name));
		// 北京的第一页
		TestSupport.waitFor(() -> rows(list(m)) == 20);
	}

	@Test
	public void categoryAndSortNarrowAndOrderTheList() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = start(20);
		final ListView list = list(m);
		m.findViewById(R.id.shiyong_child_category).performClick();
		// One choices list serves both the category and the sort button. Position 3 is picked
		// after the category click, then position 4 after the sort button refills it.
		final ListView choices = (ListView) m.findViewById(R.id.shiyong_category_list);
		TestSupport.waitFor(() -> choices.getAdapter().getCount() == 6);
		choices.performItemClick(null, 3, 3); // 香氛
		TestSupport.waitFor(() -> rows(list) == 3);
		m.findViewById(R.id.shiyong_child_sort).performClick();
		choices.performItemClick(null, 4, 4); // 价格最低
		// The row count stays 3 across the sort, so the wait is on the second row becoming 18; the
		// final order is 7, 18, 17.
		TestSupport.waitFor(() -> goodsId(list, 1) == 18);
		assertEquals(3, rows(list));
		assertEquals(7, goodsId(list, 0));
		assertEquals(17, goodsId(list, 2));
	}

	/** 把窗口排成 480×800，列表和广告页才生成各自的行和页 */
	private static void layout(MainActivity m) throws Exception {
		// Measures the decor view at exactly 480 by 800 and lays it out at that size, as a window
		// would on a device.
		View decor = m.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// A condition that is always true makes waitFor idle the main looper exactly once, running
		// work posted during layout.
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void moreRowsLoadAtTheEndAndASwitchOfViewStartsAtTheFirstPage() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = start(20);
		final ListView list = list(m);
		final PullDownListView pull = (PullDownListView) m.findViewById(R.id.shiyong_list);
		// 第2页取不到；服务器回来后再滚到底，取的仍是第2页
		server.stop();
		TestSupport.scrollToEnd(pull);
		// The last adapter position is the footer. Its refbar going GONE shows the failed page-2
		// load has finished.
		final View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.refbar);
		TestSupport.waitFor(() -> more.getVisibility() == View.GONE);
		// The new server replaces the stopped one in the field, so tearDown stops it.
		server = TestSupport.startServer();
		// Scrolling again on every looper pass keeps asking for the next page until it arrives.
		// Exactly 22 rows means page 2 added two rows to the first 20, so page 2 was asked for
		// again after the failure.
		TestSupport.waitFor(() -> {
			TestSupport.scrollToEnd(pull);
			return rows(list) == 22;
		});
		// The right title button switches to the small-image adapter and reloads from page one: 22
		// rows drop back to 20, and the wrapped adapter becomes ShiyongXiaoAdapter.
		m.findViewById(R.id.shiyong_title_right_btn).performClick();
		TestSupport.waitFor(() -> rows(list) == 20);
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ShiyongXiaoAdapter);
		// 换到别的标签再回来：重建的列表仍是小图，带着数据
		TabHost tabs = (TabHost) m.findViewById(android.R.id.tabhost);
		// Leaving for tab 3 and coming back to tab 0 rebuilds the list. list(m) is looked up again
		// rather than reusing list, so the count is read from the rebuilt view.
		tabs.setCurrentTab(3);
		tabs.setCurrentTab(0);
		TestSupport.waitFor(() -> true);
		assertEquals(20, rows(list(m)));
	}

	@Test
	public void theNearestListGoesOnInDistanceOrder() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		locate(39.99, 116.48, "北京市");
		MainActivity m = start(20);
		final ListView list = list(m);
		// A non-default sort is chosen first; the wait ends once goods 1 no longer leads the list.
		m.findViewById(R.id.shiyong_child_sort).performClick();
		((ListView) m.findViewById(R.id.shiyong_category_list)).performItemClick(null, 1, 1); // 最新发布
		TestSupport.waitFor(() -> goodsId(list, 0) != 1);
		m.findViewById(R.id.shiyong_child_sort_juli).performClick();
		// Waiting for the geocoded street shows the location has reached the screen before the
		// next page is asked for.
		TestSupport.waitFor(() -> text(m.getWindow().getDecorView(), R.id.shiyong_address_txt).endsWith("人民路1号"));
		TestSupport.scrollToEnd((PullDownListView) m.findViewById(R.id.shiyong_list));
		TestSupport.waitFor(() -> rows(list) == 22);
		// Twenty-two distinct ids show that page 2 of the distance list continues after page 1 and
		// repeats none of its rows.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 22; i++) {
			ids.add(goodsId(list, i));
		}
		assertEquals(22, ids.size());
	}

	@Test
	public void aLocationFixAfterTheAppClosedReachesNoScreen() throws Exception {
		// 尚未定位：体验页等第一个定位结果时，用户退出了
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity is destroyed before any location has arrived. The later requestLocation
		// must then leave the stored city id at -100.
		controller.pause().stop().destroy();
		locate(31.23, 121.47, "上海市");
		((BMapApiApp) c).mLocationClient.requestLocation();
		// A single idle of the main looper delivers the location callback before the city id is
		// checked.
		TestSupport.waitFor(() -> true);
		assertEquals(-100, SPUtils.getCityId(c));
	}

	@Test
	public void aGoodsOpensItsDetailOrAfterLoginItsCheckScreen() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = start(20);
		ListView list = list(m);
		// Goods 12 opens DetailActivity with its id as a string extra without any login, while
		// goods 13 sends a signed-out user to LoginActivity.
		claim(list, 12); // 已领光
		Intent detail = shadowOf(m).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("goodsID"));
		claim(list, 13);
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// After WodeTestHelper.xiaomei, the same goods 13 reaches the server and its reply appears
		// as a toast. Goods 15 opens FufeiHeduiActivity and goods 3 opens DaodianHeduiActivity,
		// each with a model carrying that goods id.
		WodeTestHelper.xiaomei(c);
		claim(list, 13); // 已申请过：显示服务器的回答
		TestSupport.waitFor(() -> "您已申请过该试用".equals(ShadowToast.getTextOfLatestToast()));
		claim(list, 15);
		// These screens open only after a server reply. peekNextStartedActivity leaves the intent
		// queued, so getNextStartedActivity can still take it.
		TestSupport.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent fufei = shadowOf(m).getNextStartedActivity();
		assertEquals(FufeiHeduiActivity.class.getName(), fufei.getComponent().getClassName());
		assertEquals(15, ((ApplyFufeiOrderDetailModel) fufei.getSerializableExtra("model")).getGoodsID());
		claim(list, 3);
		TestSupport.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent daodian = shadowOf(m).getNextStartedActivity();
		assertEquals(DaodianHeduiActivity.class.getName(), daodian.getComponent().getClassName());
		assertEquals(3, ((ApplyOrderDetail) daodian.getSerializableExtra("model")).getGoodsID());
	}

	@Test
	public void theAdsOpenTheirPageOrTheme() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = start(20);
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		// Moving to item 2 before layout lets the pager build the pages around it. The loop then
		// searches by the tag's type instead of trusting a child index.
		pager.setCurrentItem(2);
		layout(m);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// 每页是 IndicatorFragment 的图（套在 Fragment 的外层里）
			View img = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (((GoodsAdModel) img.getTag()).getType().equals("url")) {
				page = img;
			}
		}
		assertNotNull(page);
		// The url ad opens WebviewActivity with its link; the second ad head opens ThemeActivity
		// with themeID 3.
		page.performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.trialshop.example/apptry/1.1/prod_info?goodsID=13", web.getStringExtra("url"));
		m.findViewById(R.id.shiyong_guanggao2_head_layout).performClick();
		Intent theme = shadowOf(m).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("3", theme.getStringExtra("themeID"));
	}
}
