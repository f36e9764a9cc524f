/*
 * Fetches the integral list with no request parameters. It extends AsyncTask directly instead of
 * PublicAsyncTask, so it builds and sends its own Handler message.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class getGetIntegralListAsyncTask extends AsyncTask<Void, Void, String>{
	Context context = null;
	Handler handler = null;
	
	public getGetIntegralListAsyncTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
    }

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp(Contents.Url.GetIntegralList, hm);
		} catch (Exception e) {
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The handler must be non-null; the constructor stored it, and onPostExecute dereferences
		// it here on the main thread.
		Message msg = handler.obtainMessage();
		
		if (result == null) {
			// Code 61 marks no reply and code 60 marks a reply; obj carries the reply in both
			// cases, so it is null in the first.
			msg.what = 61;
		} else {
			msg.what = 60;
		}
		
		msg.obj = result;
		
		msg.arg1 = 0;
		msg.arg2 = 0;
		
		handler.sendMessageDelayed(msg, 0);
	}

}
