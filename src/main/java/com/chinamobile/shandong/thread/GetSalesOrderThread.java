/*
 * Fetches the totals for a given Countdate from the GetSalesOrder service on a background thread
 * and posts the reply to the Handler as code 36.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 商铺核心总量接口
 * 
 */
public class GetSalesOrderThread extends PublicThread {
	private String Countdate;

	public GetSalesOrderThread(Handler mHandler, String Countdate,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.Countdate = Countdate;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Countdate", Countdate);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetSalesOrder, params, mContext);

			sendMessage(36, result, 0, 0);

		} catch (Exception e) {
			// Failure sends code 1036 with arg1 set to 0 and a 100 ms delay.
			// PublicThread.sendMessage also copies the delay into arg2, so the handler sees 100
			// there.
			sendMessage(1036, null, 0, 100);
			e.printStackTrace();
		}
	}
}
