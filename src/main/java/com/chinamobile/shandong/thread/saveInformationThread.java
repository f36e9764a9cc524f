/*
 * Creates a new information entry. The constructor captures a title, an effective time, a
 * description and an image array, and run puts them into a parameter map for the saveInformation
 * web service. The reply string goes to the handler under code 29, and any exception is reported
 * as code 0.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;

public class saveInformationThread extends PublicThread {
	private String title;
	private Date effectiveTime;
	private String description;
	private String[] images;
	public saveInformationThread(Handler mhandle,String title,Date effectiveTime,
			String description,String[] images,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.title = title;
		this.effectiveTime = effectiveTime;
		this.description = description;
		this.images = images;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
        	params.put("title", this.title);
        	// The effective time is put in as a Date object, not as a formatted string, so its
        	// form on the wire is whatever HttpUtil makes of a Date.
        	params.put("effectiveTime", this.effectiveTime);
        	params.put("description", this.description);
        	params.put("images", this.images);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.saveInformation, params, mContext);
			sendMessage(29,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
