/*
 * Checks an activity for a mobile number and a set of products in the background, then reports the
 * result to the caller's handler as a message code. doInBackground builds the request and returns
 * the raw reply text, and onPostExecute then runs on the UI thread with that text, parses it and
 * picks 218, 219 or 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 活动检查
 */
public class ActivityCheckTask extends PublicAsyncTask {
	public ActivityCheckTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String,Object>hm = new HashMap<String,Object>();
			// The args order is activity id, mobile, products. A shorter array throws inside the
			// try, so the result is null and the caller gets code 0.
			hm.put("ActivityId", args[0]);
			hm.put("Mobile", args[1]);
			hm.put("Products", args[2]);
			http = HttpUtil.getHttpWithUrl(Contents.ACTIVITY_URL_HTTP,Contents.Url.ActivityCheck,hm,true);
		}catch(Exception e){
			e.printStackTrace();
			
		}
		return http;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null){
			sendMessage(0,null,0,0);
		}else{
			try{
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
					sendMessage(218, result, 0, 0);
				}else{
					sendMessage(219,result, 0,0);
				}
			}catch(Exception e){
				sendMessage(0,null,0,0);
			}
		}
		
	}

}
