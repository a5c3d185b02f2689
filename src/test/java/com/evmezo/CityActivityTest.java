/*
 * Checks CityActivity's city list, its alphabet sidebar and its GPS row, each test loading the
 * city groups from an ApiServer started in setUp. open() builds the activity, waits until the list
 * holds more than the GPS group, then measures and lays out the window so rows are bound. choose()
 * finds a city by name across all groups and clicks its row as a user would. The first test also
 * covers MainActivity: it launches the picker, and once the picker's result is delivered, its
 * trial tab reloads for the saved city.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.city.CityGroupModel;
import com.evmezo.model.city.CityModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {
	private ApiServer server;
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.grouplist = null; // 城市表在进程里缓存，每个测试从服务器取
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 打开城市页，等城市表到来，并排版一次（GPS 一行绑定时开始定位） */
	private CityActivity open() throws Exception {
		ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class).setup();
		final ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.city_list);
		// Group 0 is the GPS group, so a count above 1 means the server's cities have arrived.
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 1);
		View decor = controller.get().getWindow().getDecorView();
		// Laying out the decor at a fixed 480x800 binds the rows, and the note above ties binding
		// the GPS row to starting location.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return controller.get();
	}

	/** GPS 分组里的那一行 */
	private static CityModel gps(CityActivity a) {
		return (CityModel) ((ExpandableListView) a.findViewById(R.id.city_list)).getExpandableListAdapter().getChild(0, 0);
	}

	/** 点名为 name 的城市那一行 */
	private static void choose(CityActivity a, String name) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.city_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int i = 0; i < adapter.getChildrenCount(g); i++) {
				// The first match in group order wins, so when the GPS row carries the same name
				// as a listed city, the GPS row is the one clicked.
				if (name.equals(((CityModel) adapter.getChild(g, i)).getCityName())) {
					View row = adapter.getChildView(g, i, false, null, list);
					// The flat position counts group headers as well as expanded children, so it
					// must be computed from the packed child position for the click to reach the
					// right child.
					list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, i)), i);
					return;
				}
			}
		}
		throw new AssertionError("no city " + name);
	}

	@Test
	public void choosingACitySavesItAndTheTrialTabReloadsForIt() throws Exception {
		SPUtils.setCity(c, "北京", 1);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.shiyong_title_left_btn).performClick();
		// The request is kept so the result can later be fed back to MainActivity with this same
		// intent.
		ShadowActivity.IntentForResult picker = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), picker.intent.getComponent().getClassName());

		CityActivity a = open();
		assertEquals("当前城市：北京", ShiyongFragmentTest.text(a.getWindow().getDecorView(), R.id.city_title_txt));
		choose(a, "上海");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The choice is saved before the picker finishes, so it can be read straight from SPUtils.
		assertEquals(2, SPUtils.getCityId(c));

		shadowOf(m).receiveResult(picker.intent, Activity.RESULT_OK, null);
		// Waits until the trial list holds the 8 rows expected for the newly saved city, which
		// shows the tab reloaded.
		TestSupport.waitFor(() -> WodeTestHelper.rows(ShiyongFragmentTest.list(m)) == 8);
		assertEquals("上海", ShiyongFragmentTest.text(m.getWindow().getDecorView(), R.id.shiyong_city_name));
	}

	@Test
	public void aSidebarLetterShowsItsGroupFirst() throws Exception {
		CityActivity a = open();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.city_list);
		View bar = a.findViewById(R.id.city_list_sideBar);
		// 列表只有几行高，才看得出翻到哪组；27个字母（#、A-Z）平分侧栏的高度，B 是第3个
		int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		list.measure(w, h);
		list.layout(0, 0, 480, 200);
		// 2.5 slot heights down is the middle of the third of 27 equal slots; an x of 1 keeps the
		// touch inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 27, 0));
		// A second layout applies the scroll the sidebar asked for, before the first visible
		// position is read.
		list.measure(w, h);
		list.layout(0, 0, 480, 200);
		// Converts the flat first-visible position to a packed one, whose group part names the
		// group now at the top.
		long first = list.getExpandableListPosition(list.getFirstVisiblePosition());
		assertEquals("B", ((CityGroupModel) list.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(first))).getGroup());
	}

	@Test
	public void theGpsRowTurnsIntoTheLocatedCity() throws Exception {
		ShiyongFragmentTest.locate(23.13, 113.33, "广州市");
		CityActivity a = open();
		// Location arrives asynchronously; id 3 shows the GPS row was replaced by the server's
		// record for that city.
		TestSupport.waitFor(() -> gps(a).getCityId() == 3);
		assertEquals("广州", gps(a).getCityName());
		choose(a, "广州");
		assertEquals(3, SPUtils.getCityId(c));
	}

	@Test
	public void aLocatedCityWithoutServiceIsToldAndStoredAsUnknown() throws Exception {
		ShiyongFragmentTest.locate(29.65, 91.13, "拉萨市");
		CityActivity a = open();
		// The activity shows a dialog when the located city is not on the server's list, so its
		// appearance means location has finished.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("拉萨", gps(a).getCityName());
		choose(a, "拉萨");
		// For such a city the activity saves -100 rather than a real id.
		assertEquals(-100, SPUtils.getCityId(c));
	}
}
