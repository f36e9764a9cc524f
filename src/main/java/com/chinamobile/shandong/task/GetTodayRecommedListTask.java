/*
 * Fetches the today-recommended list off the UI thread and reports to the caller's Handler.
 * Message 137 carries the raw response string, and message 138 with no payload means the request
 * returned null or threw.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedListTask extends PublicAsyncTask {

	String page = null;

	public GetTodayRecommedListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			// The request is sent with an empty map, so any arguments given to execute are
			// ignored.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			str = HttpUtil.getHttpObject(Contents.WebServiceName.TodayRecommedList, hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		int msgwhat = 0;
		if(result == null) {
			msgwhat = 138;
			sendMessage(msgwhat, null, 0, 0);
		}else {
			msgwhat = 137;
			sendMessage(msgwhat, result, 0, 0);
		}
	}

}
