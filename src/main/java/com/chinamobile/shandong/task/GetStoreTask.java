/*
 * Fetches the store record from the GainStore URL and tells the handler whether it arrived.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetStoreTask extends PublicAsyncTask {
	public GetStoreTask(Handler mhandler, Context mcontext) {
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// No parameters are sent, so params is ignored.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp(Contents.Url.GainStore, hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null covers both a failed request and a caught exception; codes 15 and 1015 differ by
		// 1000.
		if (result != null)
			sendMessage(15, result, 0, 0); // 店铺获取成功
		else
			sendMessage(1015, null, 0, 0); // 店铺获取失败
	}

}
