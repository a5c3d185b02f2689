package com.evmezo.onekeyshare;

import java.util.HashMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the older one-key share grid: show() lists the platforms in a plain dialog and
 * shares the intent's extras to the one picked. The outcome goes to the screen named by the
 * "callback" extra when that screen is the one showing the grid.
 */
public class ShareAllGird {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME };

	private final Context context;

	public ShareAllGird(Context context) {
		this.context = context;
	}

	public void show(Intent intent) {
		final HashMap<String, Object> data = new HashMap<String, Object>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet())
				data.put(key, extras.get(key));
		}
		final WeiboActionListener listener = context instanceof WeiboActionListener
				&& context.getClass().getName().equals(intent.getStringExtra("callback"))
				? (WeiboActionListener) context : null;
		new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AbstractWeibo weibo = AbstractWeibo.getWeibo(context, PLATFORMS[which]);
				weibo.setWeiboActionListener(listener);
				new ShareCore().share(weibo, data);
			}
		}).show();
	}
}
