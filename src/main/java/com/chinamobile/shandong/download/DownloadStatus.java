/*
 * Four download states, each forwarding handleRefresh to the matching DownloadHandler method, so a
 * caller can dispatch on a status without a switch. DownloadNotifier implements the handler.
 * DownloadController compares statuses directly instead of calling handleRefresh.
 */
package com.chinamobile.shandong.download;

/**
 * class name: DownloadStatus 下载进度信息
 * 
 */
public enum DownloadStatus {
	/**
	 * 下载校验通过
	 */
	DOWNLOAD_VALID() {

		@Override
		public void handleRefresh(DownloadHandler stateatcion) {
			stateatcion.handleDownLoadValid();
		}
	},

	/**
	 * 正在下载
	 */
	DOWNLOADING() {

		@Override
		public void handleRefresh(DownloadHandler stateatcion) {
			stateatcion.handleDownloading();
		}
	},
	/**
	 * 等待下载
	 */
	WAIT_DOWNLOAD() {

		@Override
		public void handleRefresh(DownloadHandler stateatcion) {
			stateatcion.handleWaitDownload();
		}
	},
	/**
	 * 下载失败
	 */
	DOWNLOAD_FAILED() {

		@Override
		public void handleRefresh(DownloadHandler stateatcion) {
			stateatcion.handleDownloadFailed();
		}
	};

	/**
	 * current download size bundle key
	 */
	public static final String KEY_BUNDLE_CURRENT_DOWNLOAD_SIZE = "currentDownloadSize";

	public abstract void handleRefresh(DownloadHandler stateatcion);

	/**
	 * The callbacks take no arguments, so an implementation holds its own download data, as
	 * DownloadNotifier does with its Apk.
	 */
	public static interface DownloadHandler {
		void handleDownloading();

		void handleDownloadFailed();

		void handleDownLoadValid();

		void handleWaitDownload();

	}
}
