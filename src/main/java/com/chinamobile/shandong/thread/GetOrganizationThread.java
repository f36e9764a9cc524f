/*
 * Fetches the organization list from the GetOrganization service on a background thread, sending
 * no parameters. The reply goes to the Handler as code 9, or code 0 with null on any exception.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取组织列表
 * 
 */
public class GetOrganizationThread extends PublicThread {

	public GetOrganizationThread(Handler mHandler, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetOrganization, params, mContext);

			sendMessage(9, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
