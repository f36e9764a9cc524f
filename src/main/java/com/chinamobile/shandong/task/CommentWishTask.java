/*
 * Posts a reply to a wall entry in the background and reports whether the server accepted it. The
 * four arguments go out as wallId, content, replyType and toUser. onPostExecute logs the raw
 * response, then sends 151 when the result code equals SUCCESS_CODE, 152 for any other result
 * code, and 0 when no response arrived or it could not be read.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentWishTask extends PublicAsyncTask{
	
	public CommentWishTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("wallId", params[0]);
            paraMap.put("content", params[1]);
            paraMap.put("replyType", params[2]);
            paraMap.put("toUser", params[3]);
            rStr = HttpUtil.getHttp(Contents.Url.CommentWishing, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("kestrel", "添加评论result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		}else {
			try {
                JSONObject rJSONObject = new JSONObject(result);
                // getString throws when the result-code key is absent, so that case lands in the
                // catch below and yields code 0 rather than 152.
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
                	sendMessage(151, result, 0, 0);
                }else {
                	sendMessage(152, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
		}
	}
}
