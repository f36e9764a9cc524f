/*
 * Creates a store product group from a title, product id and description through the web-service
 * call that takes the task's context, not the plain URL request. The reply is not parsed: 128
 * carries any returned text, and 129 signals that the request failed or returned null.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class AddStoreProductGroupTask extends PublicAsyncTask {
	public AddStoreProductGroupTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("title", args[0]);
			hm.put("productId", args[1]);
			hm.put("description", args[2]);
			http = HttpUtil
					.getHttpObject(
							Contents.WebServiceName.AddStoreProductGroup,
							hm,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {

		if (result == null) {
			sendMessage(129, null, 0, 0);
		} else {
			sendMessage(128, result, 0, 0);
		}
	}

}
