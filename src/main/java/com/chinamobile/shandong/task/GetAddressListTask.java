/*
 * Retrieves the address list from Contents.Url.GainBookList in the background and logs the
 * exception text under tag wh when the call fails. The response is then classified on the UI
 * thread. Null, or JSON without a readable result code, sends 0; a result code equal to
 * Contents.SUCCESS_CODE sends 188, and any other sends 189, both carrying the raw JSON.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAddressListTask extends PublicAsyncTask {

	public GetAddressListTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttp(Contents.Url.GainBookList, hm);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("wh", "获取地址fail:"+e.toString());

		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.SUCCESS_CODE)) {
					sendMessage(188, result, 0, 0);
				} else {
					sendMessage(189, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
