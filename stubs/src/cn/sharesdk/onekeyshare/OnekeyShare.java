package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's one-key share screen. show() shares to the platform set, or, with none
 * set, to the one the user picks from a plain list; the content goes through the customize
 * callback and the outcome to the callback set (see Platform).
 */
public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME };

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private String venueName;
	private boolean silent;
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(final Context context) {
		if (platform != null) {
			shareTo(context, platform);
			return;
		}
		new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareTo(context, PLATFORMS[which]);
			}
		}).show();
	}

	private void shareTo(Context context, String name) {
		Platform plat = ShareSDK.getPlatform(context, name);
		if (plat == null)
			return;
		// Only the title, text, image path, image URL and URL reach the share here; titleUrl,
		// comment, site, siteUrl, venueName and silent are kept but never read. ShareSDK's one-key
		// share passes them on to the platforms, and when silent is set it shares without showing
		// its edit page.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.title = title;
		sp.text = text;
		sp.imagePath = imagePath;
		sp.imageUrl = imageUrl;
		sp.url = url;
		if (customizeCallback != null)
			customizeCallback.onShare(plat, sp);
		plat.setPlatformActionListener(callback);
		plat.share(sp);
	}
}
