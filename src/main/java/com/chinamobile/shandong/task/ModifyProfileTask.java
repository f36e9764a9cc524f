/*
 * Submits profile fields (passport, gender, birthday, income range, nickname, in that argument
 * order) and posts the outcome to the Handler. It extends AsyncTask directly and builds its
 * Message by hand, so it keeps its own private context and handler fields.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class ModifyProfileTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	private Handler mHandler;

	public ModifyProfileTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String s = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("passport", params[0]);
			hm.put("gender", params[1]);
			hm.put("birthday", params[2]);
			hm.put("incomeRange", params[3]);
			hm.put("nickname", params[4]);
			s = HttpUtil.getHttp(Contents.Url.ModifyProfile, hm);			
			
		} catch (Exception e) {
		}
		return s;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		if (result == null) {
			msg.what = 0;
		} else {
			msg.what = 96;
		}
		// The result is attached even on failure, so message 0 carries null and message 96 carries
		// the body; exceptions during the request are swallowed without printing.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}

}
