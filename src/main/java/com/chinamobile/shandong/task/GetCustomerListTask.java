/*
 * Fetches customers at a fixed page and page size and reports the raw response through
 * sendMessage. A null result sends 0 and any string sends 14. The exception branch in
 * doInBackground decides which of the two the caller sees.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerListTask extends PublicAsyncTask {

	private static final String TAG = GetCustomerListTask.class.getName();

	/**
	 * Page 1 with up to 100 entries; nothing in this class changes either value.
	 */
	private int pageindex = 1;
	private int pagesize = 100;

	public GetCustomerListTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("pageindex", pageindex);
			hash.put("pagesize", pagesize);
			resJson = HttpUtil.getHttp(Contents.Url.GetCustomerList, hash);
		} catch (Exception e) {
			e.printStackTrace();
			// When the exception message equals the string resource layout_activitycustomer_list,
			// the result becomes an empty string. onPostExecute then reports 14 with empty content
			// instead of 0.
			if (mContext.getString(R.string.layout_activitycustomer_list)
					.equals(e.getMessage())) {
				resJson = "";
			}
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "result = " + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(14, result, 0, 0);
		}
	}

}
