/*
 * Deletes products in the background and reports the server's verdict. The first argument is sent
 * unchanged as productIds. onPostExecute parses the reply and sends 40 when its result code equals
 * SUCCESS_CODE and 170 for any other code. It sends 0 for a null reply, or for one that is not
 * JSON or lacks the result-code key.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteProductAsyncTask extends PublicAsyncTask {

	public DeleteProductAsyncTask(Context con, Handler h) {
		mContext = con;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("productIds", params[0]);
            rStr = HttpUtil.getHttp(Contents.Url.DeleteProduct, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject rJSONObject = new JSONObject(result);
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
                	sendMessage(40, result, 0, 0);
                } else {
                	sendMessage(170, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
		}
	}
}
