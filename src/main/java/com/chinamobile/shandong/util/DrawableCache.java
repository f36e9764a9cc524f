/*
 * Fetches an image by URL as a Bitmap. getBitmap first looks up raw bytes in ImageCache under the
 * URL; on a miss, download pulls them over HTTP, and getBitmap stores them under the same key
 * before decoding. One shared instance comes from the synchronized getInstance. An empty URL, a
 * non-200 response or any I/O error comes back as null rather than an exception.
 */
package com.chinamobile.shandong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按网址取图片：先查 ImageCache 中缓存的字节，没有时下载并放入缓存（须在子线程调用）
 */
public class DrawableCache extends Cache {

	private static DrawableCache instance;

	private DrawableCache() {
	}

	public static synchronized DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}

	@Override
	Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		byte[] data = ImageCache.getCache().get(url);
		if (data == null) {
			data = download(url);
			if (data == null) {
				return null;
			}
			ImageCache.getCache().put(url, data);
		}
		// Bytes rather than bitmaps are cached, so each call decodes again; decodeByteArray
		// returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
