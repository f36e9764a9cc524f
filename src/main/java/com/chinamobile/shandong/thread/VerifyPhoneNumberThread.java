/*
 * Sends a phone number to the VerifyPhoneNumber service on a background thread and posts the reply
 * to the Handler as code 5. An exception posts code 0 with null.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class VerifyPhoneNumberThread extends PublicThread {
	private String phoneNumber;

	public VerifyPhoneNumberThread(Handler mHandler, String phoneNumber,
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
					Contents.WebServiceName.VerifyPhoneNumber, params, mContext);

			// PwdForgetThread sends the same request under the same code 5.
			sendMessage(5, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
