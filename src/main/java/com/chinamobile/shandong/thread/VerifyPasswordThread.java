/*
 * Sends a password and its repeated entry to the VerifyPassword service on a background thread.
 * The reply goes to the Handler as code 1, or code 0 with null if the call throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class VerifyPasswordThread extends PublicThread {
	private String password;
	private String repeatpassword;

	public VerifyPasswordThread(Handler mHandler, String password,
			String repeatpassword, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.password = password;
		this.repeatpassword = repeatpassword;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Both values go to the service as given; nothing compares them on the device first.
			params.put("password", password);
			params.put("repeatpassword", repeatpassword);

			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.VerifyPassword, params, mContext);

			sendMessage(1, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
