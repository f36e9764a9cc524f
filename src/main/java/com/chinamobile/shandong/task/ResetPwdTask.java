/*
 * Resets a password from the RndCode value, new password and phone number, in that argument order.
 * It forwards the unparsed reply to the Handler as message 42, or sends message 0 with no payload
 * when the request returns null or throws.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class ResetPwdTask extends PublicAsyncTask {

	public ResetPwdTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("RndCode", params[0]);
			hm.put("newPassword", params[1]);
			hm.put("phoneNumber", params[2]);
			result = HttpUtil.getHttp(Contents.Url.ResetPassword, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(42, result, 0, 0);
		}
	}

}
