/*
 * Requests the dailyOrders URL in the background and passes the reply to the handler. The request
 * always asks for page 1 with 100 entries and ignores any arguments given to execute. A null
 * result, from any exception, reports 1020; any other text reports 20 with the raw text, unparsed.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class DailyOrderAsyncTask extends PublicAsyncTask {

	public DailyOrderAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("pageindex", 1);
			paramMap.put("pagesize", 100);
			result = HttpUtil.getHttp(Contents.Url.dailyOrders,
					paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1020, null, 0, 0);
		}else {
			sendMessage(20, result, 0, 0);
		}
	}
}
