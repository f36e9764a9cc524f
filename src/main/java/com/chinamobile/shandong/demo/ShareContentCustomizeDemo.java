package com.chinamobile.shandong.demo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.chinamobile.shandong.onekeyshare.ShareContentCustomizeCallback;

/**
 * 分享内容的平台定制：微博类平台的正文截到 140 字以内。
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	/** A weibo post holds at most this many characters. */
	private static final int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {
		String name = platform.getName();
		if (SinaWeibo.NAME.equals(name) || TencentWeibo.NAME.equals(name)) {
			// The panel has put title and url first, so cutting the end keeps the link.
			String text = paramsToShare.getText();
			if (text != null && text.length() > WEIBO_MAX_LENGTH) {
				paramsToShare.setText(text.substring(0, WEIBO_MAX_LENGTH));
			}
		}
	}
}
