/*
 * Checks a job number against an organization ID through the VerifyJobNumber service on a
 * background thread. The reply goes to the Handler as code 10, or code 0 with null on failure.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 根据组织ID验证工号
 * 
 */
public class VerifyJobNumberThread extends PublicThread {
	private int orgId;
	private String jobNumber;

	public VerifyJobNumberThread(Handler mHandler, int orgId,
			String jobNumber, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.orgId = orgId;
		this.jobNumber = jobNumber;

	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// orgId is boxed to an Integer, and jobNumber goes as the string given.
			params.put("orgId", orgId);
			params.put("jobNumber", jobNumber);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.VerifyJobNumber, params, mContext);

			sendMessage(10, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
