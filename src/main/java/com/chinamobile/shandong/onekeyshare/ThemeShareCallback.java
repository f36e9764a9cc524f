/*
 * Declares one callback that receives, for each platform, a map of share fields keyed by string
 * name.
 */
package com.chinamobile.shandong.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**当用主题的方式实现快捷分享之后，这个接口被用来回调分享动作*/
public interface ThemeShareCallback {
	
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);

}
