/*
 * Requests one page of today's recommendations and posts the outcome to the Handler given at
 * construction. Message 103 carries the response body, and message 0 with no payload means the
 * request returned null or threw.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取今日推荐
 */
public class GetTodayRecommedTask extends PublicAsyncTask {
	private static final String TAG = "GetTodayRecommedTask";
	String page = null;
	
	public GetTodayRecommedTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] is the page to fetch ("" for the first).
			hm.put("pageIndex", params[0]);
			str = HttpUtil.getHttp(Contents.Url.TodayRecommed, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			// Calling execute with no arguments makes params[0] throw, which is caught and leaves
			// the result null, so that case also ends here.
			sendMessage(0, null, 0, 0);
		}else {
			sendMessage(103, result, 0, 0);
		}
	}

}
