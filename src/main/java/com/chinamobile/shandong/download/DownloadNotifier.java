/*
 * Shows the state of one APK download as a system notification: waiting, percent done, failed, or
 * finished with a tap-to-install action. DownloadController passes in the latest Apk through
 * setApk before each handler call, so the text and progress use the current offset and size. Every
 * handler posts with the app's package name as tag and id 0. Each update therefore replaces the
 * previous notification instead of adding one, and all of them use the same green blinking light.
 */
package com.chinamobile.shandong.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Apk;
import com.chinamobile.shandong.util.Contents;

import java.io.File;

/**
 * class name: DownloadNotifier 下载通知栏实现类 用于通知栏初始化和刷新更新
 * 
 */
@SuppressLint("NewApi")  
public class DownloadNotifier implements DownloadStatus.DownloadHandler {

	/**
	 * Application context, so a notifier kept in the controller's static table does not hold on to
	 * an Activity.
	 */
	Context appContext = null;
	Apk apk = null;

	public DownloadNotifier(Apk apk, Context context) {
		this.apk = apk;
		this.appContext = context.getApplicationContext();

	}

	public void setApk(Apk apk) {
		this.apk = apk;
	}

	public void handleDownLoadValid() {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The bar is shown full at 100 of 100, and tapping the notification opens the installer on
		// the downloaded file. setWhen(0) gives a fixed timestamp instead of the posting time.
		android.app.Notification.Builder builder = new android.app.Notification.Builder(
				appContext).setProgress(100, 100, false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(getPendingIntallIntent(appContext))
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_finish))
				.setContentTitle(apk.name).setWhen(0);
		Notification notification = builder.getNotification();
		notification.ledARGB = 0xff00ff00; // 绿色
		notification.ledOnMS = 300; // 闪光时间
		notification.ledOffMS = 1000; // 闪光时间间隔
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The same tag and id are used in all four handlers, so this replaces the downloading
		// notification.
		manager.notify(appContext.getPackageName(), 0, notification);
	}

	public void handleDownloading() {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Percent done, from bytes written over total size. For example, offset 2,560,000 of size
		// 10,240,000 gives 256,000,000 / 10,240,000 = 25.
		int value = (int) ((apk.offset) * 100 / apk.size);
		android.app.Notification.Builder builder = new android.app.Notification.Builder(
				appContext).setProgress(100, value, false)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_downloading) + value + "%)")
				.setContentTitle(apk.name).setWhen(0);
		Notification notification = builder.getNotification();
		notification.ledARGB = 0xff00ff00; // 绿色
		notification.ledOnMS = 300; // 闪光时间
		notification.ledOffMS = 1000; // 闪光时间间隔
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(appContext.getPackageName(), 0, notification);
	}

	public void handleWaitDownload() {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The bar sits at 0 while the thread prepares the file and opens the connection.
		android.app.Notification.Builder builder = new android.app.Notification.Builder(
				appContext).setProgress(100, 0, false)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_pre))
				.setContentTitle(apk.name).setWhen(0);
		Notification notification = builder.getNotification();
		notification.ledARGB = 0xff00ff00; // 绿色
		notification.ledOnMS = 300; // 闪光时间
		notification.ledOffMS = 1000; // 闪光时间间隔
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(appContext.getPackageName(), 0, notification);
	}

	public void handleDownloadFailed() {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The bar stays at the percent reached when the download stopped.
		int value = (int) ((apk.offset) * 100 / apk.size);
		android.app.Notification.Builder builder = new android.app.Notification.Builder(
				appContext).setProgress(100, value, false)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_fail))
				.setContentTitle(apk.name).setWhen(0);
		Notification notification = builder.getNotification();
		notification.ledARGB = 0xff00ff00; // 绿色
		notification.ledOnMS = 300; // 闪光时间
		notification.ledOffMS = 1000; // 闪光时间间隔
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(appContext.getPackageName(), 0, notification);

	}

	private static Bitmap getResBitmap(Context context, int resid) {
		return null;
	}

	/**
	 * Builds the intent that opens the package installer on Contents.apkpath, the same path that
	 * DownloadThread writes to.
	 */
	private PendingIntent getPendingIntallIntent(Context context) {
		File file = new File(Contents.apkpath);
		String host = "file://";
		// Android 7 and later refuse a file:// URI that leaves the app: the installer reads the
		// file through the app's FileProvider, with read permission granted.
		Uri u = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileprovider", file) : Uri.parse(host + file.getPath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(u, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Android 12 and later refuse a PendingIntent that says neither mutable nor immutable.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}

}
