/*
 * Looks up one customer by integer ID through the GetCustomer service on a background thread and
 * posts the reply to the Handler as code 13. An exception posts code 0 with null.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 根据客户ID获取客户信息
 * 
 */
public class GetCustomerThread extends PublicThread {
	private int customerid;

	public GetCustomerThread(Handler mHandler, int customerid, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.customerid = customerid;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The int is boxed and sent under the lower-case key customerid.
			params.put("customerid", customerid);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetCustomer, params, mContext);

			sendMessage(13, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
