/*
 * Sends the stored sign code to the VerifySignCode web service when the thread runs and passes the
 * reply string to the handler under code 7. Any exception is printed and reported as code 0 with
 * no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class VerifySignCodeThread extends PublicThread {
	private String SignCode;

	public VerifySignCodeThread(Handler mhandle,String SignCode,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.SignCode = SignCode;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("SignCode", this.SignCode);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.VerifySignCode, params, mContext);
			// The reply is forwarded as it is, without parsing or checking here.
			sendMessage(7,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
