/*
 * Checks for a newer app version. run() fetches a text file through isNewVer, takes the text
 * before the first '#' as the server version, and compares it with the installed versionName. A
 * newer server version sends the full reply to the Handler as code 100; every other outcome,
 * including any exception, sends code 101.
 */
package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateThread extends PublicThread {

	public UpdateThread(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();
		String versionName;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			String result = isNewVer(mContext);
			if (result.contains("#")) {
				String[] info = result.split("#");
				String server = info[0];
				// Dotted versions compare part by part as numbers, so 1.10 is newer than 1.9; a
				// missing part counts as 0.
				String[] serverParts = server.split("\\."), localParts = versionName.split("\\.");
				int newer = 0;
				// The loop stops at the first part that differs. For example, server 2.0.1 against
				// local 2.0 ties on 2 and on 0, then 1 beats the implied 0, giving newer = 1.
				for (int i = 0; newer == 0 && i < Math.max(serverParts.length, localParts.length); i++)
					newer = Integer.compare(i < serverParts.length ? Integer.parseInt(serverParts[i].trim()) : 0,
							i < localParts.length ? Integer.parseInt(localParts[i].trim()) : 0);
				if (newer > 0)
					sendMessage(100, result, 0, 0);
				else
					// 当没有更新的时候，传空串
					sendMessage(101, "", 0, 0);
			} else {
				// Without a '#', the raw reply goes out under 101, unlike the other 101 cases,
				// which send an empty string.
				sendMessage(101, result, 0, 0);
			}
		} catch (Exception e) {
			// A null versionName or a non-numeric part makes split or parseInt throw, which lands
			// here and is reported as no update.
			sendMessage(101, "", 0, 0);
			e.printStackTrace();
		}

	}

	/**
	 * Returns the body of update.txt under Contents.url_update, decoded as GBK. The finally block
	 * closes the stream and drops the connection even on error.
	 */
	public static String isNewVer(Context mContext) throws Exception {
		URL url = new URL(Contents.url_update + "/mobile/android/update.txt");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = null;
		try {
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			int len = conn.getContentLength();
			// A negative Content-Length means the length is unknown, so the stream is read to its
			// end instead.
			if (len < 0) {
				return new String(readAll(is), "gbk");
			}
			byte[] buf = new byte[len];
			int size = 0;
			// Reads until Content-Length bytes are in buf or the stream ends.
			while (size <= len && size != len) {
				int rsize = is.read(buf, size, len - size);
				if (rsize < 0)
					break;
				size += rsize;
			}
			// Only the size bytes actually read are decoded, so a short stream leaves no trailing
			// zero bytes in the text.
			String value = new String(buf, 0, size, "gbk");
			return value;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = is.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
}
