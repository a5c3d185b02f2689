package com.evmezo.model;

import com.evmezo.model.city.CityGroupModel;

import java.util.List;
import java.util.Map;

/**
 * 进程内缓存：当前用户、城市分组列表，以及启动时要打开的页面
 */
public class CacheModel {
	/** 当前登录用户，未登录为null */
	public static UserModel user;
	/** 要打开的页面类型：1 订单详情，2 商品详情 */
	public static int type;
	/** 要打开的订单或商品的id，-1表示没有 */
	public static int id = -1;
	/** 城市选择页的分组列表，null表示尚未取过 */
	public static List<CityGroupModel> grouplist;
	/** 首字母到分组位置 */
	public static Map<String, Integer> citykey;
}
