/*
 * Checks that SPUtils reads the login data the login screen writes to the LOGIN_KEY_NEW
 * preferences, that setIsLogin(false) also drops the member id and token, and what each getter
 * answers when nothing is stored.
 */
package com.evmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginWrittenByLoginScreenIsReadAndLogoutDropsMember() {
		assertFalse(SPUtils.isLogin(context));
		// 与 LoginActivity 登录成功时的写法相同
		context.getSharedPreferences("LOGIN_KEY_NEW", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putInt("memberID", 7).putString("token", "tk")
				.putString("nickname", "小美").putBoolean("tryer", true).commit();
		assertTrue(SPUtils.isLogin(context));
		assertEquals(7, SPUtils.getUserMemId(context));
		assertEquals("tk", SPUtils.getUserToken(context));
		assertEquals("小美", SPUtils.getUser(context).getNickname());
		assertTrue(SPUtils.getUser(context).isTryer());

		SPUtils.setIsLogin(context, false);
		assertFalse(SPUtils.isLogin(context));
		// After logout the member id reads -1 and the token reads empty, rather than the earlier 7
		// and tk.
		assertEquals(-1, SPUtils.getUserMemId(context));
		assertEquals("", SPUtils.getUserToken(context));
	}

	@Test
	public void nothingStoredGivesTheMarkersCallersTest() {
		// -100：尚未定位城市（ShiyongFragment 据此去定位）；-1：没有封面广告（不随设备日志上报）
		assertEquals(-100, SPUtils.getCityId(context));
		assertEquals(-1, SPUtils.getDeviceModel(context).getCoverAdID());
		// getChannel answers true when nothing has been stored.
		assertTrue(SPUtils.getChannel(context));
		// setCity stores the name and the id together; the id 2 replaces the -100 default read
		// above.
		SPUtils.setCity(context, "上海", 2);
		assertEquals(2, SPUtils.getCityId(context));
		assertEquals("上海", SPUtils.getCityName(context));
	}
}
