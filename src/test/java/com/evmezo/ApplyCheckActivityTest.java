package com.evmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmezo.model.CacheModel;
import com.evmezo.model.wode.WodeShiyongquanModel;
import com.evmezo.server.ApiServer;
import com.evmezo.utils.JsonUtil;
import com.evmezo.utils.SPUtils;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 旧版申请页：定位后取申请信息，提交后打开试用券页；InfoDetailActivity 的"申请"也到这里 */
@RunWith(RobolectricTestRunner.class)
public class ApplyCheckActivityTest {
	private ApiServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		CacheModel.user = null;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.51);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	@After
	public void tearDown() {
		server.stop();
		CacheModel.user = null;
	}

	@Test
	public void anApplicationAfterLoginGivesAVoucher() throws Exception {
		final ApplyCheckActivity activity = Robolectric.buildActivity(ApplyCheckActivity.class,
				new Intent().putExtra("goodsId", 3)).setup().get();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		WodeTestHelper.xiaomei(context);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		final TextView store = (TextView) activity.findViewById(R.id.apply_check_store_name);
		TestSupport.waitFor(() -> store.getText().length() > 0);
		EditText phone = (EditText) activity.findViewById(R.id.apply_check_phone);
		assertEquals("13800138000", phone.getText().toString());

		phone.setText("1380013800");
		activity.findViewById(R.id.apply_check_bottom_btn).performClick();
		assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());

		phone.setText("13800138000");
		activity.findViewById(R.id.apply_check_bottom_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CardInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(3, card.getIntExtra("goodsID", -1));
		WodeShiyongquanModel unused = new JsonUtil(context).getOrderList(SPUtils.getUserMemId(context), 1,
				SPUtils.getUserToken(context), 1, 20);
		assertEquals(card.getStringExtra("orderID"), unused.getItems().get(0).getOrderID());

		// 再申请同一试用：服务器拒绝，不开试用券页
		activity.findViewById(R.id.apply_check_bottom_btn).performClick();
		TestSupport.waitFor(() -> "提交申请失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void theDetailPageOpensTheApplicationForItsGoods() throws Exception {
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class,
				new Intent().putExtra("goodsId", 3)).setup().get();
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.info_detail_webview)).getLastLoadedUrl();
		assertEquals("http://www.cosmetics-trial.example/apptry/prod_info?goodsID=3", url);
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("清透防晒乳 SPF50"));
		detail.findViewById(R.id.info_bottom_btn).performClick();
		Intent apply = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ApplyCheckActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(3, apply.getIntExtra("goodsId", -1));
	}
}
