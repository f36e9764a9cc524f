/*
 * Fetches the area list on a background thread with HttpUtil.getAreaHttp and an empty parameter
 * map, then reports the outcome through the inherited sendMessage. A failed request is logged
 * under tag wh and yields null. onPostExecute sends code 0 for null or unparseable JSON, 194 when
 * the result code equals Contents.SUCCESS_CODE, and 195 otherwise.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainAreaListTask extends PublicAsyncTask {

	public GainAreaListTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getAreaHttp(Contents.Url.GainAreaList,hm);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("wh", "获取城市fail:"+e.toString());
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("wh", "111111result:"+result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// getString throws when the result-code key is missing, so such a reply falls into
				// the catch and reports 0 with no payload.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					sendMessage(194, result, 0, 0);
				} else {
					sendMessage(195, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
