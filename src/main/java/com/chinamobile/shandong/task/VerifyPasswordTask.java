/*
 * Submits a phone number, an SMS code and a new password typed twice to Contents.Url.RegisterStore
 * in the background. It then reports code 1 with the raw reply, or code 0 with no payload when no
 * reply came back.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class VerifyPasswordTask extends PublicAsyncTask{

	public VerifyPasswordTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Expects four execute arguments in this order; with fewer, this throws and the task
			// ends as code 0.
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

	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(1, result, 0, 0);
		}
	}
	
}
