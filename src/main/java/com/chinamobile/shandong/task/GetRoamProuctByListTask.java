/*
 * Requests a page of roaming products filtered by category, jgid and sort from the
 * GetRoamProuctByList URL. It reports to the handler with codes that tell the first page apart
 * from later pages.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetRoamProuctByListTask extends PublicAsyncTask{

	
	/**
	 * Page index from params[1]'s sibling params[3], read by onPostExecute to choose the message
	 * code.
	 */
	private String mPage = null;
	
	public GetRoamProuctByListTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			
			// Four params are needed in this order. mPage is set only after all four entries are
			// read, and onPostExecute calls equals on it, so callers must supply all four.
			hm.put("categoryId", params[0]);
			hm.put("jgid", params[1]);
			hm.put("sortid", params[2]);
			hm.put("pageIndex", params[3]);
			
			mPage = params[3];
			
			result = HttpUtil.getHttp(Contents.Url.GetRoamProuctByList, hm);
			
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the exact string "1" counts as the first page: success gives 139 and failure gives
		// 140. Any other page, such as "2", gives 141 on success or 142 on failure.
		if(result == null)
        {
			if(mPage.equals("1"))
            {
                sendMessage( 140 , null , 0 ,0);
            }
            else
            {
                sendMessage( 142 , null , 0 , 0);
            }
        }
        else
        {
        	if(mPage.equals("1"))
            {
                sendMessage( 139 , result , 0 , 0);
            }
        	else
        	{
                sendMessage( 141 , result , 0 , 0);
        	}
        }		
	}

}
