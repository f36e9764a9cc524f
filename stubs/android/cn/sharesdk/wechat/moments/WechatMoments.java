/*
 * Stand-in for the ShareSDK library (its WechatMoments platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
