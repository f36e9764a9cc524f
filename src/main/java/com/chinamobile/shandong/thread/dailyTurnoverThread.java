/*
 * Calls the dailyTurnover web service with no parameters and passes the reply string to the
 * handler under code 22.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class dailyTurnoverThread extends PublicThread {
	public dailyTurnoverThread(Handler mhandle,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.dailyTurnover, params, mContext);
			sendMessage(22,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			// The failure code is the success code plus 1000 (22 becomes 1022), with 100 as the
			// last argument, unlike the threads that report failure as 0.
			sendMessage(1022,null,0,100);
		}
    }
}
