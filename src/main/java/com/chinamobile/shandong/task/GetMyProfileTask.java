/*
 * Requests profile data from Contents.Url.GainMyProfile with no parameters and forwards the raw
 * response to the Handler as code 95. The catch block discards the exception without logging, so a
 * failure appears to the caller only as code 0 with a null object.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetMyProfileTask extends PublicAsyncTask {

	public GetMyProfileTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttp(Contents.Url.GainMyProfile, hm);
		} catch (Exception e) {
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(95, result, 0, 0);
		}
	}

}
