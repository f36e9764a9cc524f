/*
 * Runs download tasks on a shared pool of three threads and tracks, by Apk url, which downloads
 * are in progress. execute(Apk, Context) refuses a URL that is already tracked; otherwise it
 * starts a DownloadThread and records it. The entry is removed by the thread itself or by
 * DownloadController when the download ends. Every instance method is synchronized on the single
 * instance.
 */
package com.chinamobile.shandong.download;

import android.content.Context;

import com.chinamobile.shandong.util.Apk;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * class name: DownloadExcutor 下载执行类，控制线程的调度
 * 
 */
public class DownloadExcutor {

	private final int THREAD_POOL_FIX = 3;//3个并发线程
	private ExecutorService exec = Executors.newFixedThreadPool(THREAD_POOL_FIX);
	private Hashtable<String, DownloadThread> downloadingList = new Hashtable<String, DownloadThread>();
	private static DownloadExcutor excutor = new DownloadExcutor();
	private String LOG_TAG = "DownloadExcutor";

	private DownloadExcutor() {
		super();
	}

	/**
	 * @return DownloadExcutor
	 */
	public static synchronized DownloadExcutor getInstance() {
		return excutor;
	}

	/**
	 * 开启线程执行下载任务
	 * 
	 * @param runable
	 */
	public synchronized void execute(Runnable runable) {
		// A pool closed by shutdown() is replaced here, so execute works again afterwards;
		// submit() has no such replacement.
		if(exec.isShutdown()){
			exec = Executors.newFixedThreadPool(THREAD_POOL_FIX);
		}
		exec.execute(runable);
	}

	/**
	 * 关闭线程池
	 */
	public synchronized void shutdown() {
		exec.shutdown();
	}

	/**
	 * 提交下载任务到线程池
	 * 
	 * @param runable
	 */
	public synchronized void submit(Runnable runable) {
		exec.submit(runable);
	}

	/**
	 * 是否存在相关下载线程
	 * 
	 * @param apk
	 * @return
	 */
	public synchronized boolean hasTask(Apk apk) {
		return downloadingList.containsKey(apk.url);
	}

	/**
	 * 是否还有下载任务
	 * 
	 * @return
	 */
	public synchronized boolean hasThread() {
		return downloadingList.size() > 0;
	}

	/**
	 * 开启线程执行下载请求
	 * 
	 * @param apk
	 * @param context
	 * @return 已有相同下载任务时返回false
	 */
	public synchronized boolean execute(Apk apk, Context context) {
		// Keyed by url, so a second request for the same URL returns false until the first one is
		// removed.
		if (downloadingList.containsKey(apk.url)) {
			return false;
		}

		DownloadThread download = new DownloadThread(apk, context);
		this.execute(download);// 开启线程下载
		downloadingList.put(apk.url, download);
		return true;
	}

	/**
	 * 移除正在下载的任务
	 * 
	 * @param url
	 */
	public synchronized void removeDownloadingList(String url) {
		downloadingList.remove(url);
	}

}
