/*
 * Calls the GetStore service on a background thread with no parameters. The reply goes to the
 * Handler as code 15, or as code 1015 with null if the call throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetStoreThread extends PublicThread {

	public GetStoreThread(Handler mHandler, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetStore, params, mContext);

			sendMessage(15, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(1015, null, 0, 0);
		}
	}
}
