/*
 * Requests the category list for today's recommendations from the GetCategory URL and forwards it
 * to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedCategoryTask extends PublicAsyncTask{
	
	String page = null ;
	public GetTodayRecommedCategoryTask(Context c , Handler h)
	{
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Both flags are sent as the integer 0, not as strings, and are the same on every
			// call.
			hm.put( "showself" , 0 );
			hm.put( "showref" , 0 );
			result = HttpUtil.getHttp( Contents.Url.GetCategory, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
        // A null result sends 0; any other body, including an empty one, is sent as 137.
        if(result == null)
        {
        	sendMessage(0, null, 0, 0);
        }
        else
        {
        	sendMessage(137, result, 0, 0);
        }
	}

}
