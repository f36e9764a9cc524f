/*
 * Downloads one APK over HTTP into the fixed file Contents.apkpath, resumes a partial download of
 * the same version, and opens the installer on success. run posts a waiting status, prepares the
 * file and its write position, then streams the body in 10 KB blocks. After each block it saves
 * the offset and version to preferences, so a later run can resume with a Range request. Progress,
 * failure and completion are reported to DownloadController, and the finally block removes the URL
 * from DownloadExcutor's running list. The run holds the Apk's monitor, so threads that share one
 * Apk object download in turn.
 */
package com.chinamobile.shandong.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.chinamobile.shandong.util.Apk;
import com.chinamobile.shandong.util.Contents;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * class name: DownloadThread 下载线程实现类 用于下载apk文件
 * 
 */
public class DownloadThread implements Runnable {
	Apk apk = null;
	private File apkFile;

	private RandomAccessFile randomAccessFile;


	private boolean downloadSucceeded = false;

	private DownloadSharedPreferences dsp = null;
	private Context mAppContext = null;

	/**
	 * @param apk
	 * @param context
	 */
	public DownloadThread(Apk apk, Context context) {
		this.apk = apk;
		dsp = DownloadSharedPreferences.getInstance(context);
		mAppContext = context.getApplicationContext();
	}

	/**
	 * 开始下载
	 * 刚开始调用run的时候，马上notifyController，创建等待下载的通知
	 */
	public void run() {
		System.out.println("DownloadThread run");

		DownloadController.getController().notifyController(apk,
				DownloadStatus.WAIT_DOWNLOAD, mAppContext);
		
		try {
			synchronized (apk) {
				// download catches its own exceptions and reports them as DOWNLOAD_FAILED, so
				// downloadSucceeded is set only after the whole body has been written.
				if (!createRandomAccessFile()) {
					download(randomAccessFile);
					close(randomAccessFile);
				}
				if (downloadSucceeded) {
					// 缓存下载信息于SharedPreferences
					DownloadSharedPreferences
							.getInstance(mAppContext).putLongValue(Contents.download.DOWNLOADINGOFFSET, 0L);// 将时刻记录的下载位置清零
					DownloadSharedPreferences
							.getInstance(mAppContext).putStringValue(Contents.download.DOWNLOADINGVERSION, ""); // 将时刻记录的下载版本清零，否则下次下载会从本次的位置开始续传，而不是从零开始。
					DownloadSharedPreferences
							.getInstance(mAppContext).putStringValue(Contents.download.DOWNLOADEDVERSION, apk.vcode);// 缓存已下载的版本
					DownloadSharedPreferences.getInstance(
							mAppContext).putStringValue(Contents.download.INSTALLURL, apkFile.getPath());// 缓存下载的安装路径
					// The installer is opened only when notifications are enabled, the same
					// preference that gates every notifier handler.
					if (DownloadSharedPreferences.getInstance(
							mAppContext).getBooleanValue(
							Contents.download.SHOWNOTIFY)) {
						installAPK();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(randomAccessFile);
			// The controller also removes the URL on failure or completion. Removing it here
			// covers an exception raised before download runs.
			DownloadExcutor.getInstance().removeDownloadingList(apk.url);
		}
	}

	/**
	 * 创建文件 上次下载的是同一个版本时从上次的位置续传，否则先删除现有文件，
	 * 再重新创建一个文件。
	 * 
	 * @return 总是返回false
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	Boolean createRandomAccessFile() throws FileNotFoundException, IOException {

		String downloadingVersion = DownloadSharedPreferences.getInstance(
				mAppContext).getStringValue(Contents.download.DOWNLOADINGVERSION);// 从缓存中找出上次正在下载的apk的版本
		apkFile = new File(Contents.apkpath);
		File filedownload = new File(Contents.apkdir);
		if (!filedownload.exists()) {
			filedownload.mkdirs();
		}
		if (!apkFile.exists()) {// 文件不存在时，缓存的下载位置已无效，从零开始下载
			DownloadSharedPreferences
					.getInstance(mAppContext).putLongValue(Contents.download.DOWNLOADINGOFFSET, 0L);
			DownloadSharedPreferences
					.getInstance(mAppContext).putStringValue(Contents.download.DOWNLOADINGVERSION, "");
			downloadingVersion = "";
		}
		// For the same version, the existing file is kept and written from the saved offset.
		// Otherwise a file left by another version is replaced by an empty one.
		if (!apkFile.exists() || apk.vcode.equals(downloadingVersion)) {// 文件不存在，或者上次下载的是同一个版本，那么，直接从上次的位置开始下载

		} else {// 否则
			apkFile.delete();// 删除旧文件
			apkFile.createNewFile();// 创建文件,为即将进行的下载做准备
		}
		// Mode rwd writes every change to the file's content to storage synchronously, so the
		// offset saved after each block matches bytes already on disk.
		randomAccessFile = new RandomAccessFile(apkFile, "rwd");
		setPermission();
		// Example: the saved version equals apk.vcode and the saved offset is 40960, so writing
		// resumes at byte 40960 and apk.offset is set to match. For another version the file is
		// empty and the position is whatever apk.offset already holds.
		if (apk.vcode.equals(downloadingVersion)) {// 同一个版本且已下载部分文件
			long downloadoffset = DownloadSharedPreferences.getInstance(
					mAppContext).getLongValue(Contents.download.DOWNLOADINGOFFSET);// 从缓存中找出上次的下载位置
			apk.offset = downloadoffset;
			// 将本地的下载起点移到最新
			randomAccessFile.seek(downloadoffset);
		} else {// 不同版本，则从新版本下载，起点为apk.offset
			randomAccessFile.seek(apk.offset);
		}
		return false;
	}

	/**
	 * 创建下载连接
	 * 
	 * @param apk
	 * @return
	 * @throws IOException
	 * @throws ProtocolException
	 */
	HttpURLConnection createConnection(Apk apk) throws IOException,
			ProtocolException {
		URL url = new URL(apk.url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30000);// 设置连接超时时间

		conn.setReadTimeout(10 * 1000);// 设置读取超时时间
		conn.setRequestMethod("GET");// 设置请求方式
		conn.setDoInput(true);// 打开读取权限
		String downloadingVersion = DownloadSharedPreferences.getInstance(
				mAppContext).getStringValue(Contents.download.DOWNLOADINGVERSION);// 从缓存中找出上次正在下载的apk的版本
		// The Range header is added under the same condition and with the same saved offset as the
		// file position, so the bytes the server sends line up with the file.
		if (apk.vcode.equals(downloadingVersion)) {// 同一个版本且已下载部分文件
			long downloadoffset = DownloadSharedPreferences.getInstance(
					mAppContext).getLongValue(Contents.download.DOWNLOADINGOFFSET);// 从缓存中找出上次的下载位置
			conn.setRequestProperty("Range", String.valueOf(apk
					.getDownloadRange(downloadoffset)));// 将本地的下载起点移到最新
			apk.offset = downloadoffset;
		}
		conn.connect();
		return conn;
	}

	/**
	 * 下载文件
	 * 
	 * @param randomAccessFile
	 */
	void download(RandomAccessFile randomAccessFile) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = createConnection(apk);
			int code = conn.getResponseCode();// 获取返回信息码
			// A 200 reply while resuming means the server sent the whole file and ignored the
			// Range. The file is then truncated and written from byte 0, while a 206 reply keeps
			// the resume position.
			if (code == HttpURLConnection.HTTP_OK && apk.offset > 0) {// 服务器返回完整文件，从头写入
				apk.offset = 0;
				randomAccessFile.setLength(0);
				randomAccessFile.seek(0);
			}
			is = conn.getInputStream();// 从网络上获得文件输入流

			byte[] buffer = new byte[1024 * 10];// 缓冲字节数组
			int len;
			while ((len = is.read(buffer)) != -1) {
				randomAccessFile.write(buffer, 0, len);
				apk.addOffset(len);
				// 缓存下载位置
				DownloadSharedPreferences
						.getInstance(mAppContext).putLongValue(Contents.download.DOWNLOADINGOFFSET, apk.offset);
				// 缓存下载版本
				DownloadSharedPreferences
						.getInstance(mAppContext).putStringValue(Contents.download.DOWNLOADINGVERSION, apk.vcode);

				DownloadController.getController().notifyController(apk,
						DownloadStatus.DOWNLOADING,  mAppContext);
			}
			// Reached only when the stream ends with -1. A read timeout or any other error goes to
			// the catch and reports DOWNLOAD_FAILED instead.
			DownloadController.getController().notifyController(apk,
					DownloadStatus.DOWNLOAD_VALID, mAppContext);
			downloadSucceeded = true;
		} catch (Exception e) {

			DownloadController.getController().notifyController(apk,
					DownloadStatus.DOWNLOAD_FAILED,mAppContext);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			close(is);
		}

	}

	/**
	 * A close error is printed and swallowed, so cleanup in finally blocks never throws.
	 */
	private void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Any exception from building or starting the intent is printed and dropped.
	 */
	private void installAPK() {
		try {
			String host = "file://";
			// Android 7 and later refuse a file:// URI that leaves the app: the installer reads the
			// file through the app's FileProvider, with read permission granted.
			Uri u = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(mAppContext,
					mAppContext.getPackageName() + ".fileprovider", apkFile) : Uri.parse(host + apkFile.getPath());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(u, "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK要在startActivity之前设置
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mAppContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPermission() {
		try {
			int perms = 0644;// rw-r--r--

			// android.os.FileUtils is reached by reflection, and every declared method named
			// setPermissions is invoked with the path, the mode and -1 for the last two arguments.
			// Any failure, such as the class or method being unavailable, is printed and ignored.
			Class<?> fileUtilsClass = Class.forName("android.os.FileUtils");

			Object tpmObj = fileUtilsClass.newInstance();

			java.lang.reflect.Method[] meth = fileUtilsClass
					.getDeclaredMethods();
			for (int i = 0; i < meth.length; i++) {
				if (meth[i].getName().equals("setPermissions")) {
					meth[i].invoke(tpmObj, apkFile.getPath(), perms, -1, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
