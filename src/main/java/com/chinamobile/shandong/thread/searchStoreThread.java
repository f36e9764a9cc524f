/*
 * Sends a search keyword to the searchStore web service and passes the reply string to the handler
 * under code 32. Any exception is printed and reported as code 0 with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class searchStoreThread extends PublicThread {
	private String keyword;

	public searchStoreThread(Handler mhandle,String keyword,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.keyword = keyword;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
			// The keyword goes into the map as given.
			params.put("keyword", this.keyword);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.searchStore, params, mContext);
			sendMessage(32,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
