/*
 * Registers a store account from phone number, SMS code, new password and repeated password, in
 * that argument order. It posts message 216 with the reply, or message 0 with no payload when the
 * request yields null.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class RegisterStoreTask extends PublicAsyncTask {

	public RegisterStoreTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("phonenumber", params[0]);
			hm.put("smscode", params[1]);
			hm.put("newPassword", params[2]);
			hm.put("repeatNewPassword", params[3]);
			result = HttpUtil.getHttp(Contents.Url.RegisterStore, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The body is passed on unparsed, so any non-null reply, including a server-side
		// rejection, arrives as 216.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(216, result, 0, 0);
		}
	}

}
