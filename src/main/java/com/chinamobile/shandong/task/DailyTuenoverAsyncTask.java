/*
 * Requests the dailyTurnover URL in the background and hands the raw response to the handler. The
 * page is fixed at index 1 with size 100, so entries past the first 100 are never fetched, and
 * execute arguments are ignored. A null result reports 1022, and any other text, even an error
 * body, reports 22.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * @PackageName com.chinamobile.shandong.task
 * @ClassName DailyTuenoverAsyncTask.java
 * @Description 获取当日成交量的异步类
 * 
 */
public class DailyTuenoverAsyncTask extends PublicAsyncTask {

	public DailyTuenoverAsyncTask(Context context, Handler handler) {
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
			result = HttpUtil.getHttp(Contents.Url.dailyTurnover,
					paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1022, null, 0, 0);
		}else {
			sendMessage(22, result, 0, 0);
		}
	}
}
