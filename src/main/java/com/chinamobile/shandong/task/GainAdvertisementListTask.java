/*
 * Requests the GainAdvertisementList URL in the background with no parameters and forwards the
 * reply. onPostExecute prints the raw reply to standard output. It then sends 168 with the text
 * when the reply has at least one character, and 0 when the reply is null or has zero length.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GainAdvertisementListTask extends PublicAsyncTask {

	public GainAdvertisementListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            rStr = HttpUtil.getHttp(Contents.Url.GainAdvertisementList, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
        System.out.println("onPostExecute result =" + result);
        if (result != null && result.length() >= 1) {
            try {
                // The send sits inside a try so that if it throws, code 0 is sent instead.
                sendMessage(168, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        } else {
            sendMessage(0, null, 0, 0);
        }
	}

}
