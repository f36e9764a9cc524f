/*
 * Deletes a product group through the DeleteStoreProductGroup web service on a background thread,
 * sending the first argument as groupId. The call goes through getHttpObject, which also receives
 * mContext. A null result reports 133, and any other text, whatever it contains, reports 132 with
 * that text.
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
 * @ClassName DeleteStoreProductGroupTask.java
 * @Description 异步删除商品组合类
 * 
 */
public class DeleteStoreProductGroupTask extends PublicAsyncTask {

	public DeleteStoreProductGroupTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("groupId", arg0[0]);
			result = HttpUtil.getHttpObject(Contents.WebServiceName.DeleteStoreProductGroup,
					paramMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(133, null, 0, 0);
		}else {
			sendMessage(132, result, 0, 0);
		}
	}
}
