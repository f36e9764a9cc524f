/*
 * Requests the GainActivitiesWithBaoKuanOrTeHui URL in the background with an empty parameter map,
 * so execute arguments play no part. The reply text is forwarded unparsed with code 169, and a
 * null result from any exception reports 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GainActivitiesWithBaoKuanOrTeHuiTask extends PublicAsyncTask {

	String page = null;
	
	public GainActivitiesWithBaoKuanOrTeHuiTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            rStr = HttpUtil.getHttp(Contents.Url.GainActivitiesWithBaoKuanOrTeHui, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A zero-length reply is non-null, so it still goes out as 169.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
}
