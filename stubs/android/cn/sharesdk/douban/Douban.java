/*
 * Stand-in for the ShareSDK library (its Douban platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

	public static final String NAME = "Douban";

	public Douban() {
		super(NAME);
	}
}
