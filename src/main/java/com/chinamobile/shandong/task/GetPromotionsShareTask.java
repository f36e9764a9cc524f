/*
 * Fetches promotion sharing data from the GetPromotionsShare web service and hands the raw reply
 * to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetPromotionsShareTask extends PublicAsyncTask{
	
	public GetPromotionsShareTask(Handler mhandler , Context mcontext)
	{
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected  String doInBackground(String... params) {
		String result = null ;
		try {
			// No request parameters are sent, and anything passed to execute is ignored.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetPromotionsShare,
					hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Code 82 carries the response on success; 83 signals failure with a null payload.
		if (result != null)
			sendMessage(82 , result , 0 , 0);
		else
			sendMessage(83 , null , 0 , 0);
	}

}
