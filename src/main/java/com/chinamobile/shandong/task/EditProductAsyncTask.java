/*
 * Calls the EditProduct web service on a background thread, sending the first two arguments as
 * productid and description through getHttpObject with the context. The reply is not inspected:
 * any non-null text reports 38, and only a null result from an exception reports 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class EditProductAsyncTask extends PublicAsyncTask {

	public EditProductAsyncTask(Context con, Handler h) {
		mContext = con;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("productid", params[0]);
            paraMap.put("description", params[1]);
            rStr = HttpUtil.getHttpObject(Contents.WebServiceName.EditProduct, paraMap, mContext);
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
			sendMessage(38, result, 0, 0);
		}
	}

}
