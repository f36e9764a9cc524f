/*
 * Withdraws a praise from a wish-wall entry for a user and reports the outcome to the handler. It
 * sends 210 when the reply's result code equals the success code and 211 for other parsed replies.
 * Code 0 means no reply came or parsing failed.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelWishingPraiseTask extends PublicAsyncTask {
	public CancelWishingPraiseTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// args[0] is the wall entry id and args[1] is the current user id. Both are required,
			// since a shorter array throws into the catch and results in code 0.
			hm.put("wallId", args[0]);

			hm.put("currentUserId", args[1]);

			http = HttpUtil.getHttp(Contents.Url.CancelWishingPraise, hm);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("tasklog", "取消赞result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.SUCCESS_CODE)) {
					sendMessage(210, result, 0, 0);
				} else {
					sendMessage(211, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
