/*
 * Fetches the roaming advertisement list from the RoamAdvertisementList URL and forwards it to the
 * handler, treating an empty body as a failure.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**漫游广告位
 */
public class GetRoamAdvertisementListTask extends PublicAsyncTask{
	/**
	 * The fully qualified class name, used as the log tag.
	 */
	private static final String TAG = GetRoamAdvertisementListTask.class.getName();
	public GetRoamAdvertisementListTask(Context c , Handler h)
	{
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// No parameters are sent, so the map stays empty.
			result = HttpUtil.getHttp( Contents.Url.RoamAdvertisementList, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "tester result ="+result);
		// Both null and an empty string count as failure; they send 0 and return early.
		if( result == null || result.length() < 1 )
		{
			sendMessage( 0 , null , 0 , 0);
			return;
		}
		// If sending 168 with the body throws, a second message with code 0 and no payload is
		// attempted.
		try
		{
			sendMessage(168, result, 0, 0);
		}
		catch (Exception e)
		{
			sendMessage( 0 , null , 0 , 0);
		}
	}

}
