/*
 * Asks the server to change a product SKU's quantity, taking product ID, change type and SKU ID in
 * that order. It then turns the JSON reply into a Handler message.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProductNumTask extends PublicAsyncTask {

	public ModifyProductNumTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("productId", params[0]);
			hm.put("type", params[1]);
			hm.put("skuid", params[2]);
			
			result = HttpUtil.getHttp(Contents.Url.ModifyPrpductNum, hm);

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
				// JSONObject throws on non-JSON text, and getString throws when the result-code
				// key is missing; both land in the catch and send 0. A matching success code sends
				// 186 and anything else sends 187, each with the raw body.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					sendMessage(186, result, 0, 0);
				} else {
					sendMessage(187,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
