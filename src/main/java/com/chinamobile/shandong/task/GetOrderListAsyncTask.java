/*
 * Loads a page of orders filtered by status and posts the reply on its Handler, choosing the
 * message code from the request type given to the constructor. Each request asks for 20 orders per
 * page, at the constructor's page index and order status. Exceptions are swallowed and leave a
 * null result, which onPostExecute reports as a failure code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetOrderListAsyncTask extends AsyncTask<Void, Void, String> {

	Context context = null;
	Handler handler = null;
	int pageindex = 0;
	int orderStatus = 0;
	int mType = 0;
	int pagesize = 20;

	// 初始化请求
	public static final int TYPE_INIT = 0;
	// 刷新
	public static final int TYPE_REFRESH = 1;

	public GetOrderListAsyncTask(Context c, Handler h, int pageindex,
			int orderStatus, int type) {
		this.context = c;
		this.handler = h;
		this.pageindex = pageindex;
		this.orderStatus = orderStatus;
		this.mType = type;
	}

	@Override
	protected String doInBackground(Void... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pagesize", pagesize);
			hm.put("pageindex", pageindex);
			hm.put("orderStatus", orderStatus);
			Log.e("onActivityCreated", "===========orderStatus===：  "
					+ orderStatus);
			resJson = HttpUtil.getHttp(Contents.Url.GetOrderList, hm);
		} catch (Exception e) {

		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();

		// The response is attached before the code is chosen, so failure messages carry null as
		// their object.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		// With TYPE_INIT a response gives 12 and null gives 0. With TYPE_REFRESH they give 66 and
		// 67. Any other type matches neither branch, so what keeps whatever value obtainMessage
		// left.
		if (null != result) {
			if (mType == TYPE_INIT) {
				msg.what = 12;
			} else if (mType == TYPE_REFRESH) {
				msg.what = 66;
			}
		} else {
			if (mType == TYPE_INIT) {
				msg.what = 0;
			} else if (mType == TYPE_REFRESH) {
				msg.what = 67;
			}
		}
		handler.sendMessageDelayed(msg, 0);
	}

}
