/*
 * Requests one page of the choiceProducts listing when the thread runs and passes the reply string
 * to the handler under code 18. Any exception is printed and reported as code 0 with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class choiceProductsThread extends PublicThread {
	private int pageindex;

	public choiceProductsThread(Handler mhandle,int pageindex,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.pageindex = pageindex;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// The int page index is boxed to an Integer in the Object-valued map.
			params.put("pageindex", this.pageindex);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.choiceProducts, params, mContext);
			sendMessage(18,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
