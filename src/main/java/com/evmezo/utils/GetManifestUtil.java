/*
 * Reads the channel entry from the app's own manifest meta-data and returns an empty string when
 * it is absent or the lookup fails.
 */
package com.evmezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data
 */
public class GetManifestUtil {

	/** 渠道号的 meta-data 名（百度统计也读这一项） */
	private static final String CHANNEL_KEY = "BaiduMobAd_CHANNEL";

	/**
	 * 渠道号，没有配置时返回空串
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				// A numeric meta-data value comes back as a number, so String.valueOf turns it
				// into text; for example, 1001 becomes "1001".
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
