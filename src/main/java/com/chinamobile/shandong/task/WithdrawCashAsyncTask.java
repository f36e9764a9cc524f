/*
 * Issues a withdrawal request with an empty parameter map through HttpUtil.getHttpObject, which
 * also receives the context. A reply is reported as code 135; no reply gives code 136 with no
 * payload, not the code 0 used by the other tasks here.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 提现任务
 */
public class WithdrawCashAsyncTask extends PublicAsyncTask {

	public WithdrawCashAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject(Contents.Url.WithDrawCash, hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(136, null, 0, 0);
		} else {
			sendMessage(135, result, 0, 0);
		}
	}
}
