/*
 * Fetches a single information item via the getInformation web service, using the first execute
 * argument as id. Its failure code differs from most tasks here: a null result, from any thrown
 * exception, sends 121. Any non-null string is forwarded unparsed as 120.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetInformationTask extends PublicAsyncTask {

	public GetInformationTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", params[0]);
			resJson = HttpUtil.getHttpObject(
					Contents.WebServiceName.getInformation, hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(120, result, 0, 0);
		} else {
			sendMessage(121, null, 0, 0);
		}
	}
}
