/*
 * Checks that UIHelper.unloginToMain, given an activity whose LOGIN_KEY_NEW preferences mark a
 * member as logged in, clears that login and starts com.evmezo.MainActivity. The started activity
 * is read back from the Robolectric shadow by its class name.
 */
package com.evmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

	@Test
	public void unloginDropsTheLoginAndOpensTheMainScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences("LOGIN_KEY_NEW", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putInt("memberID", 7).commit();
		UIHelper.unloginToMain(activity);
		assertFalse(SPUtils.isLogin(activity));
		assertEquals("com.evmezo.MainActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
