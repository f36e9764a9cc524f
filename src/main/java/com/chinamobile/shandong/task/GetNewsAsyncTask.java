/*
 * Fetches the information list through the getInformationList web service, which takes mContext,
 * and reports through sendMessage. The response is not parsed here. Any non-null string is sent as
 * code 25, and a null caused by an exception in the request is sent as 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

//获取资讯
public class GetNewsAsyncTask extends PublicAsyncTask {

	public GetNewsAsyncTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttpObject(
					Contents.WebServiceName.getInformationList, hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(25, result, 0, 0);
		}
	}

}
