/*
 * Sends smstype and then phonenumber, the first two arguments, to the VerifyPhoneNumber URL in the
 * background, then hands the raw reply to the handler. Both values are logged before the request,
 * and the reply is logged again in onPostExecute. Any non-null reply reports 41 unparsed, and a
 * null one reports 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

public class ForgetPwdTask extends PublicAsyncTask{
    public ForgetPwdTask(Context con, Handler h) {
        mContext = con;
        mHandler = h;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("smstype", arg0[0]);
            paramMap.put("phonenumber", arg0[1]);
            // Reading the values back only feeds the log line below; the casts hold because both
            // were put in as Strings.
            String str0 = (String)paramMap.get("smstype");
            String str1 = (String)paramMap.get("phonenumber");
            Log.i("heron", "str0:"+str0+"str1:"+str1);
            result = HttpUtil.getHttp(Contents.Url.VerifyPhoneNumber, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("heron", "the result is "+result);
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(41, result, 0, 0);
        }
    }
}
