/*
 * Sends a praise for one item id and turns the reply into a handler message. Success needs two
 * checks: the top-level result code must equal the success code, and the nested data object's
 * status must equal the praise-success status. Only then is 213 sent; any other parsed reply gives
 * 214.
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
 * 商品点赞
 * 
 */
public class AddPraiseTask extends PublicAsyncTask {

	public AddPraiseTask(Context context, Handler handler) {

		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("id", args[0]);
			http = HttpUtil.getHttp(Contents.Url.AddPraise, hm);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("tasklog", "商品点赞result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// A missing result code, data object or status field makes the JSON getters throw.
				// That lands in the catch and yields code 0 rather than 214.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.SUCCESS_CODE)) {
					JSONObject jo2 = jo.getJSONObject(Contents.HttpKey.Data);
					if (jo2.getString(Contents.IntentKey.STATUS).equals(
							Contents.PRAISESUCCESS_STATUS)) {

						sendMessage(213, result, 0, 0);
					} else {
						sendMessage(214, result, 0, 0);
					}
				} else {

					sendMessage(214, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
