/*
 * Sends a real name and an ID card number to the verifyIdentity web service and passes the reply
 * string to the handler under code 11. Any exception is printed and reported as code 0 with no
 * payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class verifyIdentityThread extends PublicThread {
	private String realName;
	private String IDCard;
	public verifyIdentityThread(Handler mhandle,String realName,String IDCard,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.realName = realName;
		this.IDCard = IDCard;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("realName", this.realName);
			// Both values are sent under keys that match their field names.
			params.put("IDCard", IDCard);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.verifyIdentity, params, mContext);
			sendMessage(11,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
