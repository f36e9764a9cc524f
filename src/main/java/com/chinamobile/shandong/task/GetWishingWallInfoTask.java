/*
 * Loads a slice of wishing-wall entries for the given user IDs and reports it to the Handler. It
 * sends 143 with the response body, or 144 with no payload when the request fails or returns null.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetWishingWallInfoTask extends PublicAsyncTask {

	public GetWishingWallInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Expects three arguments in order: user IDs, start index and end index. Passing fewer
			// makes the index access throw, which leaves the result null.
			hm.put("userIDs", params[0]);
			hm.put("startIndex", params[1]);
			hm.put("endIndex", params[2]);
			result = HttpUtil.getHttp(Contents.Url.GetWishingWallInfo, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){
			sendMessage(143, result, 0, 0);
		}else {
			sendMessage(144, null, 0, 0);
		}
	}

}
