/*
 * Records a product share for a store in the background and posts the raw reply to the handler
 * given at construction. It builds the Message itself and never parses the reply: code 62 means
 * some text came back, and 63 means none did.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 商品分享添加
 * 
 */
public class AddProductShareAsyncTask extends AsyncTask<String, Void, String> {
	Context context = null;

	Handler handler = null;

	public AddProductShareAsyncTask(Context context, Handler handler) {
		this.context = context;

		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("storeid", args[0]);
			hm.put("productid", args[1]);
			hm.put("integralid", args[2]);
			hm.put("sharetype", args[3]);
			http = HttpUtil.getHttp(Contents.Url.AddProductShare, hm);
		} catch (Exception e) {
		}
		// Any exception here, including one from an args array shorter than four, is swallowed
		// without a trace. The only sign of failure is the null returned, which onPostExecute
		// turns into code 63.
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 63;
		} else {
			msg.what = 62;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);

	}
}
