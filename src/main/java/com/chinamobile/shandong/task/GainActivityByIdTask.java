/*
 * Fetches one activity from the GainActivityById URL in the background, sending the first argument
 * as id and the second as Type. Any non-null reply goes to the handler unparsed with code 169. A
 * null result, from a missing argument or any request exception, reports 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GainActivityByIdTask extends PublicAsyncTask {

	public GainActivityByIdTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("id", params[0]);
            paraMap.put("Type", params[1]);
            rStr = HttpUtil.getHttp(Contents.Url.GainActivityById, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
}
