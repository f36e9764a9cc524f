/*
 * Changes the user's email address by sending it to the change-email endpoint and posting the raw
 * reply to the handler.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改邮箱
 */
public class BindingEmailTask extends PublicAsyncTask {
	
	/**
	 * These private context and handler fields are filled by the constructor. onPostExecute uses
	 * them directly to build and post the Message, not the sendMessage helper.
	 */
	private Context mContext =null;
	private Handler mHandler = null;
	
	public   BindingEmailTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String,Object>hm = new HashMap<String,Object>();
			
			hm.put("email", args[0]);
			http = HttpUtil.getHttp(Contents.Url.ChangeEmail,hm);
		}catch(Exception e){
			
		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Message msg = mHandler.obtainMessage();
		// Code 99 carries the reply text unparsed. Code 0 means the request threw or returned
		// nothing.
		if(result == null){
			msg.what = 0;
		}else{
			msg.what = 99;
		}
		
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
		
	}
}
