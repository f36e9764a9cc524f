/*
 * Requests the promotion list from the getPromotionList web service with no parameters and
 * forwards the response to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetPromotionAsyncList extends PublicAsyncTask{
	
	public GetPromotionAsyncList(Context c , Handler h)
	{
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			// The map is empty, so the service is called without arguments and params is ignored.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject( Contents.WebServiceName.getPromotionList, hm,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		// A null result, whether from a failed call or a caught exception, sends 0; otherwise the
		// raw body goes out under 27.
		if (result == null )
		{
			sendMessage( 0 , null , 0 , 0);
		}
		else
		{
			sendMessage( 27 , result , 0 , 0);
		}
	}

}
