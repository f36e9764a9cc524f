/*
 * Fetches one page of profit details from the GetProfitDetail URL, optionally filtered by month,
 * and tells the handler whether the reply is the first page or a later one.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetProfitDetailsAsyncTask extends PublicAsyncTask{
	
	/**
	 * Defaults to 1, so a call with a null page index is treated as the first page.
	 */
	int page = 1;
	
	public GetProfitDetailsAsyncTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			if(params[0] != null )
			{
				hm.put( "pageindex" , params[0] );
				// The index is put into the map before it is parsed; a non-numeric value throws,
				// the empty catch swallows it, and result stays null.
				page = Integer.parseInt(params[0]);
			}
			if( params[1] != null)
			{
				hm.put( "month" , params[1] );
			}
			// The page size is fixed at 20 rows for every request.
			hm.put("pagesize", 20);
			result = HttpUtil.getHttp(Contents.Url.GetProfitDetail, hm);
		} catch (Exception e) {
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result="+result);
		if(result == null)
		{
			sendMessage(0 , null , 0 ,0);
		}
		else if (page == 1)
		{
			sendMessage( 101 , result , 0 , 0);
		}
		else
		{
			sendMessage( 102 , result , 0 , 0);
		}
	}
}
