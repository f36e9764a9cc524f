/*
 * Sends a product ID and a new description to the EditProduct service on a background thread. The
 * reply goes to the Handler as code 38, or code 0 with null on any exception.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 编辑商品属性，目前只支持编辑描述
 * 
 */
public class EditProductThread extends PublicThread {
	private String productid;
	private String description;

	public EditProductThread(Handler mHandler, String productid,
			String description, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.productid = productid;
		this.description = description;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productid", productid);
			params.put("description", description);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.EditProduct, params, mContext);

			sendMessage(38, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			// Most threads in this package share failure code 0, so a handler serving several of
			// them cannot tell which one failed.
			sendMessage(0, null, 0, 0);
		}
	}
}
