/*
 * Fetches one order via the getOrder web service, using the first execute argument as orderid. Any
 * non-null response is forwarded unparsed as code 26, the same code GetOrderTask sends. A null
 * from a failed request or a missing argument is sent as 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetOrderAsyncTask extends PublicAsyncTask {

	public GetOrderAsyncTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("orderid", params[0]);
			resJson = HttpUtil.getHttpObject(Contents.WebServiceName.getOrder,
					hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(26, result, 0, 0);
		}
	}

}
