/*
 * Sends the app-initialization request with origin "1" and prints the response to standard output.
 * Only when a response arrived does it post that response to the Handler as message 222.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class InitAppTask extends PublicAsyncTask{

	public InitAppTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
			String result = null;
			try {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("origin", "1");
				result = HttpUtil.getHttp(Contents.Url.InitApp, hm);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("InitAppTask=" + result);
		// A null result sends nothing, so the caller gets no message at all on failure, and any
		// exception from sending is swallowed.
		if (result != null) {
			try {
				sendMessage(222,result, 0, 0);
			} catch (Exception e) {

			}
		}
		
	}

}
