/*
 * Base for this package's request threads: subclasses set mHandler and mContext in their
 * constructors, then report results through sendMessage.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class PublicThread extends Thread {
	/** 信息交互 */
	public Handler mHandler;
	public Context mContext;

	/**
	 * Queues a new Message after delayMillis ms and also copies the delay into arg2. A null
	 * mHandler throws NullPointerException.
	 */
	public void sendMessage(int what, Object obj, int arg1, int delayMillis) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = delayMillis;
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

}
