/*
 * Sends a phone number to the FORGET_PWD service on a background thread and posts the reply to the
 * Handler as code 41, or code 0 with null on any exception.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class ForgetPwdThread extends PublicThread {
	String phoneNumber;

	public ForgetPwdThread(Handler mHandler, String phoneNumber,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phoneNumber", phoneNumber);

			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.FORGET_PWD, params, mContext);

			// Code 41 separates this reply from PwdForgetThread, which sends the same phoneNumber
			// key to VerifyPhoneNumber under code 5.
			sendMessage(41, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
