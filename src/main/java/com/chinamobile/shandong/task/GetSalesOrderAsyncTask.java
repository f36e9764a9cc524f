/*
 * Requests sales order figures for one count date from the GetSalesOrder URL and sends the reply
 * to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetSalesOrderAsyncTask extends PublicAsyncTask {
	
	public GetSalesOrderAsyncTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] is passed unchanged as the countdate value; its format is not checked
			// here.
			hm.put("countdate", params[0]);
			result = HttpUtil.getHttp(Contents.Url.GetSalesOrder, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result sends 0 with no payload; otherwise 36 carries the body.
		if(result == null)
			sendMessage( 0 , null , 0 ,0);
		else
			sendMessage( 36 , result , 0 , 0);
	}
}
