/*
 * Requests the MyProfit URL with no parameters and posts the reply to the Handler as message 28.
 * When the request returns null or throws, it sends message 0 with no payload instead.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class MyProfitAsyncTask extends PublicAsyncTask {

	public MyProfitAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			
			result = HttpUtil.getHttp(Contents.Url.MyProfit, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			sendMessage(28, result, 0, 0);
		}
	}

}
