/*
 * Fetches one page of comments for a wall entry off the UI thread and reports the outcome to the
 * given handler. doInBackground returns the raw response text, or null on any exception, and
 * onPostExecute turns that into a message code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentTask extends PublicAsyncTask {

	public CommentTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// Expects wallId, startIndex and endIndex as the three arguments in that order; a
			// shorter array throws here, the catch leaves result null, and the caller receives
			// code 0.
			paramMap.put("wallId", params[0]);
			paramMap.put("startIndex", params[1]);
			paramMap.put("endIndex", params[2]);
			result = HttpUtil.getHttp(Contents.Url.GetCommentListByPage, paramMap);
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
		}else {
			try {
                JSONObject rJSONObject = new JSONObject(result);
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
                	sendMessage(160, result, 0, 0);
                }else {
                	sendMessage(161, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
		}
	}
}
