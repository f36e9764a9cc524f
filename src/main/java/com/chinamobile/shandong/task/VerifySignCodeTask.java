/*
 * Sends a sign code and a phone number to Contents.Url.VerfySignCode in the background. It reports
 * code 7 with the raw reply, or code 0 with no payload when the request yields nothing.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class VerifySignCodeTask extends PublicAsyncTask {

	public VerifySignCodeTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("signcode", params[0]);
			hm.put("phonenumber", params[1]);
			// Reads the phone number back out of the map only to log it; the cast holds because
			// every execute argument is a String.
			String str1 = (String) hm.get("phonenumber");
			Log.i("devlog","str0 *** str1:" + str1);
			result = HttpUtil.getHttp(Contents.Url.VerfySignCode, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(7, result, 0,
					0);
		}
	}

}
