/*
 * Asks the DeleteOrder service to delete one order by its integer ID on a background thread. The
 * reply goes to the Handler as code 44, or code 0 with null if the request throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 删除订单
 * 
 */
public class DeleteOrderThread extends PublicThread {
	private int orderId;

	public DeleteOrderThread(Handler mHandler, int orderId, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.orderId = orderId;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The int is boxed to an Integer when it goes into the map.
			params.put("orderId", orderId);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.DeleteOrder, params, mContext);

			sendMessage(44, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
