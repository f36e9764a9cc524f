/*
 * Stand-in for the ShareSDK library (its Yixin platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.yixin.friends;

import cn.sharesdk.framework.Platform;

public class Yixin extends Platform {

	public static final String NAME = "Yixin";

	public Yixin() {
		super(NAME);
	}
}
