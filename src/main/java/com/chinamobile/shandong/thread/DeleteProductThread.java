/*
 * Calls the DeleteProduct service for a single product on a background thread and posts the reply
 * to the Handler as code 40. An exception yields code 0 with null.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 移除货架
 * 
 */
public class DeleteProductThread extends PublicThread {
	private String productId;

	/**
	 * The argument named productIds is stored as one value and sent under the key productId.
	 */
	public DeleteProductThread(Handler mHandler, String productIds,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.productId = productIds;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productId", productId);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.DeleteProduct, params, mContext);

			sendMessage(40, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
