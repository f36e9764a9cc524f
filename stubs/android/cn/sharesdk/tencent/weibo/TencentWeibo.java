/*
 * Stand-in for the ShareSDK library (its TencentWeibo platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo() {
		super(NAME);
	}
}
