/*
 * Stand-in for the ShareSDK library (its ShortMessage platform), written for this project.
 * A Platform named NAME; ShareSDK.getPlatform hands it out. Sharing sends nothing (see Platform).
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage() {
		super(NAME);
	}
}
