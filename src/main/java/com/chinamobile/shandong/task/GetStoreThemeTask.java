/*
 * Loads the store theme list from the GainThemeList URL, parses the reply as JSON, and reports
 * success or a server-side error code to the handler based on its result code.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreThemeTask extends PublicAsyncTask {
    public GetStoreThemeTask(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Called with an empty map, so params is ignored.
            result = HttpUtil.getHttp(Contents.Url.GainThemeList, hm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null or empty bodies send 0 and stop before any parsing.
        if (result == null || result.length() < 1) {
            sendMessage(0, null, 0, 0);
            return;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // A result code equal to Contents.SUCCESS_CODE sends 45, and any other code sends 46
            // with the body. Bad JSON or a missing result-code field throws JSONException, and the
            // catch sends 0.
            if (jo.getString(Contents.HttpKey.ResultCode).equals(
                    Contents.SUCCESS_CODE)) {
                sendMessage(45, result,
                        0, 0);
            } else {
                sendMessage(46, result, 0, 0);
            }
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }

}
