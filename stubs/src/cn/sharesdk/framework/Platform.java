/*
 * share ignores every ShareParams field. Both share and followFriend drop the call without any
 * callback when no listener is set.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's platform. There is no client to hand the content to: share() reports a
 * completed share to the listener, and followFriend(), which needs a signed-in account, reports
 * that none is signed in. Outcomes come on the main thread after the call returns.
 */
public abstract class Platform {

	/** 分享类型：网页 */
	public static final int SHARE_WEBPAGE = 4;

	static final int ACTION_SHARE = 1;
	static final int ACTION_FOLLOWING_USER = 2;

	/** The content of one share; the app sets the fields directly. */
	public static class ShareParams {
		public int shareType;
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public void followFriend(final String account) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_FOLLOWING_USER,
						new IllegalStateException(getName() + ": no account is signed in to follow " + account));
			}
		});
	}
}
