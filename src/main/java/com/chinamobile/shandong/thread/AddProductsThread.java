/*
 * Sends the given product IDs to the AddProducts service off the UI thread and reports back
 * through the Handler: code 124 with the reply string, or code 0 with null if anything in the call
 * throws. Set the Handler and Context in the constructor before start().
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 加入货架
 * 
 */
public class AddProductsThread extends PublicThread {
	private String productIds;

	public AddProductsThread(Handler mHandler, String productIds,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.productIds = productIds;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productIds", productIds);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.AddProducts, params, mContext);

			sendMessage(124, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
