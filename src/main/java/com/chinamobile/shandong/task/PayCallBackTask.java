/*
 * Reports a payment outcome to the PayCallBack URL and only prints the reply. It never calls
 * sendMessage, so no Handler is needed and none is set.
 */
package com.chinamobile.shandong.task;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class PayCallBackTask extends PublicAsyncTask {


	@Override
	protected String doInBackground(String... params) {
		String str = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Arguments map in order to payOrdeNo, tn, trade_no, trade_status, payAmount, payment,
			// paymentDate, payBackRemark and appBackremark; fewer than nine leaves the result
			// null.
			hm.put("payOrdeNo", params[0]);
			hm.put("tn", params[1]);
			hm.put("trade_no", params[2]);
			hm.put("trade_status", params[3]);
			hm.put("payAmount", params[4]);
			hm.put("payment", params[5]);
			hm.put("paymentDate", params[6]);
			hm.put("payBackRemark", params[7]);
			hm.put("appBackremark", params[8]);
			str = HttpUtil.getHttp(Contents.Url.PayCallBack, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("PayCallBackTask="+result);
	}

}
