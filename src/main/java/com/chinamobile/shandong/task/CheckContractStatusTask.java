/*
 * Checks a contract's status with a verification code and phone number, always sending passMode
 * "1". The raw reply is forwarded as code 7, or code 0 when nothing came back.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class CheckContractStatusTask extends PublicAsyncTask {
	public CheckContractStatusTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			// args[0] is the verification code and args[1] is the phone number. A shorter array
			// throws into the catch and results in code 0.
			hm.put("veriCode", args[0]);
			hm.put("telphone", args[1]);
			hm.put("passMode", "1");
			String str0 = (String) hm.get("signcode");
			String str1 = (String) hm.get("phonenumber");
			Log.i("checklog", "str0 " + str0 + " str1:" + str1);
			http = HttpUtil.getHttp(Contents.Url.CheckContractStatus, hm);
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
			sendMessage(7, result, 0, 0);
		}
	}
}
