package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * Requests profit data. A reply reports code 28; no reply (null) reports 0, the timeout. An
 * exception reports 1028 with 100 as the last argument.
 */
public class myProfitThread extends PublicThread {
	private String Start;
	private String End;
	public myProfitThread(Handler mhandle,String Startdate,String Enddate,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		Start = Startdate;
		End = Enddate;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// This uses getHttp on a Contents.Url address with an empty map and no context, unlike
			// the getHttpObject calls elsewhere.
			String obstr = HttpUtil.getHttp(Contents.Url.myProfit, params);
			sendMessage(obstr == null ? 0 : 28,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(1028,null,0,100);
		}
    }
}
