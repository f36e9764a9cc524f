/*
 * Fetches a single product by id from the GetProductById URL and reports to the handler according
 * to the JSON result code in the reply.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class GetProductByIdTask extends PublicAsyncTask{

	public GetProductByIdTask(Context c , Handler h)
	{
		this.mContext = c;
		this.mHandler = h;
	}
	@Override
	protected  String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] is the product id; an empty params array throws here and is caught,
			// leaving result null.
			hm.put(Contents.HttpKey.Id, params[0]);
			Log.i( "zzzz" , "p[0]:"+params[0]);
			result = HttpUtil.getHttp(Contents.Url.GetProductById, hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	@Override
	protected void onPostExecute(String result) {
		// A null or empty body counts as failure and is sent as code 0 with no payload.
		if( result == null || result.length() < 1 )
		{
			sendMessage( 0 , null , 0 , 0);
			return;
		}
		try
		{
			JSONObject jo = new JSONObject( result );
			// Only a result code of "1000" counts as success (122); any other code still forwards
			// the raw body under 123. Invalid JSON or a missing result-code key throws and lands
			// in the catch, which sends 0.
			if( jo.getString( Contents.HttpKey.ResultCode).equals( "1000" ))
			{
				sendMessage( 122 , result , 0 , 0);
			}
			else
			{
				sendMessage(123, result, 0, 0);
			}
		}
		catch (Exception e)
		{
			sendMessage( 0 , null , 0 , 0);
		}
	}

}
