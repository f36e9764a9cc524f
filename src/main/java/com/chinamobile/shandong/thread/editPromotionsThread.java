/*
 * Submits changes to an existing promotion. The constructor captures the promotion id and six
 * strings, and run puts them into a parameter map for the editPromotions web service. The reply
 * string reaches the handler under code 24, and any exception is printed and reported as code 0
 * with no payload.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class editPromotionsThread extends PublicThread {
	private int promotionID;
	private String products;
	private String discount;
	private String effectiveTime;
	private String endTime;
	private String offersDescription;
	private String offersImages;
	public editPromotionsThread(Handler mhandle,int promotionID,String products,String discount,
			String effectiveTime,String endTime,String offersDescription,String offersImages,Context mcontext){
		mContext = mcontext;
		mHandler = mhandle;
		this.promotionID = promotionID;
		this.products = products;
		this.discount = discount;
		this.effectiveTime = effectiveTime;
		this.endTime = endTime;
		this.offersDescription = offersDescription;
		this.offersImages = offersImages;
	}
	@Override
    public void run() {
        super.run();
        try {
        	HashMap<String,Object> params = new HashMap<String,Object>();
        	params.put("promotionID", this.promotionID);
        	params.put("products", this.products);
        	params.put("discount", this.discount);
        	// The time and image fields are sent under the keys "effective", "end" and "Images",
        	// not under their field names, matching the keys savePromotionsThread sends.
        	params.put("effective", this.effectiveTime);
        	params.put("end", this.endTime);
        	params.put("offersDescription", this.offersDescription);
        	params.put("Images", this.offersImages);
			String obstr = HttpUtil.getHttpObject(Contents.WebServiceName.editPromotions, params, mContext);
			sendMessage(24,obstr,0,0);
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(0,null,0,0);
		}
    }
}
