/*
 * Sends a message text to the given mobinum through the SendMsg service on a background thread.
 * The reply goes to the Handler as code 39, or code 0 with null if the request throws.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 发送消息给用户
 * 
 */
public class SendMsgThread extends PublicThread {
	private String mobinum;
	private String content;

	/**
	 * Both strings are stored as given, with no check for null or empty values before the call.
	 */
	public SendMsgThread(Handler mHandler, String mobinum, String content,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mobinum = mobinum;
		this.content = content;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobinum", mobinum);
			params.put("content", content);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.SendMsg, params, mContext);

			sendMessage(39, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
