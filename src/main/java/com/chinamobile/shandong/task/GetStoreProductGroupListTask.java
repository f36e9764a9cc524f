/*
 * Loads the store's product group list from the GetStoreProductGroupList web service and forwards
 * the result to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductGroupListTask extends PublicAsyncTask{
	public GetStoreProductGroupListTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// No request fields are added; only the context is passed along to getHttpObject.
			result = HttpUtil.getHttpObject(Contents.WebServiceName.GetStoreProductGroupList,hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
        // Failure sends 127 with no payload and success sends 126 with the raw response; no result
        // code inside the body is inspected.
        if(result == null)
        {
        	sendMessage( 127 , null , 0 , 0);
        }
        else
        {
        	sendMessage( 126 , result , 0 , 0);
        }
	}
}
