/*
 * Loads roaming hot-sale activity data from the RoamActivitiesWithBaoKuanOrTeHui URL and passes
 * the result to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class GetRoamHotSaleProductsTask extends PublicAsyncTask {	
	/**
	 * The fully qualified class name, used as the tag when the result is logged.
	 */
	private static final String TAG = GetRoamHotSaleProductsTask.class.getName();	
	public GetRoamHotSaleProductsTask(Context c , Handler h)
	{
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Called with an empty map, so params is ignored.
			result = HttpUtil.getHttp( Contents.Url.RoamActivitiesWithBaoKuanOrTeHui, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "tester result:" + result);
		// Null means the request failed or threw and is sent as 0; any other body, even an empty
		// one, goes out as 162.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		}else
			sendMessage(162, result, 0, 0);
	}
}
