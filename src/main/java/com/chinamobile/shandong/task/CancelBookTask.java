/*
 * Cancels an order identified by its consignee id and reports the server's verdict. It sends 190
 * when the result code equals the success code and 191 for any other parsed reply. Code 0 means
 * there was no reply or it couldn't be read as JSON with a result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 取消订单的异步任务
 */
public class CancelBookTask extends PublicAsyncTask{
	
	public CancelBookTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}
	
	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("consignee_id", args[0]);
			http = HttpUtil.getHttp(Contents.Url.CancelBook, hm);
		}catch(Exception e){
			e.printStackTrace();
		}
		return http;
	}

	@Override
	protected void onPostExecute(String http) {
		super.onPostExecute(http);
		if(http == null){
			sendMessage(0, null,0,0);
		}else{
			try{
				JSONObject jo = new JSONObject(http);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
					sendMessage(190, http,0,0);
				}else{
					sendMessage(191, http,0,0);
				}
			}catch(Exception e){
				sendMessage(0, null,0,0);
			}
		}
	}
}
