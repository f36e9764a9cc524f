/*
 * Removes the shopping-cart entries for one product id and reports the outcome to the handler. It
 * sends 200 when the reply's result code equals the success code, 201 for any other parsed reply,
 * and 0 when there is no reply or it can't be parsed.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 清除指定购物车条目
 */
public class ClearShopCartByProductIdTask extends PublicAsyncTask {
	public ClearShopCartByProductIdTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String,Object>hm = new HashMap<String,Object>();
			hm.put("productid", args[0]);
			http = HttpUtil.getHttp(Contents.Url.ClearShopCartByProductId,hm);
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
				// A reply that isn't valid JSON, or that lacks the result code key, throws here.
				// It is caught below as code 0, not 201.
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
					sendMessage(200, result, 0, 0);
				}else{
					sendMessage(201,result, 0,0);
				}
			}catch(Exception e){
				sendMessage(0,null,0,0);
			}
		}
	}

}
