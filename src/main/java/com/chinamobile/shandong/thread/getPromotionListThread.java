/*
 * Calls the getPromotionList web service with no parameters and passes the reply string to the
 * handler under code 27. Any exception is printed and reported as code 0.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class getPromotionListThread extends PublicThread {
	public getPromotionListThread(Handler mhandle,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// The map stays empty because this request carries no arguments.
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.getPromotionList, params, mContext);
			sendMessage(27,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
