/*
 * Two number helpers: a lenient string-to-Integer parse and two-decimal rounding of a double.
 */
package com.evmezo.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字转换
 */
public class IntegerUtil {

	/**
	 * 字符串转整数，空或不是整数时返回 null
	 */
	public static Integer getInt(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12, while "1.5" or "" gives null.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 金额保留两位小数（四舍五入），去掉浮点相减的尾差，例如 19.9 - 5 得 14.9
	 */
	public static double getDouble(double value) {
		// Going through Double.toString rounds the shortest decimal form, so 1.005 gives 1.01
		// rather than the 1.00 its binary value would round to.
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
