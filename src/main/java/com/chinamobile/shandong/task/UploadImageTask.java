/*
 * Uploads one image in the background: doInBackground builds the request from the file name, the
 * image bytes and a thumbnail flag passed as the first execute argument, and onPostExecute turns
 * the server reply into a message code. A reply whose status field is "1" gives code 17, and any
 * other status gives 221. An empty reply, unparsable JSON or a missing status gives 0.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadImageTask extends PublicAsyncTask {
	private String filePath;
	/**
	 * Null when the three-argument constructor is used; the file at filePath is then read instead.
	 */
	private byte[] filebyte;

	public UploadImageTask(Context context, Handler handler, String pathName) {
		this.mContext = context;
		this.mHandler = handler;
		this.filePath = pathName;
	}

	public UploadImageTask(Context context, Handler handler, String pathName,
			byte[] filebyte) {
		this.mContext = context;
		this.mHandler = handler;
		this.filePath = pathName;
		this.filebyte = filebyte;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			Log.i("zzzz", "doInBackground");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			Log.i("zzzz", "filePath:" + filePath);
			// A null filePath makes this line throw, and the catch below turns that into a null
			// result and so into code 0.
			File file = new File(filePath);

			// Only the file name is sent. The bytes come from filebyte, or from filePath when
			// filebyte is null.
			String pics = file.getName();
			byte[] data = filebyte != null ? filebyte : HttpUtil.FileContent(filePath);
			// execute must be given at least one argument; with none, this index fails and no
			// upload is made.
			hm.put("isThumbnail", params[0]);
			result = HttpUtil.getHttpUpload(Contents.Url.upload, hm, pics, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void onPostExecute(String result) {
		Log.i("zzzz", "result:" + result);
		if (result == null || result.length() < 1) {
			sendMessage(0, null, 0, 0);
		} else {

			try {
				JSONObject jo = new JSONObject(result);
				String status = jo.getString(Contents.HttpResultKey.status);
				if (status.equals("1")) {
					sendMessage(17, result, 0, 0);
				} else {
					sendMessage(221, result, 0, 0);
				}

			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
