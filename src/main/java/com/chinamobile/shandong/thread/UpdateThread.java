package com.chinamobile.shandong.thread;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.shandong.util.Contents;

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
			// The response is expected as version#rest; only the part before the first # is
			// compared.
			String result = isNewVer(mContext);
			if (result.contains("#")) {
				String[] info = result.split("#");
				String server = info[0];
				// String comparison, not numeric: the server version must sort after versionName
				// to count as newer.
				if (server.compareTo(versionName) > 0)
					sendMessage(100, result, 0, 0);
				else
					// 当没有更新的时候，传空串
					sendMessage(101, "", 0, 0);
			} else {
				// A response without # also means no update, but its text is passed on.
				sendMessage(101, result, 0, 0);
			}
		} catch (Exception e) {
			// Any error, a missing package included, reports no update with an empty string.
			sendMessage(101, "", 0, 0);
			e.printStackTrace();
		}

	}

	public static String isNewVer(Context mContext) throws Exception {
		URL url = new URL(Contents.url_update + "/mobile/android/update.txt");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();
		int len = conn.getContentLength();
		byte[] buf = new byte[len];
		int size = 0;
		// Reads until exactly Content-Length bytes are in buf.
		while (size <= len && size != len) {
			int rsize = is.read(buf, size, len - size);
			size += rsize;
		}
		// The file is decoded as GBK.
		String value = new String(buf, 0, size, "gbk");
		return value;
	}
}
