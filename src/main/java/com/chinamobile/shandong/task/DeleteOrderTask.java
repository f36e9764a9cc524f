/*
 * Deletes one order in the background by sending the first argument as orderId to the DeleteOrder
 * URL. The response is not checked, so any non-null text, including a server error body, is passed
 * on with code 44. Only a null result from an exception during the request gives 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class DeleteOrderTask extends PublicAsyncTask {

	public DeleteOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("orderId", params[0]);
            rStr = HttpUtil.getHttp(Contents.Url.DeleteOrder, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			sendMessage(44, result, 0, 0);
		}
	}

}
