/*
 * Stand-in for the ShareSDK library (its SinaWeibo platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
