/*
 * Requests the brand category data from Contents.Url.GetBrandCategory in the background.
 * onPostExecute does no parsing. The caller's Handler receives code 70 with the raw string
 * whenever the request returned anything, and code 0 with no payload when it threw.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetBusinessTask extends PublicAsyncTask {
	public GetBusinessTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttp(Contents.Url.GetBrandCategory, hm);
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
			sendMessage(70, result, 0, 0);
		}
	}
}
