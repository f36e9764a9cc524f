/*
 * Fetches today's roaming recommendations from the RoamTodayRecommed URL with no parameters. It
 * reports to the handler with codes that depend on the page field and on whether a reply arrived.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class GetRoamRecommedTask extends PublicAsyncTask{
	private static final String TAG = "GetRoamRecommedTask";
	
	/**
	 * Compared in onPostExecute, where null or "1" counts as the first page.
	 */
	String page = null ;
	public GetRoamRecommedTask(Context c , Handler h)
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
			result = HttpUtil.getHttp( Contents.Url.RoamTodayRecommed, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "tester result:" + result);
		int msgwhat;
		// Failure gives 104 for the first page and 106 for later pages, both with a null payload;
		// success gives 103 or 105 with the body.
		if (result == null)
		{
			if(page != null && !page.equals("1"))
			{
				msgwhat = 106;
			}
			else
			{
				msgwhat = 104;
			}
			sendMessage(msgwhat , null , 0 , 0);
		}
		else
		{
			if(page != null && !page.equals("1")) 
			{
				msgwhat = 105;
			}
			else
			{
				msgwhat = 103;
			}
			sendMessage(msgwhat , result , 0 , 0);
		}
	}
}
