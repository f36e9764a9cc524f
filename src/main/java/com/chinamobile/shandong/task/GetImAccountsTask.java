/*
 * Loads one page of accounts through the GetBrandsImAccounts web service and posts the reply on
 * its own Handler, without PublicAsyncTask. The constructor's page index is sent under the key
 * pageIndex. Exceptions are swallowed, so a failed call shows up only as code 154 with a null
 * object. Any returned string, left unparsed, gives code 153.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetImAccountsTask extends AsyncTask<Void, Void, String>{
	
	Context context = null;
	Handler handler = null;
	int pageindex =0 ;
	
	public static final int TYPE_INIT = 0;
	public static final int TYPE_REFRESH =1 ;
	
	public  GetImAccountsTask (Context context ,Handler h , int pageindex){
		this.context = context;
		this.handler = h;
		this.pageindex = pageindex;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String json = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pageIndex", pageindex);
			json  =HttpUtil.getHttpObject(Contents.WebServiceName.GetBrandsImAccounts, hashMap, context);
		} catch (Exception e) {
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (null == result)
		{
			msg.what = 154;
		}
		else
		{
			msg.what = 153;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}

}
