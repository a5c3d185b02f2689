/*
 * Static state shared between screens for the life of the process: a held Activity with the order,
 * member and token it belongs to, and refresh flags read when a screen is next shown.
 */
package com.evmezo.model;

import android.app.Activity;

/**
 * 界面之间共用的静态状态（旧版界面用）：等待分享回报的兑换码页及其订单、会员，和要刷新的列表
 */
public class StaticModel {
	/** 等待分享回报的兑换码页(GetitActivity)，没有为null */
	public static Activity activity;
	public static String orderId = "";
	public static int memberID;
	public static String token = "";
	/** 首页(IndexActivity)下次显示时重新加载 */
	public static boolean indexRefresh;
	/** 我的(UserActivity)下次显示时重新加载 */
	public static boolean userRefresh;
}
