/*
 * Covers the goods detail page. It opens for goods 1 with a logged-in member, the city id set on
 * the application and a simulated GPS fix, then waits until the body is visible. After that it
 * checks expiry, quantity left, parameters, nearest store, store count and the member's applied
 * state. The member has already applied for this goods, so the self-pickup button is disabled with
 * the applied text.
 */
package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 旧版商品详情页：定位后取商品详情，显示有效期、余量、参数、最近的门店和会员的申领状态 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.user = null;
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	private String text(InfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theGoodsShowsItsNearestStoreAndThatTheMemberHasApplied() throws Exception {
		WodeTestHelper.xiaomei(context);
		// Run after the login, before the page is built.
		SPUtils.initUser(context);
		// IndexActivity 打开本页前记下的城市
		((BMapApiApp) context).cityID = 1;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.51);
		here.setTime(System.currentTimeMillis());
		// Feeds the fix to the location service so the page has a position when it asks.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// 小美已申请过 1 号商品(试用券1001)
		final InfoActivity activity = Robolectric.buildActivity(InfoActivity.class,
				new Intent().putExtra("goodsID", 1).putExtra("shenqing", false)).setup().get();
		// The body is shown only once the details have loaded.
		TestSupport.waitFor(() -> activity.findViewById(R.id.info_body_layout).getVisibility() == View.VISIBLE);
		assertEquals("有效期至2099-12-31", text(activity, R.id.info_child_bottom_txt1));
		assertEquals("还剩40份", text(activity, R.id.info_child_bottom_txt2));
		assertEquals("护肤", text(activity, R.id.valueTxt1));
		assertEquals("30ml", text(activity, R.id.valueTxt3));
		// The nearest store to the simulated position.
		assertEquals("清妍朝阳大悦城店", text(activity, R.id.apply_check_store_name));
		// The page reports 2 stores in total.
		assertEquals("查看全部2家门店", text(activity, R.id.otherShopCountTxt));
		assertEquals("已经申领过了", text(activity, R.id.get_by_self_btn));
		// Because the member has already applied, the button cannot be pressed.
		assertFalse(activity.findViewById(R.id.get_by_self_btn).isEnabled());
	}
}
