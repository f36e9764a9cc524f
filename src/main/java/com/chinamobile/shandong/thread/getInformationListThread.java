/*
 * Calls the getInformationList web service with no parameters and passes the reply string to the
 * handler under code 25. Any exception is printed and reported as code 0.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class getInformationListThread extends PublicThread {
	public getInformationListThread(Handler mhandle,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
	}
	@Override
    public void run() {
        super.run();
        try {
        	// The map stays empty because this request carries no arguments.
        	HashMap<String,Object> params = new HashMap<String,Object>();
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.getInformationList, params, mContext);
			sendMessage(25,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
