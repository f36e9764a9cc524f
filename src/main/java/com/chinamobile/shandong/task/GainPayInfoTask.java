/*
 * Requests payment information for one order and forwards the server's answer through sendMessage.
 * doInBackground sends the first execute argument as orderNo and the second as payment, returning
 * null if the request throws. onPostExecute sends 208 for a success result code, 209 for any other
 * code, and 0 for null or malformed JSON.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainPayInfoTask extends PublicAsyncTask {

	
	public GainPayInfoTask(Context c,Handler h)
	{
		mContext = c;
		mHandler = h;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			// Fewer than two execute arguments throw here, and the catch turns that into a null
			// result and so code 0.
			hm.put("orderNo", params[0]);
			hm.put("payment", params[1]);
			resJson = HttpUtil.getHttp(Contents.Url.GainPayInfo, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result == null)
		{
			sendMessage(0, null, 0, 0);
		}else
		{
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE))
				{
					sendMessage(208, result, 0, 0);
				}else
				{
					sendMessage(209, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
