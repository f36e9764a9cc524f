/*
 * Requests one promotion by its id from the showPromotions web service and passes the reply string
 * to the handler under code 118. Any exception is printed and reported as code 0 with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class showPromotionsThread extends PublicThread {
	private int promotionId;

	public showPromotionsThread(Handler mhandle,int promotionId,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.promotionId = promotionId;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// The int id is boxed to an Integer under the key "promotionId".
			params.put("promotionId", this.promotionId);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.showPromotions, params, mContext);
			sendMessage(118,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
