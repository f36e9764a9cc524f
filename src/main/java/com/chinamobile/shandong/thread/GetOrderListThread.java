/*
 * Requests one page of orders, filtered by status, from the GetOrderList service on a background
 * thread. The reply goes to the Handler as code 12, or code 0 with null on failure.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 订单列表
 * 
 */
public class GetOrderListThread extends PublicThread {
	private int pageindex;
	private int orderStatus;

	/**
	 * pageindex and orderStatus are both int, so a swapped call still compiles; keep the page
	 * first and the status second.
	 */
	public GetOrderListThread(Handler mHandler, int pageindex, int orderStatus,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.pageindex = pageindex;
		this.orderStatus = orderStatus;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageindex", pageindex);
			params.put("orderStatus", orderStatus);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetOrderList, params, mContext);

			sendMessage(12, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
