/*
 * Fetches the product list for a store through the GetProductList web service and forwards the raw
 * response to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获得商品列表
 */
public class GetProductListAsyncTask extends PublicAsyncTask{
	
	
	
	public GetProductListAsyncTask(Handler mhandler , Context mcontext)
	{
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected  String doInBackground(String... params) {
		String result = null ;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params[0] is the store id and params[1] the sort value, both passed on as strings
			// without parsing.
			hashMap.put("storeid", params[0]);
			hashMap.put("sort", params[1]);
			result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetProductList,
					hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Success sends 16 with the response; failure sends 1016, which is the success code plus
		// 1000, with no payload.
		if (result != null)
			sendMessage(16 , result , 0 , 0);
		else
			sendMessage(1016 , null , 0 , 0);
	}

}
