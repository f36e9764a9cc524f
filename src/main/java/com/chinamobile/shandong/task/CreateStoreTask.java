/*
 * Calls the createStore web service on a background thread, sending only the storeName and
 * microSign arguments. onPostExecute forwards the raw response with code 19 without inspecting it,
 * so a server-side refusal still arrives as 19. Only a null result, which any exception during the
 * call produces, gives 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * @PackageName com.chinamobile.shandong.task
 * @ClassName CreateStoreTask.java
 * @Description 异步创建店铺类
 * 
 */
public class CreateStoreTask extends PublicAsyncTask {
	
	private byte[] mStoreLogo;

    public CreateStoreTask(Context con, Handler h, byte[] logo) {
        mContext = con;
        mHandler = h;
        mStoreLogo = logo;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("storeName", arg0[0]);
            paramMap.put("microSign", arg0[1]);
            result = HttpUtil.getHttp(Contents.WebServiceName.createStore, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(19, result, 0, 0);
        }
    }

}
