package com.evmezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmezo.server.ApiServer;
import com.evmezo.utils.SPUtils;
import com.evmezo.view.PullDownListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 临时：逐个运行体验页面，截图并打印 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiyongScratchRun {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void shot(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("/tmp/shiyong/" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + name);
		texts(decor);
	}

	static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
	}

	static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			TestSupport.waitFor(() -> true);
			Thread.sleep(50);
		}
	}

	static void locate(double lat, double lon, String city) {
		Context c = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setAddressLine(0, city + "某区某路1号");
		try {
			java.lang.reflect.Field f = com.baidu.location.LocationClient.class.getDeclaredField("geocoder");
			f.setAccessible(true);
			shadowOf((android.location.Geocoder) f.get(((BMapApiApp) c).mLocationClient)).setFromLocation(Collections.singletonList(a));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	static android.support.v4.app.Fragment tab(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void shiyong() throws Exception {
		locate(31.23, 121.47, "上海市");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(3000);
		shot(m, "shiyong_sh");
		System.out.println("city " + SPUtils.getCityId(m) + " " + SPUtils.getCityName(m) + " coord " + ((BMapApiApp) m.getApplication()).coordinate);
		ListView list = ((PullDownListView) m.findViewById(R.id.shiyong_list)).mListView;
		System.out.println("rows " + list.getAdapter().getCount());
		m.findViewById(R.id.shiyong_title_right_btn).performClick();
		settle(1500);
		shot(m, "shiyong_xiao");
		m.findViewById(R.id.shiyong_child_category).performClick();
		settle(1500);
		shot(m, "shiyong_category");
		ListView cat = (ListView) m.findViewById(R.id.shiyong_category_list);
		cat.performItemClick(null, 1, 1);
		settle(1500);
		shot(m, "shiyong_cat1");
		m.findViewById(R.id.shiyong_child_sort_juli).performClick();
		settle(1500);
		shot(m, "shiyong_juli");
		m.findViewById(R.id.shiyong_title_left_btn).performClick();
		Intent ci = shadowOf(m).getNextStartedActivityForResult().intent;
		System.out.println("city intent " + ci);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}


	@Test
	public void more() throws Exception {
		SPUtils.setCity(RuntimeEnvironment.getApplication(), "北京", 1);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(2000);
		PullDownListView pull = (PullDownListView) m.findViewById(R.id.shiyong_list);
		ListView list = pull.mListView;
		System.out.println("rows " + list.getAdapter().getCount());
		pull.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		pull.onScrollStateChanged(list, 0);
		settle(1500);
		System.out.println("rows after more " + list.getAdapter().getCount());
		m.findViewById(R.id.shiyong_title_right_btn).performClick();
		settle(1500);
		System.out.println("rows after switch " + list.getAdapter().getCount());
	}

	@Test
	public void city() throws Exception {
		locate(31.23, 121.47, "上海市");
		CityActivity a = Robolectric.setupActivity(CityActivity.class);
		settle(1500);
		shot(a, "city");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.city_list);
		System.out.println("groups " + list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void detail() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("goodsID", "3");
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		settle(1500);
		shot(a, "detail");
		a.findViewById(R.id.detail_xiangxi_btn).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		System.out.println("web " + web.getStringExtra("url") + " " + web.getStringExtra("title"));
		WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
		settle(500);
		shot(w, "webview");
		a.findViewById(R.id.detail_dianping_btn).performClick();
		Intent dp = shadowOf(a).getNextStartedActivity();
		DianpingActivity d = Robolectric.buildActivity(DianpingActivity.class, dp).setup().get();
		settle(1500);
		shot(d, "dianping");
	}

	@Test
	public void store() throws Exception {
		locate(39.92, 116.46, "北京市");
		((BMapApiApp) RuntimeEnvironment.getApplication()).coordinate = "39.92,116.46";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("goodsId", 1).putExtra("shopId", 2);
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
		settle(1500);
		shot(a, "store");
		ListView list = ((PullDownListView) a.findViewById(R.id.store_list)).mListView;
		System.out.println("stores " + list.getAdapter().getCount());
		Intent sd = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("shopID", 1);
		StoreDetailActivity s = Robolectric.buildActivity(StoreDetailActivity.class, sd).setup().get();
		settle(1500);
		shot(s, "storedetail");
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}
}
