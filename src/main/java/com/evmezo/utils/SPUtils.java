/*
 * Wraps three private SharedPreferences files: LOGIN for login state and member fields, CITY for
 * the chosen city, and SETTING for the channel flag, cover ad and redeem-code data. Getters supply
 * a default when a key is missing, and setters write with commit, which saves synchronously before
 * returning. getUser builds a fresh UserModel on each call.
 */
package com.evmezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmezo.R;
import com.evmezo.model.CacheModel;
import com.evmezo.model.DeviceModel;
import com.evmezo.model.UserModel;

/**
 * SharedPreferences 读写：登录状态与会员信息、所在城市、渠道、设备信息、兑换码跳转
 */
public class SPUtils {

	/** 登录信息，LoginActivity 与 ZhuceActivity 登录成功时写入 */
	private static final String LOGIN = "LOGIN_KEY_NEW";
	/** 城市，ShiyongFragment 定位后也写入 */
	private static final String CITY = "CITY_KEY_NEW";
	private static final String SETTING = "SETTING_KEY_NEW";

	/**
	 * The same name always maps to the same stored file; MODE_PRIVATE keeps it to this app.
	 */
	private static SharedPreferences get(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static boolean isLogin(Context context) {
		return get(context, LOGIN).getBoolean("isLogin", false);
	}

	/**
	 * 退出登录（false）时一并清掉会员信息，之后 getUserMemId 为 -1
	 */
	public static void setIsLogin(Context context, boolean isLogin) {
		SharedPreferences.Editor edit = get(context, LOGIN).edit();
		if (!isLogin) {
			// Android applies clear() before the puts in the same commit, so isLogin=false
			// survives while every other login key is dropped.
			edit.clear();
		}
		// Logging in (true) only sets the flag; member fields have to be written separately.
		edit.putBoolean("isLogin", isLogin);
		edit.commit();
	}

	/**
	 * 会员编号，未登录为 -1
	 */
	public static int getUserMemId(Context context) {
		return get(context, LOGIN).getInt("memberID", -1);
	}

	public static String getUserToken(Context context) {
		return get(context, LOGIN).getString("token", "");
	}

	/**
	 * 登录时保存的会员信息
	 */
	public static UserModel getUser(Context context) {
		SharedPreferences sp = get(context, LOGIN);
		UserModel user = new UserModel();
		// Each field falls back to a default, so with nothing saved memberID is -1 and the strings
		// are empty.
		user.setMemberID(sp.getInt("memberID", -1));
		user.setToken(sp.getString("token", ""));
		user.setHeadImgUrl(sp.getString("headImgUrl", ""));
		user.setNickname(sp.getString("nickname", ""));
		user.setSource(sp.getString("source", ""));
		user.setTryer(sp.getBoolean("tryer", false));
		return user;
	}

	/**
	 * 把保存的会员信息放进 CacheModel.user
	 */
	public static void initUser(Context context) {
		// This replaces CacheModel.user with a new object, so references held to the old one do
		// not see the reload.
		CacheModel.user = getUser(context);
	}

	/**
	 * 城市编号，尚未定位时为 -100
	 */
	public static int getCityId(Context context) {
		return get(context, CITY).getInt("city_id", -100);
	}

	public static String getCityName(Context context) {
		// When no city was saved, the default name comes from the city_default string resource.
		return get(context, CITY).getString("city_name", context.getString(R.string.city_default));
	}

	public static void setCity(Context context, String cityName, int cityId) {
		get(context, CITY).edit().putString("city_name", cityName).putInt("city_id", cityId).commit();
	}

	/**
	 * 渠道号是否还要上报（上报成功后置 false）
	 */
	public static boolean getChannel(Context context) {
		// Defaults to true, so a fresh install reports the channel until setChannel(false) is
		// called.
		return get(context, SETTING).getBoolean("channel", true);
	}

	public static void setChannel(Context context, boolean channel) {
		get(context, SETTING).edit().putBoolean("channel", channel).commit();
	}

	/**
	 * 上次设备日志返回的封面广告，没有时编号为 -1
	 */
	public static DeviceModel getDeviceModel(Context context) {
		SharedPreferences sp = get(context, SETTING);
		DeviceModel model = new DeviceModel();
		// Only coverAdID and coverAdUrl are stored and read back.
		model.setCoverAdID(sp.getInt("coverAdID", -1));
		model.setCoverAdUrl(sp.getString("coverAdUrl", ""));
		return model;
	}

	public static void setDeviceModel(Context context, DeviceModel model) {
		get(context, SETTING).edit().putInt("coverAdID", model.getCoverAdID())
				.putString("coverAdUrl", model.getCoverAdUrl()).commit();
	}

	/**
	 * 启动时是否要先打开兑换码页
	 */
	public static boolean getToDuihuanma(Context context) {
		return get(context, SETTING).getBoolean("toDuihuanma", false);
	}

	public static void setToDuihuanma(Context context, boolean toDuihuanma) {
		get(context, SETTING).edit().putBoolean("toDuihuanma", toDuihuanma).commit();
	}

	public static String getDuihuanma(Context context) {
		return get(context, SETTING).getString("cashCode", "");
	}

	public static String getDuihuanmaOrderId(Context context) {
		return get(context, SETTING).getString("orderID", "");
	}

	/**
	 * The code and order id are written in one commit, so this call stores both or neither.
	 */
	public static void setDuihuanma(Context context, String cashCode, String orderID) {
		get(context, SETTING).edit().putString("cashCode", cashCode).putString("orderID", orderID).commit();
	}

	/**
	 * dp 换算成像素
	 */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
