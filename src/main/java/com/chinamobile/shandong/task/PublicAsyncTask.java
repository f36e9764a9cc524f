/*
 * Base for the network tasks in this package. Subclasses set the public fields in their
 * constructors and call sendMessage from onPostExecute on the UI thread.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class PublicAsyncTask extends AsyncTask<String, Void, String> {
	public Context mContext;
	public Handler mHandler;

	@Override
	protected String doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
	}

	public void sendMessage(int what, Object object, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2, object);
		// arg2 doubles as the delay in milliseconds; all calls here pass 0, so messages are queued
		// at once. mHandler must be set first.
		mHandler.sendMessageDelayed(msg, arg2);
	}
}
