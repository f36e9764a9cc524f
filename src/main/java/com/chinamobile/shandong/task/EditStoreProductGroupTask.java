/*
 * Calls the EditStoreProductGroup web service in the background. It needs four arguments in the
 * order groupId, title, productId, description; fewer throws inside the try and leaves the result
 * null. onPostExecute reports 131 for that null result and 130 for any reply text, without
 * checking the reply's result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * @PackageName com.chinamobile.shandong.task
 * @ClassName EditStoreProductGroupTask.java
 * @Description 异步编辑商品组合类
 * 
 */
public class EditStoreProductGroupTask extends PublicAsyncTask {

	public EditStoreProductGroupTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("groupId", arg0[0]);
			paramMap.put("title", arg0[1]);
			paramMap.put("productId", arg0[2]);
			paramMap.put("description", arg0[3]);
			result = HttpUtil.getHttpObject(
					Contents.WebServiceName.EditStoreProductGroup, paramMap,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(131, null, 0,
					0);
		} else {
			sendMessage(130, result, 0, 0);
		}
	}
}
