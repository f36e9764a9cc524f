/*
 * Sends the version code given at construction to the Contents.Url.CheckVersionForIos address in
 * the background, then reports the raw reply when the task completes. A reply goes out as code 64
 * with the reply text; if the request produced nothing, code 0 goes out with no payload.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class UpdateVersionAsyncTask extends PublicAsyncTask {
	int vercode = 0;

	public UpdateVersionAsyncTask(Context context, Handler handler,int code) {
		this.vercode = code;
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The type and sysflage values are fixed constants; only version changes from one task
			// instance to the next.
			hm.put("type", 2);
			hm.put("version", vercode);
			hm.put("sysflage", 1);
			result = HttpUtil.getHttp(Contents.Url.CheckVersionForIos, hm);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(64, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
