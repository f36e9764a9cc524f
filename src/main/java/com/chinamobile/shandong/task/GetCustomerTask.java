/*
 * Looks up one customer by the id passed as the first execute argument and sends the raw response
 * to the Handler. No JSON check is made: a non-null string gives code 13. A thrown exception,
 * including one from a missing argument, gives null and code 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerTask extends PublicAsyncTask {

	public GetCustomerTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("customerid", params[0]);
			resJson = HttpUtil.getHttp(Contents.Url.GainCustomer, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(13, result, 0, 0);
		}
	}

}
