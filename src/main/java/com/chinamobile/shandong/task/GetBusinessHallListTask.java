/*
 * Fetches the business hall list with an empty parameter map and hands the raw response to the
 * Handler. No JSON is inspected, so any non-null string, including one that reports a server
 * error, goes out as code 224. Only a null, caused by a thrown exception, sends 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetBusinessHallListTask extends PublicAsyncTask{

	public GetBusinessHallListTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String ... params) {
		String resJson = null;
		
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttp(Contents.Url.GetBusinessHallList, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(224, result, 0, 0);
		}
	}
}
