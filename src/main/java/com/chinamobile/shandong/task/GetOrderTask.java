/*
 * Fetches one order from Contents.Url.getOrder, sending the first execute argument as orderNo. The
 * raw response goes to the Handler as code 26 whenever it is non-null. A thrown exception,
 * including one from a missing argument, yields null and code 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetOrderTask extends PublicAsyncTask {

	public GetOrderTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("orderNo", params[0]);
			resJson = HttpUtil.getHttp(Contents.Url.getOrder, hm);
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
			sendMessage(26, result, 0, 0);
		}
	}

}
