/*
 * Sends a mobile number to the SendPromotionsSms web service. It posts 84 with the reply, or 85
 * with no payload when the call returns null or throws.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class SendPromotionsSmsTask extends PublicAsyncTask{
	
	/**
	 * Takes the handler before the context, unlike most tasks in this package.
	 */
	public SendPromotionsSmsTask(Handler mhandler, Context mcontext) {
		mContext = mcontext;
		mHandler = mhandler; 
	}

	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("mobilePhone", params[0]);
			str = HttpUtil.getHttpObject(Contents.WebServiceName.SendPromotionsSms, hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(84, result, 0, 0);
		} else {
			sendMessage(85, null, 0, 0);
		}
	}

}
