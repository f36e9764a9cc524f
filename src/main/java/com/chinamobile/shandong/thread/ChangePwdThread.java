/*
 * Sends the old and new password to the CHG_PWD service from a background thread and posts the
 * reply to the Handler as code 43, or code 0 with null when the call throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改口令
 * 
 */
public class ChangePwdThread extends PublicThread {
	public String oldPassword;
	public String newPassword;

	public ChangePwdThread(Handler mHandler, String oldPassword,
			String newPassword, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The keys are passed to HttpUtil as spelled here, with a capital first letter, unlike
			// the field names.
			params.put("Oldpassword", oldPassword);
			params.put("Newpassword", newPassword);

			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.CHG_PWD, params, mContext);

			sendMessage(43, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
