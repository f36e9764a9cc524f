/*
 * Changes the account's phone number using a new number and a verification code, and posts the raw
 * reply to the handler. It extends AsyncTask directly and keeps its own context and handler, so it
 * builds the Message itself instead of calling a shared helper.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 更改手机号
 * 
 */
public class ChangePhoneNumTask extends AsyncTask<String, Void, String> {

	private Context mContext = null;

	private Handler mHandler = null;

	public ChangePhoneNumTask(Context c, Handler h) {
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put("newPhoneNumber", args[0]);
			hm.put("verifyCode", args[1]);
			http = HttpUtil.getHttp(Contents.Url.ChangePhoneNumber, hm);
		} catch (Exception e) {

		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Message msg = mHandler.obtainMessage();
		// Code 97 means some reply text arrived, whatever it says. Code 98 means the request
		// failed or returned nothing, and msg.obj is then null.
		if (result == null) {
			msg.what = 98;
		} else {
			msg.what = 97;
		}

		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	};

}
