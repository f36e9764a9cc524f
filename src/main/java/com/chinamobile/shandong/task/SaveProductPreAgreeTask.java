/*
 * Submits a product pre-agreement record built from seven positional arguments plus the app key.
 * It posts message 225 with the reply, or message 0 with no payload when the request returns null
 * or throws.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class SaveProductPreAgreeTask extends PublicAsyncTask {

	public SaveProductPreAgreeTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The argument order is product ID, business hall ID, Named, mobile phone, pre-agree
			// date, store ID and share-master ID; AppId comes from Contents.APPKEY, not from the
			// caller.
			hm.put("ProductId", params[0]);
			hm.put("BusinessHallId", params[1]);
			hm.put("Named", params[2]);
			hm.put("MobilePhone", params[3]);
			hm.put("PreAgreeDate", params[4]);
			hm.put("StoreId", params[5]);
			hm.put("ShareMasterId", params[6]);
			hm.put("AppId", Contents.APPKEY);
			
			result = HttpUtil.getHttp(Contents.Url.SaveProductPreAgree, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(225, result, 0, 0);
		}
	}

}
