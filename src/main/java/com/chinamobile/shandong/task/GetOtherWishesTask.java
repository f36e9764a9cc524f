/*
 * Requests wishes from GetOtherWishesByPage and forwards the reply to the Handler. execute takes
 * the user IDs, the start index and the end index, in that order, and all three are sent as
 * strings. Any non-null response is sent unparsed as 145; a null from a failed request gives 146.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

public class GetOtherWishesTask extends PublicAsyncTask {

	public GetOtherWishesTask(Context c, Handler h) {
		mContext = c;
		mHandler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String resJson = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("userIDs", params[0]);
			hm.put("startIndex", params[1]);
			hm.put("endIndex", params[2]);
			resJson = HttpUtil.getHttp(Contents.Url.GetOtherWishesByPage, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(145, result, 0, 0);
		} else {
			sendMessage(146, null, 0, 0);
		}
	}
}
