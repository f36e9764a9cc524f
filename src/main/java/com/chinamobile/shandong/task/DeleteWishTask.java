/*
 * Deletes a wall entry in the background and reports whether the server accepted it. The first
 * argument is sent as wallId. onPostExecute calls super first, then parses the reply. It sends 149
 * when the result code equals SUCCESS_CODE, 150 for any other code, and 0 when the reply is null,
 * is not JSON or has no result-code key.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteWishTask extends PublicAsyncTask {

	public DeleteWishTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
    }

	@Override
	protected String doInBackground(String... arg0) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("wallId", arg0[0]);
            rStr = HttpUtil.getHttp(Contents.Url.DeleteWishing, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        if (result == null) {
        	sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject rJSONObject = new JSONObject(result);
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
                	sendMessage(149, result, 0, 0);
                }else {
                	sendMessage(150, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
        }
	}
}
