/*
 * Sends a name/value pair to the ReportDebug URL and logs the reply under tag "wh". It then posts
 * a Handler message chosen from the JSON result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportDebugTask extends PublicAsyncTask {

	public ReportDebugTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("name", params[0]);
			hm.put("value", params[1]);
			result = HttpUtil.getHttp(Contents.Url.ReportDebug, hm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("wh", "ReportDebug:"+result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// Sends 198 for Contents.SUCCESS_CODE and 199 for any other code, both with the
				// raw body. A null reply, non-JSON text or a missing result-code key send 0 with
				// no payload.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					sendMessage(198, result, 0, 0);
				} else {
					sendMessage(199,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
