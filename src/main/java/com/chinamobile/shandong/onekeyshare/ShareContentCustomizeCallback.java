/*
 * Declares one callback that receives a platform together with the share parameters meant for it.
 */
package com.chinamobile.shandong.onekeyshare;

import cn.sharesdk.framework.Platform;

/**当快捷分享面板需要用自定义的内容分享给特定的某些平台时，可以通过该接口重新整理快捷分享的内容*/
public interface ShareContentCustomizeCallback {
	
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
