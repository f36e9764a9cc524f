/*
 * Loads one page of a store's product library in the background and fills absent filters with
 * defaults. onPostExecute then picks a message code from two facts: whether the reply succeeded,
 * and whether the requested page was "1". The page is saved in doInBackground so that
 * onPostExecute, which runs afterwards on the main thread, can read it.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class getProductLibraryTask extends AsyncTask<String, Void, String> {

	Context context = null;
	Handler handler = null;
	String page = null;

	public getProductLibraryTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put("storeid", params[0]);
			hm.put("pageindex", params[1]);
			page = params[1];
			
			// execute needs at least five arguments (store id, page index, jgid, catalogueid,
			// keywords), while sort and sequence are optional. For example,
			// {"8","2",null,null,null} sends jgid "0", catalogueid "0", keywords "", sort "0" and
			// no sequence; if the request fails, it ends as code 77.
			if (params[2] != null) {
				hm.put("jgid", params[2]);
			}else {
				hm.put("jgid", "0");
			}
			
			if (params[3] != null) {
				hm.put("catalogueid", params[3]);
			}else {
				hm.put("catalogueid", "0");
			}
			
			if (params[4] != null) {
				hm.put("keywords", params[4]);
			}else {
				hm.put("keywords", "");
			}
			
			if (params.length>5&&params[5] != null) {
				hm.put("sort", params[5]);
			}else {
				hm.put("sort", "0");
			}
			
			if (params.length==7&&params[6] != null) {
				hm.put("sequence", params[6]);
			}

			return HttpUtil.getHttp(Contents.Url.GetProductLibrary, hm);

		} catch (Exception e) {

			e.printStackTrace();

		}
		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();

		if (result == null) {
			// 非第一页与第一页使用不同的消息
			if(page != null && !page.equals("1")){
				msg.what = 77;
			}else {
				msg.what = 75;
			}
			
			
		}else {
			try {
				JSONObject jo = new JSONObject(result);
				// A parsed reply whose result code differs from Contents.SUCCESS_CODE sets no code
				// here, so msg.what keeps the value obtainMessage gave it.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
					if(page != null && !page.equals("1")){
						msg.what = 76;
					}else {
						msg.what = 74;
					}
				}
			} catch (Exception e) {
				if(page != null && !page.equals("1")){
					msg.what = 77;
				}else {
					msg.what = 75;
				}
			}
			
		}

		msg.obj = result;

		msg.arg1 = 0;
		msg.arg2 = 0;

		handler.sendMessageDelayed(msg, 0);

	}
}
