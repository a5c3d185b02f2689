package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's entry point: start and stop are accepted; getPlatform gives the
 * stand-in platform of that name, or null for a platform the app does not use.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name))
			return new Wechat();
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments();
		if (QQ.NAME.equals(name))
			return new QQ();
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo();
		return null;
	}
}
