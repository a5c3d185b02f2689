package com.evmezo.onekeyshare;

import java.util.HashMap;

import cn.sharesdk.framework.AbstractWeibo;

/**
 * Stand-in for the older one-key share's core: hands the content to the platform, whose listener
 * (if any) gets the outcome.
 */
public class ShareCore {

	public void share(AbstractWeibo weibo, HashMap<String, Object> data) {
		weibo.share(data);
	}
}
