/*
 * Formats epoch milliseconds as text with a caller-given SimpleDateFormat pattern in the China
 * locale.
 */
package com.evmezo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 把毫秒时间按 pattern（SimpleDateFormat 格式）转成字符串
	 */
	public static String getDate(long millis, String pattern) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
