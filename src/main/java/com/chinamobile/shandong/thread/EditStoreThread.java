/*
 * Pushes the store's settings to the EditStore service on a background thread: name, logo,
 * WeixinNum, theme ID, the show-phone-number flag and other contact info. The reply goes to the
 * Handler as code 37, or code 0 with null if the call throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class EditStoreThread extends PublicThread {
	private String StoreName;
	private String StoreLogo;
	private String WeixinNum;
	private String mOtherContactInfo;
	private int mIsShowPhoneNum;
	private int mThemeId;

	/**
	 * themeId comes before isShowPhoneNum, and both are int, so a call that passes them the other
	 * way round compiles but swaps them.
	 */
	public EditStoreThread(Handler mHandler, String storeName, String storeLogo,
			String weixinNum,int themeId, int isShowPhoneNum, String otherContactInfo,Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.StoreName = storeName;
		this.StoreLogo = storeLogo;
		this.WeixinNum = weixinNum;
		this.mThemeId = themeId;
		this.mIsShowPhoneNum = isShowPhoneNum;
		this.mOtherContactInfo = otherContactInfo;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The key casing is mixed (storeName, StoreLogo, WeixinNum, themeId) and is passed to
			// HttpUtil exactly as written.
			params.put("storeName", StoreName);
			params.put("StoreLogo", StoreLogo);
			params.put("WeixinNum", WeixinNum);
			params.put("themeId", mThemeId);
			params.put("otherContacts", mOtherContactInfo);
			params.put("isShowPhoneNo", mIsShowPhoneNum);

			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.EditStore, params, mContext);
			sendMessage(37, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
