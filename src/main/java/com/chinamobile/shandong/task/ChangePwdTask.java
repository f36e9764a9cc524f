/*
 * Changes the password from the old and new values. The unparsed reply goes to the handler as code
 * 43, or code 0 when no reply was obtained.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class ChangePwdTask extends PublicAsyncTask {
	public ChangePwdTask(Context c,Handler h){
			this.mContext = c;
			this.mHandler = h;
	}

	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String,Object>hm = new HashMap<String,Object>();
			// args[0] is the old password and args[1] is the new one. A missing value throws into
			// the catch and ends as code 0.
			hm.put("oldPwd", args[0]);
			hm.put("newPwd", args[1]);
			http = HttpUtil.getHttp(Contents.Url.ChangePassword,hm);
		}catch(Exception e){
			e.printStackTrace();
			
		}
		return http;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null){
			sendMessage(0,null,0,0);
		}else{
			sendMessage(43, result, 0, 0);
		}
		
	}

}
