/*
 * Checks a username and password (params[0], params[1]) against the account-verification URL, then
 * classifies the reply by its result code before messaging the Handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录用异步任务处理类
 */
public class LoginAsyncTask extends PublicAsyncTask {
	public LoginAsyncTask(Context ctx, Handler handler){
		mContext = ctx;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put(Contents.HttpKey.Username, params[0]);
			hm.put(Contents.HttpKey.Password, params[1]);
			str = HttpUtil.getHttp(Contents.Url.VerifyAccount, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String str) {
		// Null or empty bodies, bodies that are not JSON objects and bodies lacking the
		// result-code key all end as message 0 with no payload. A parsed body whose code equals
		// Contents.SUCCESS_CODE goes out as 68, and any other code as 69, both carrying the raw
		// string.
		if(str != null && str.length() >= 1){
			try {
				JSONObject jo = new JSONObject(str);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
					sendMessage(68, str, 0, 0);
				}else {
					sendMessage(69, str, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}else {
			sendMessage(0, null, 0, 0);
		}
	}
	
}
