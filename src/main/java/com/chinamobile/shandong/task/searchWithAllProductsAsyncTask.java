/*
 * Searches all products for a keyword in the background. The page index is fixed for each task by
 * the constructor, not passed to execute. A reply for page 1 is reported as code 164 and a reply
 * for any later page as 166; no reply gives code 0 with no payload.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 查找全部商品
 */
public class searchWithAllProductsAsyncTask extends PublicAsyncTask{
	int page = 1;
	public searchWithAllProductsAsyncTask(Context context, Handler handler,int page) {
		this.mContext = context;
		this.mHandler = handler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Only the first execute argument is read.
			hm.put("keyword", params[0]);
			hm.put("pageIndex", page);
			result = HttpUtil.getHttp(Contents.Url.SearchWithAllProducts, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				if(page == 1){
					sendMessage(164, result, 0, 0);
				}else{
					sendMessage(166, result, 0, 0);
				}
				
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
