/*
 * Loads product categories from the getProductCategory web service for the category type given to
 * the constructor, and reports back through sendMessage.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetProductCategoryAsyncTask extends PublicAsyncTask{
	/**
	 * Sent as the "type" request parameter and also used to choose the message codes in
	 * onPostExecute; it must be non-null because onPostExecute calls equals on it.
	 */
	private String type = null;

	public GetProductCategoryAsyncTask(Context c , Handler h  , String t)
	{
		this.mContext = c;
		this.mHandler = h;
		this.type = t;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("type", type);
			result = HttpUtil.getHttpObject( Contents.WebServiceName.getProductCategory, hm,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		// Type "4" maps to 109 on success and 110 on failure, and type "1" maps to 113 and 114;
		// for any other type no message is sent at all.
		if( type.equals("4"))
		{
			if (result == null )
			{
				sendMessage( 110 , null , 0 , 0);
			}
			else
			{
				sendMessage( 109 , result , 0 , 0);
			}
		}
		else if( type.equals("1") )
		{
			if (result == null )
			{
				sendMessage( 114 , null , 0 , 0);
			}
			else
			{
				sendMessage( 113 , result , 0 , 0);
			}
		}
	}

}
