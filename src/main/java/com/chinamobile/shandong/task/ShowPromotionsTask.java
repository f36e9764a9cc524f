/*
 * Fetches one promotion, identified by the single argument, through the showPromotions web
 * service. It posts 118 with the reply, or 119 with no payload when the call returns null or
 * throws.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取促销信息
 */
public class ShowPromotionsTask extends PublicAsyncTask{
	
	public ShowPromotionsTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("promotionId", params[0]);
			// Unlike the getHttp-based tasks, this path also hands the context to HttpUtil.
			str = HttpUtil.getHttpObject(Contents.WebServiceName.showPromotions, hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(118, result, 0, 0);
		} else {
			sendMessage(119, null, 0, 0);
		}
	}

}
