/*
 * Asks the server to send an SMS code, taking the SMS type and phone number in that order and
 * always adding passMode "0". The reply goes to the Handler unparsed as message 5, or message 0
 * with no payload on a null result.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class SendSMSCodeTask extends PublicAsyncTask {
	public SendSMSCodeTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("smstype", params[0]);
			hm.put("telphone", params[1]);
			hm.put("passMode", "0");
			result = HttpUtil.getHttp(Contents.Url.New_SendSMSCode, hm);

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
			sendMessage(5, result, 0, 0);
		}
	}
}
