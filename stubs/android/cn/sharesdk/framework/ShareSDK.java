/*
 * Stand-in for the ShareSDK library (its ShareSDK entry point), written for this project.
 * It hands out one Platform object per platform name (the NAME of the platform classes), made
 * on first request; stopSDK forgets them. Nothing connects to any share service.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static synchronized void stopSDK(Context context) {
		platforms.clear();
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/** The platform of that name, or null for a name none of the platform classes has. */
	public static synchronized Platform getPlatform(String name) {
		if (name == null) {
			return null;
		}
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = create(name);
			if (platform != null) {
				platforms.put(name, platform);
			}
		}
		return platform;
	}

	private static Platform create(String name) {
		if (name.equals(SinaWeibo.NAME)) {
			return new SinaWeibo();
		} else if (name.equals(TencentWeibo.NAME)) {
			return new TencentWeibo();
		} else if (name.equals(Douban.NAME)) {
			return new Douban();
		} else if (name.equals(Renren.NAME)) {
			return new Renren();
		} else if (name.equals(QQ.NAME)) {
			return new QQ();
		} else if (name.equals(QZone.NAME)) {
			return new QZone();
		} else if (name.equals(Wechat.NAME)) {
			return new Wechat();
		} else if (name.equals(WechatMoments.NAME)) {
			return new WechatMoments();
		} else if (name.equals(Yixin.NAME)) {
			return new Yixin();
		} else if (name.equals(ShortMessage.NAME)) {
			return new ShortMessage();
		}
		return null;
	}
}
