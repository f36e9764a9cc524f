/*
 * Requests the dailyTVisits URL in the background with an empty parameter map and makes no use of
 * the execute arguments. onPostExecute does not parse the reply: a null result, which any
 * exception during the request produces, reports 1021, and any text reports 21 with that text
 * attached.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class DailyVisitAsyncTask extends PublicAsyncTask {

	public DailyVisitAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp(Contents.Url.dailyTVisits,
					paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1021, null, 0, 0);
		}else {
			sendMessage(21, result, 0, 0);
		}
	}
}
