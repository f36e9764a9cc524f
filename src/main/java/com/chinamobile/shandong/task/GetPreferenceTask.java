/*
 * Requests one page of the preference list from the GetPreferenceList web service and reports the
 * outcome to the handler through sendMessage. doInBackground builds the request from four string
 * params (sort, page index, keywords, category id) and records the page. onPostExecute then uses
 * that page, and whether a response came back, to pick one of four message codes.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class GetPreferenceTask  extends PublicAsyncTask{
	
	
	/**
	 * Page index from params[1], kept so onPostExecute can tell the first page from later ones.
	 */
	String page = null ;
	
	public GetPreferenceTask(Handler mhandler , Context mcontext)
	{
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected  String doInBackground(String... params) {
		String result = null ;
		try {
			// Assigned before any parsing, so the page is known even when the request fails later
			// on.
			page  = params[1]   ;
			Log.i( "" , "page="+page );
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// A non-numeric sort throws NumberFormatException, which is caught below, so result
			// stays null.
			hashMap.put("sort", Integer.parseInt(params[0]));
			hashMap.put("pageindex", params[1]);
			if(params[2] != null ){
				hashMap.put("keywords", params[2]); //关键词，不需要则为空
			}
			else
			{
				hashMap.put("keywords",""); //关键词，不需要则为空
			}
			// Unlike keywords, categoryId is left out of the map entirely when it is null.
			if(params[3] != null ){
				hashMap.put("categoryId", params[3]); //分类ID，不需要则不传此字段
			}
			result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetPreferenceList,
					hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		int msgwhat ;
		// Example: page "2" with no response gives 81, while page "1" or a null page gives 79;
		// with a response the same pages give 80 and 78.
		if (result == null)
		{
			if(page != null && !page.equals("1"))
			{
				msgwhat = 81;
			}
			else
			{
				msgwhat = 79;
			}
		}
		else
		{
			if(page != null && !page.equals("1")) 
			{
				msgwhat = 80;
			}
			else
			{
				msgwhat = 78;
			}
		}
			sendMessage(msgwhat , result , 0 , 0);

	}

}
