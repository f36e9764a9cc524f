/*
 * Fetches one page of a store's product list from the GetStoreProductList URL using sort,
 * sequence, keyword and category filters. It then reports to the handler with codes that tell
 * first and later pages apart.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

/**
 * 获得商品列表
 */
public class GetStoreProductListAsyncTask extends PublicAsyncTask{
	/**
	 * Public, so a caller can set it before execute; it is sent as the "sequence" field and is 0
	 * if left unset.
	 */
	public int sequence;
	
	/**
	 * Page index from params[1], used by onPostExecute.
	 */
	String page = null ;
	
	public GetStoreProductListAsyncTask(Handler mhandler , Context mcontext)
	{
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected  String doInBackground(String... params) {
		String result = null ;
		try {
			page  = params[1]   ;
			Log.i( "" , "page="+page );
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// A non-numeric sort throws and is caught, so result stays null and the handler gets
			// 0.
			hashMap.put("sort", Integer.parseInt(params[0]));
			hashMap.put("sequence",sequence);
			hashMap.put("pageindex", params[1]);
			if(params[2] != null ){
				hashMap.put("keywords", params[2]); //关键词，不需要则为空
			}
			else
			{
				hashMap.put("keywords",""); //关键词，不需要则为空
			}
			// Left out of the request when null.
			if(params[3] != null ){
				hashMap.put("categoryId", params[3]); //分类ID，不需要则不传此字段
			}
			result = HttpUtil.getHttp(
					Contents.Url.GetStoreProductList,
					hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		int msgwhat ;
		// Unlike GetPreferenceTask, every failure sends 0 whatever the page. Success gives 78 for
		// page "1" or null, and 80 for any other page, for example "3".
		if (result == null)
		{
			msgwhat = 0;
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
