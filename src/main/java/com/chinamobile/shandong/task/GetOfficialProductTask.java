/*
 * Requests official products with sort set to 1 and reports to the Handler. The code it sends
 * depends on both the outcome and the page field. A null or "1" page counts as the first page,
 * giving 103 for a response and 104 for null. Any other page value gives 105 and 106.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetOfficialProductTask extends PublicAsyncTask {
	
	
	/**
	 * Package-visible and null by default; its only use is choosing between first-page and
	 * later-page codes in onPostExecute.
	 */
	String page = null;
	
	private static final String TAG = "GetTodayRecommedTask";
	
	public GetOfficialProductTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
		Log.i("zzzz", "GetOfficialProductTask");

	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("sort", "1");
			resJson = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetOfficialProduct, hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			Log.i("zzzz", "result:"+result);
			int msgwhat;
			if (page != null && !page.equals("1")) 
				msgwhat = 106;
			else 
				msgwhat = 104;
			sendMessage(msgwhat, null, 0, 0);
		} else {
			int msgwhat;
			if (page != null && !page.equals("1")) 
				msgwhat = 105;
			else 
				msgwhat = 103;
			sendMessage(msgwhat, result, 0, 0);
		}
	}

}
