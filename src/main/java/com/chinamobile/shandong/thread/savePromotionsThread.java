/*
 * Creates a new promotion. The constructor captures six strings, and run puts them under the same
 * keys that editPromotionsThread uses, only without a promotion id, and sends them to the
 * savePromotions web service. The reply string goes to the handler under code 31, and any
 * exception is reported as code 0.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class savePromotionsThread extends PublicThread {
	private String products;
	private String discount;
	private String effective;
	private String end;
	private String offersDescription;
	private String Images;
	public savePromotionsThread(Handler mhandle,String products,String discount,String effective,
			String end,String offersDescription,String Images,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.products = products;
		this.discount = discount;
		this.effective = effective;
		this.end = end;
		this.offersDescription = offersDescription;
		this.Images = Images;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
        	// Every value, including the discount and both dates, is passed as the String the
        	// caller gave, with no parsing here, so their format is set by the caller.
        	params.put("products", this.products);
        	params.put("discount", this.discount);
        	params.put("effective", this.effective);
        	params.put("end", this.end);
        	params.put("offersDescription", this.offersDescription);
        	params.put("Images", this.Images);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.savePromotions, params, mContext);
			sendMessage(31,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
