/*
 * Submits an order in the background and reports the outcome to the handler. The caller passes the
 * whole order as one string, which is sent as orderdata. The JSON result code decides the message:
 * 208 for SUCCESS_CODE or 6033, 209 for any other code, and 0 for a missing or unparseable
 * response.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitOrderTask extends PublicAsyncTask {

	public CommitOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("orderdata", arg[0]);
			result = HttpUtil.getHttp(Contents.Url.CommitOrder, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
                // Parsing and the key lookup both throw on bad input, so a body that is not JSON
                // or lacks the result-code key reports 0, not 209.
                JSONObject rJSONObject = new JSONObject(result);
                // "6033" is handled like a successful commit
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE) 
                		|| rJSONObject.getString(Contents.HttpKey.ResultCode).equals("6033")) {
                	sendMessage(208, result, 0, 0);
                }else {
                	sendMessage(209, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
		}
	}
}
