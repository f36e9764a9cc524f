/*
 * Adds a product SKU to a store's shopping cart and reports the outcome to the handler. It sends
 * 206 when the reply's result code equals the success code, 207 for other parsed replies, and 0
 * for a missing or unparsable reply.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 商品加入购物车
 */
public class AddToShopCartAsyncTask extends PublicAsyncTask {
	public AddToShopCartAsyncTask(Context c,Handler h){
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected String doInBackground(String... args) {
		String http = null;
		try{
			HashMap<String,Object>hm = new HashMap<String,Object>();
			hm.put("productId", args[0]);
			hm.put("skuid", args[1]);
			hm.put("storeId", args[2]);
			hm.put("isReturnDataList", args[3]);
			// The args order is product id, sku id, store id, return-list flag and quantity. All
			// five are needed, because a shorter array throws inside the try and ends as code 0.
			hm.put("Num", args[4]);
			http = HttpUtil.getHttp(Contents.Url.AddToShopCart,hm);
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
			try{
				JSONObject jo = new JSONObject(result);
				if(jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
					sendMessage(206, result, 0, 0);
				}else{
					sendMessage(207,result, 0,0);
				}
			}catch(Exception e){
				sendMessage(0,null,0,0);
			}
		}
	}

}
