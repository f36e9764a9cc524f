/*
 * Submits a real name, bank account and bank name to the Bandbankaccount service on a background
 * thread. The reply string reaches the Handler as code 35. Any exception during the call sends
 * code 0 with null instead, so the handler tells success from failure by the what field.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 绑定银行账号
 * 
 */
public class BandbankaccountThread extends PublicThread {
	private String realname;
	private String bankaccount;
	private String bankname;

	public BandbankaccountThread(Handler mHandler, String realname,
			String bankaccount, String bankname, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.realname = realname;
		this.bankaccount = bankaccount;
		this.bankname = bankname;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("realname", realname);
			params.put("bankaccount", bankaccount);
			params.put("bankname", bankname);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.Bandbankaccount, params, mContext);

			sendMessage(35, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
