/*
 * getWeibo hands back an anonymous subclass only for names that ShareSDK.getPlatform resolves.
 * initSDK does nothing, and share ignores its data.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the older ShareSDK's platform. share() reports a completed share to its listener on
 * the main thread, after the call returns; there is no client to hand the content to.
 */
public abstract class AbstractWeibo {

	private final Context context;
	private final String name;
	private WeiboActionListener listener;

	AbstractWeibo(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static void initSDK(Context context) {
	}

	/** The platform of that name, or null for one that ShareSDK does not know. */
	public static AbstractWeibo getWeibo(Context context, String name) {
		if (ShareSDK.getPlatform(context, name) == null)
			return null;
		return new AbstractWeibo(context, name) {
		};
	}

	public Context getContext() {
		return context;
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		this.listener = listener;
	}

	public void share(HashMap<String, Object> data) {
		final WeiboActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(AbstractWeibo.this, Platform.ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
