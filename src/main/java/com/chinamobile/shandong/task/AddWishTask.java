/*
 * Submits a wish with a title and content in the background and posts the raw reply to the handler
 * without parsing it. It keeps its own context and handler fields and builds the Message itself.
 * It signals 147 when text came back and 148 when the request produced nothing, and the reply text
 * rides in msg.obj either way.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class AddWishTask extends AsyncTask<String, Void, String> {
	Context context = null;

	Handler handler = null;

	public AddWishTask(Context context, Handler handler) {
		this.context = context;

		this.handler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("title", args[0]);
			hm.put("content", args[1]);

			http = HttpUtil.getHttp(Contents.Url.AddWish, hm);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 148;
		} else {
			msg.what = 147;

		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);

	}
}
