/*
 * Asks the server at Contents.Url.VerifyPhoneNumber to check a phone number for the given SMS
 * type. It reports code 5 with the raw reply, or code 0 with no payload when the request returned
 * nothing.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 检验电话号码 获取短信
 *
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {

	public VerifyPhoneNumberTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Argument order is SMS type first, then phone number.
			hm.put("smstype", params[0]);
			hm.put("phonenumber", params[1]);
			result = HttpUtil.getHttp(Contents.Url.VerifyPhoneNumber, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(5, result, 0, 0);
		}
	}

}
