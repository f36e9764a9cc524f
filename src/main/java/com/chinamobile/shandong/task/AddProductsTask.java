/*
 * Adds products by sending a productIds value to the server and maps the reply to a handler code.
 * It sends 124 when the result code matches the success code and 125 for any other parsed reply.
 * Code 0 means nothing came back or the reply isn't JSON with a result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品添加
 * 
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {

		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The whole id list travels as the single first argument. It is passed on unchanged
			// and written to the log before the request.
			hm.put("productIds", args[0]);
			Log.i("tasklog", args[0]);
			http = HttpUtil.getHttp(Contents.Url.AddProducts, hm);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {

			try {
				Log.i("tasklog", result);
				JSONObject jo = new JSONObject(result);
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.SUCCESS_CODE)) {

					sendMessage(124, result, 0, 0);
				} else {

					sendMessage(125, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}

	}

}
