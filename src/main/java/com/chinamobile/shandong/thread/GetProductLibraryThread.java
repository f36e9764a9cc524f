/*
 * Queries the GetProductLibrary service on a background thread for one page of products, narrowed
 * by store, jgid and keyword. Unlike most threads here, it takes the Context before the Handler.
 * It also reports failure with its own code 75 rather than 0, so its handler can tell a failed
 * query from another thread's error.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetProductLibraryThread extends PublicThread {
	/**
	 * All values, the page index included, are held and sent as strings.
	 */
	private String mPageIndex;
	private String mJGId;
	private String mCatalogueId;
	private String mKeyword;
	private String mStoreId;

	public GetProductLibraryThread(Context mContext, Handler mHandler,
			String storeId, String pageIndex, String jgId, String catalogueId,
			String keyword) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mStoreId = storeId;
		this.mPageIndex = pageIndex;
		this.mJGId = jgId;
		this.mCatalogueId = catalogueId;
		this.mKeyword = keyword;

	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("storeid", mStoreId);
			params.put("pageindex", mPageIndex);
			params.put("jgid", mJGId);
			params.put("keyword", mKeyword);
			String result = HttpUtil.getHttpObject(
					Contents.WebServiceName.GetProductLibrary, params,
					mContext);

			sendMessage(74, result, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(75, null, 0, 0);
		}
	}

}
