/*
 * Sends a set of product ids to the saveProducts web service and passes the reply string to the
 * handler under code 30. Any exception is printed and reported as code 0 with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class saveProductsThread extends PublicThread {
	private String[] productIds;

	public saveProductsThread(Handler mhandle,String[] productIds,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.productIds = productIds;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
        	// The whole array goes in as one map value, and HttpUtil decides how it is encoded.
        	params.put("productIds", this.productIds);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.saveProducts, params, mContext);
			sendMessage(30,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
