/*
 * Loads the cart list off the UI thread with HttpUtil.getHttp and no request parameters, then
 * reports to the Handler via sendMessage. Null responses and parse failures send code 0 without a
 * payload. Otherwise the raw JSON goes out as 180 when its result code equals
 * Contents.SUCCESS_CODE and as 181 when it does not.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainCartListTask extends PublicAsyncTask{

	
	public GainCartListTask(Context c,Handler h)
	{
		mContext = c;
		mHandler = h;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			resJson = HttpUtil.getHttp(Contents.Url.GainCartList, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null)
		{
			sendMessage(0, null, 0, 0);
		}else
		{
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE))
				{
					sendMessage(180, result, 0, 0);
				}else
				{
					sendMessage(181, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
	

}
