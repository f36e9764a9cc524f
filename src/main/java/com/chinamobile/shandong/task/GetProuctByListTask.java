/*
 * Requests a page of products filtered by category, jgid and sort from the GetProductByList URL
 * and forwards the body to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetProuctByListTask extends PublicAsyncTask{

	
	private String mPage = null;
	
	public GetProuctByListTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			
			// Expects four params in this order; fewer throws ArrayIndexOutOfBoundsException,
			// which is caught below, so the task reports failure.
			hm.put("categoryId", params[0]);
			hm.put("jgid", params[1]);
			hm.put("sortid", params[2]);
			hm.put("pageIndex", params[3]);
			
			mPage = params[3];
			
			result = HttpUtil.getHttp(Contents.Url.GetProductByList, hm);
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Every non-null response is sent as 139 whatever the page; a null result gives 0.
		if(result == null)
        {
            sendMessage( 0 , null , 0 ,0);
        }
        else
        {
            sendMessage( 139 , result , 0 , 0);
        }		
	}

}
