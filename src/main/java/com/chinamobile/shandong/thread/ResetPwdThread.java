/*
 * Sends RndCode and a new password to the RESET_PWD service on a background thread and posts the
 * reply to the Handler as code 42, or code 0 with null on any exception.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 重置口令
 * 
 */
public class ResetPwdThread extends PublicThread {
	String RndCode;
	String NewPassWord;

	public ResetPwdThread(Handler mHandler, String RndCode,
			String NewPassWord, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.RndCode = RndCode;
		this.NewPassWord = NewPassWord;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The keys keep the capitalised spelling of the fields, RndCode and NewPassWord.
			params.put("RndCode", RndCode);
			params.put("NewPassWord", NewPassWord);

			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.RESET_PWD, params, mContext);

			sendMessage(42, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
