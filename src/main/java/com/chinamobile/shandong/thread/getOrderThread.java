/*
 * Requests one order by its id from the getOrder web service and passes the reply string to the
 * handler under code 26. Any exception is printed and reported as code 0 with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class getOrderThread extends PublicThread {
	private int orderid;

	public getOrderThread(Handler mhandle,int orderid,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.orderid = orderid;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// The int id is boxed to an Integer under the key "orderid".
			params.put("orderid", this.orderid);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.getOrder, params, mContext);
			sendMessage(26,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
