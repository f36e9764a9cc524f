/*
 * Sends a product ID, a num value and a SKU ID, in that argument order, to the SetProductNum URL.
 * It then messages the Handler according to the JSON result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetProductNumTask extends PublicAsyncTask {

	public SetProductNumTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("productId", params[0]);
			hm.put("num", params[1]);
			hm.put("skuid", params[2]);
			result  = HttpUtil.getHttp(Contents.Url.SetProductNum, hm);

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
				// Sends 204 on Contents.SUCCESS_CODE and 205 on any other code, both with the raw
				// body. A null reply, unparsable text or a missing result-code key send 0.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					sendMessage(204, result, 0, 0);
				} else {
					sendMessage(205, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
