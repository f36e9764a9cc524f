/*
 * Fetches the customer list from the GetCustomerList service on a background thread, sending an
 * empty parameter map. The reply goes to the Handler as code 14, or code 0 with null if the call
 * throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取客户列表
 * 
 */
public class GetCustomerListThread extends PublicThread {

	public GetCustomerListThread(Handler mHandler, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetCustomerList, params, mContext);

			sendMessage(14, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
