/*
 * Returns the first non-empty value among the telephony device id, ANDROID_ID and the fixed text
 * NO_IMEI, so the result is never null or empty.
 */
package com.evmezo.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备码：先取 IMEI，取不到（无权限、无电话模块）时用 ANDROID_ID
 */
public class ImeiUtil {

	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// A missing phone permission throws here; it is treated the same as having no id.
			imei = null;
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (imei == null || imei.equals("")) {
			imei = "NO_IMEI";
		}
		return imei;
	}
}
