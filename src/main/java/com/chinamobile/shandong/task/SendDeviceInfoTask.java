/*
 * Uploads params[0] under the "device_info" key through HttpUtil.getHttpObject and reports to the
 * Handler. It sends 95 with the reply, or 96 with no payload on a null reply or an exception.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class SendDeviceInfoTask  extends PublicAsyncTask{
	String mdeinfo = null;
	private static final String DEVICEINFO = "device_info";

	/**
	 * Takes the handler before the context, the reverse of most tasks in this package.
	 */
	public SendDeviceInfoTask(Handler mhandler, Context mcontext){
		mContext = mcontext;
		mHandler = mhandler; 
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String str = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put(DEVICEINFO, params[0]);
			str = HttpUtil.getHttpObject(Contents.WebServiceName.SendDeviceInfo, hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(96, null, 0, 0);
		} else {
			sendMessage(95, result, 0, 0);
		}
	}

}
