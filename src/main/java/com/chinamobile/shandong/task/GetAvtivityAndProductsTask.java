/*
 * Calls the GetAvtivityAndProducts web service through HttpUtil.getHttpObject, which takes the
 * task's Context, and reports the reply through sendMessage. Unlike the result-code checks in the
 * cart, area and address tasks, success here means the JSON field result reads as the string true,
 * which gives code 162. Any other value gives 163, and a null or unparseable reply gives 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAvtivityAndProductsTask extends PublicAsyncTask {
	
	public GetAvtivityAndProductsTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			resJson = HttpUtil.getHttpObject(Contents.WebServiceName.GetAvtivityAndProducts,hm , mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				System.out.println("GetAvtivityAndProductsIndex jo="+jo.toString());
				// A missing result field throws inside getString and is reported as 0 by the
				// catch, not as 163.
				if (jo.getString("result").equals("true")) {
					sendMessage(162, result, 0, 0);
				} else {
					sendMessage(163, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
