/*
 * Crash logger placed in front of the previous default handler. init keeps the application context
 * and whichever handler was installed, then installs itself. On a crash, saveCrashInfo logs a
 * timestamped stack trace and appends it to a file in the app's files directory. Control then
 * passes to the earlier handler, or the process is killed if there was none.
 */
package com.chinamobile.shandong.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃信息追加到应用私有目录的 crash.log，再交给系统默认处理
 */
public class GSHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GSHandler";
	private static final String LOG_FILE = "crash.log";

	private static GSHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private GSHandler() {
	}

	public static synchronized GSHandler getInstance() {
		if (instance == null) {
			instance = new GSHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理者；重复调用只生效一次
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed stops mDefaultHandler from pointing at this object,
		// which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();
			String info = TimeUtil.getDateTime(System.currentTimeMillis()) + " "
					+ thread.getName() + "\n" + sw.toString() + "\n";
			android.util.Log.e(TAG, info);
			if (mContext != null) {
				FileWriter fw = new FileWriter(new File(mContext.getFilesDir(), LOG_FILE), true);
				fw.write(info);
				fw.close();
			}
		} catch (Throwable e) {
			// Throwable is caught so that a failure while logging cannot stop the crash from
			// reaching the default handler.
			e.printStackTrace();
		}
	}
}
