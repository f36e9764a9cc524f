/*
 * Keeps one process-wide table from download URL to the DownloadNotifier that shows it, and turns
 * status reports from download threads into notification updates. A caller registers a notifier
 * under its URLs. notifyController then finds the notifier by the Apk's url, hands it the current
 * Apk, and calls the handler for the status only while the SHOWNOTIFY preference is true. A failed
 * or valid download also ends its entry: the URL is dropped here and from the executor's running
 * list, so later reports for it do nothing.
 */
package com.chinamobile.shandong.download;

import android.content.Context;
import android.util.Log;

import com.chinamobile.shandong.util.Apk;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.GSApplication;

import java.io.File;
import java.util.Hashtable;

/**
 * class name: DownloadController 下载器控制类 用于初始化，删除，维护下载app的Load和 status 的几种状态Wait，Loading，Failed，
 * Install；
 * 
 */

public class DownloadController {
	private static DownloadController controller = new DownloadController();
	private final Hashtable<String, DownloadNotifier> controllerkMap = new Hashtable<String, DownloadNotifier>();

	private String LOG_TAG = "DownloadDatabaseHelper";

	private DownloadController() {
		super();
	}

	public static DownloadController getController() {
		return controller;
	}

	/**
	 * Each URL maps to one notifier, and registering a URL again replaces the earlier one. A null
	 * or empty URL list is ignored.
	 */
	public synchronized void registController(DownloadNotifier handler,
			String... urls) {
		if (urls == null || urls.length == 0) {
			return;
		}
		for (String url : urls) {
			controllerkMap.put(url, handler);
		}

	}

	public synchronized void removeController(String... urls) {
		if (urls == null || urls.length == 0) {
			return;
		}
		for (String url : urls) {
			controllerkMap.remove(url);
		}
	}

	public DownloadNotifier getController(String url) {
		return controllerkMap.get(url);
	}

	public synchronized void notifyController(Apk apk, DownloadStatus status,
			Context mAppContext) {
		// With no notifier registered for the URL, no status produces a notification.
		DownloadNotifier notifier = getController(apk.url);
		if (notifier != null) {
			notifier.setApk(apk);
			if (status == DownloadStatus.WAIT_DOWNLOAD) {
				System.out.println("notifyController WAIT_DOWNLOAD");

				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue(Contents.download.SHOWNOTIFY)) {
					notifier.handleWaitDownload();
				}

			} else if (status == DownloadStatus.DOWNLOADING) {
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue(Contents.download.SHOWNOTIFY)) {
					notifier.handleDownloading();
				}
			} else if (status == DownloadStatus.DOWNLOAD_FAILED) {
				System.out.println("notifyController DOWNLOAD_FAILED");
				// The URL is removed before the handler runs, so the executor accepts a new
				// download of it. The notifier held in the local variable still shows the failure.
				removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue(Contents.download.SHOWNOTIFY)) {
					notifier.handleDownloadFailed();

				}

			} else if (status == DownloadStatus.DOWNLOAD_VALID) {
				System.out.println("notifyController DOWNLOAD_VALID");
				removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue(Contents.download.SHOWNOTIFY)) {
					notifier.handleDownLoadValid();
				}
			}
		}  
	}

	private void removeDownloadFile(String packageName) {
		try {
			File f = GSApplication.getInstance().getFileStreamPath(
					packageName + ".apk");
			if (f.exists()) {
				Log.i(LOG_TAG, "removeDownloadFile path=" + f.getPath());
				f.delete();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "removeDownloadFile e=" + e);
		}
	}

}
