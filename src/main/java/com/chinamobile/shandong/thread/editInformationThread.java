/*
 * Submits changes to an existing information entry. The constructor captures the id, title,
 * description and image array, and run packs them into a parameter map for the editInformation web
 * service. The reply string goes to the handler under code 23, and any exception is reported as
 * code 0.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class editInformationThread extends PublicThread {
	private int informationid;
	private String title;
	private String description;
	private String[] images;
	public editInformationThread(Handler mhandle,int informationid,String title,String description,String[] images,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.informationid = informationid;
		this.title = title;
		this.description = description;
		this.images = images;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
        	params.put("informationid", this.informationid);
        	params.put("title", this.title);
        	params.put("description", this.description);
        	// The String array goes into the map as one value, and HttpUtil decides how it is
        	// encoded.
        	params.put("images", this.images);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.editInformation, params, mContext);
			sendMessage(23,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
