/*
 * Updates store settings in the background by sending six positional arguments to the EditStore
 * URL, all as strings: storeName, StoreLogo, weixinNum, themeId, isShowPhoneNo and otherContacts.
 * The reply is forwarded unparsed with code 37. A null result, which a short argument array or any
 * request exception produces, reports 0.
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
 * @ClassName EditStoreTask.java
 * @Description 异步编辑店铺的类
 * 
 */
public class EditStoreTask extends PublicAsyncTask {

	public EditStoreTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("storeName", arg0[0]);
			paramMap.put("StoreLogo", arg0[1]);
			paramMap.put("weixinNum", arg0[2]);
			paramMap.put("themeId", arg0[3]);
			paramMap.put("isShowPhoneNo", arg0[4]);
			paramMap.put("otherContacts", arg0[5]);
			result = HttpUtil.getHttp(Contents.Url.EditStore,
					paramMap);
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
			sendMessage(37, result, 0, 0);
		}
	}
}
