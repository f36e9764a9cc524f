/*
 * Binds a bank account by sending the holder's real name, account number and bank name, plus the
 * bank's province, city and area. The reply is passed on unparsed as code 35. Only a null reply,
 * from a failed request or an args array shorter than six, becomes code 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 银行卡绑定
 * 
 * 
 */

public class BandbankaccountTask extends PublicAsyncTask {
	public BandbankaccountTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("realname", args[0]);
			hm.put("bankaccount", args[1]);
			hm.put("bankname", args[2]);
			hm.put("bank_province", args[3]);
			hm.put("bank_city", args[4]);
			hm.put("bank_area", args[5]);
			http = HttpUtil.getHttp(Contents.Url.Bandbankaccount, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(35, result, 0, 0);
		}
	}

}
