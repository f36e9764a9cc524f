/*
 * Sends a consignee ID, the only argument, to the SettingDefaultBook URL. It then turns the JSON
 * reply into a Handler message.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingDefaultBookTask extends PublicAsyncTask {

	public SettingDefaultBookTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("consignee_id", params[0]);
			
			result = HttpUtil.getHttp(Contents.Url.SettingDefaultBook, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// Sends 196 when the result code equals Contents.SUCCESS_CODE and 197 otherwise,
				// both carrying the raw body. Message 0 with no payload covers a null reply, text
				// JSONObject cannot parse, or a reply without the result-code key.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					sendMessage(196, result, 0, 0);
				} else {
					sendMessage(197,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
