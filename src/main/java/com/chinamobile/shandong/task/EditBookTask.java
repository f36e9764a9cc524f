/*
 * Saves a consignee's delivery details in the background and reports whether the server accepted
 * them. doInBackground maps fourteen positional arguments onto named request fields and returns
 * the raw reply. onPostExecute sends 192 when the result code equals SUCCESS_CODE, 193 for any
 * other code, and 0 when the reply is null, not JSON or missing that key.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EditBookTask extends PublicAsyncTask {

	public EditBookTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String rStr = null;
        try {
            // Order matters here: index 0 is consignee_id, 1 and 2 are pay_username and
            // pay_usertel, and 3 is isdefult. Indexes 4 and 5 are the receiver fields, 6 to 11
            // give each name followed by its code, 12 is deliveryAddress and 13 is deliveryZip.
            // Fewer than fourteen arguments throws, which ends in code 0.
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("consignee_id", params[0]);
            paraMap.put("pay_username", params[1]);
            paraMap.put("pay_usertel", params[2]);
            // isdefult is the only field sent as an Integer. A non-numeric value such as "yes"
            // throws NumberFormatException, the catch leaves rStr null, and the caller gets code
            // 0.
            paraMap.put("isdefult", Integer.parseInt(params[3]));
            paraMap.put("receiveUserName", params[4]);
            paraMap.put("receiveUserTel", params[5]);
            paraMap.put("provice", params[6]);
            paraMap.put("provicecode", params[7]);
            paraMap.put("city", params[8]);
            paraMap.put("citycode", params[9]);
            paraMap.put("deliveryArea", params[10]);
            paraMap.put("deliveryAreacode", params[11]);
            paraMap.put("deliveryAddress", params[12]);
            paraMap.put("deliveryZip", params[13]);
            rStr = HttpUtil.getHttp(Contents.Url.EditBook, paraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject rJSONObject = new JSONObject(result);
                if (rJSONObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
                	sendMessage(192, result, 0, 0);
                }else {
                	sendMessage(193, result, 0, 0);
                }
            } catch (Exception e) {
            	sendMessage(0, null, 0, 0);
            }
		}
	}
}
