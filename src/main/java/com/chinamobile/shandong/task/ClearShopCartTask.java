/*
 * Empties the whole shopping cart with a request that carries no parameters. It then reports 202
 * for a success result code, 203 for other parsed replies, and 0 for a missing or unreadable
 * reply.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 清空购物车
 */
public class ClearShopCartTask extends PublicAsyncTask {
	public ClearShopCartTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			// The map stays empty because this request sends no values. It is still passed because
			// the request helper takes a parameter map.
			HashMap<String,Object>hm = new HashMap<String,Object>();
			http = HttpUtil.getHttp(Contents.Url.ClearShopCart,hm);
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
					sendMessage(202, result, 0, 0);
				}else{
					sendMessage(203,result, 0,0);
				}
			}catch(Exception e){
				sendMessage(0,null,0,0);
			}
		}
	}

}
