/*
 * Enumerates two panel themes, CLASSIC and SKYBLUE, with no data or behavior attached.
 */
package com.chinamobile.shandong.onekeyshare;

/**快捷分享面板界面显示的风格*/
public enum OnekeyShareTheme {
	
	CLASSIC,
	
	SKYBLUE;
	
}
