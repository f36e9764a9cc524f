/*
 * Loads one product by id through the GetProduct web service and passes the raw response to the
 * handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetProductTask extends PublicAsyncTask {
	public GetProductTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("id", params[0]);
			result = HttpUtil.getHttpObject(Contents.WebServiceName.GetProduct,hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
        // Unlike GetProductByIdTask, no result code in the body is checked: any non-null response
        // is sent as 122, and only a null result gives 123, which carries no payload.
        if(result == null)
        {
        	sendMessage( 123 , null , 0 , 0);
        }
        else
        {
        	sendMessage( 122 , result , 0 , 0);
        }
	}

}
