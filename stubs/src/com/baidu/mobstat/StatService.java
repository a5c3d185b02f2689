package com.baidu.mobstat;

/**
 * Stand-in for the Baidu analytics SDK: page statistics are accepted and do nothing else.
 * The app calls these from activities and from support-library fragments, so the page is any object.
 */
public class StatService {

	public static void onResume(Object page) {
	}

	public static void onPause(Object page) {
	}
}
