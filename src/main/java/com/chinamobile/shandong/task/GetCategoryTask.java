/*
 * Loads categories for two flags and posts the result directly on mHandler rather than through
 * sendMessage. execute takes the showself value, then the showref value. Missing arguments or a
 * failed request leave the result null. The message carries code 72 on a success result code and
 * 73 in every other case.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCategoryTask extends PublicAsyncTask{

	
	public GetCategoryTask(Context c,Handler h)
	{
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String ,Object> hm = new HashMap<String, Object>();
			hm.put("showself", params[0]);
			hm.put("showref", params[1]);
			resJson = HttpUtil.getHttp(Contents.Url.GetCategory, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		if(result == null)
		{
			msg.what = 73;
		}else
		{
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE))
				{
					msg.what = 72;
				}else
				{
					msg.what = 73;
				}
			} catch (Exception e) {
				msg.what = 73;
			}
		}
		// The response is attached even on failure, so a handler for 73 may receive null or an
		// error body.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
	
	
	
}
