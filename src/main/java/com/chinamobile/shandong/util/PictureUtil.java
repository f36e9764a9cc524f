/*
 * Image helpers for picked pictures. compressBitmap decodes a file twice: first for its bounds,
 * which feed calculateInSampleSize, then for pixels at the chosen power-of-two scale. getPath
 * turns a gallery Uri into a filesystem path by branching on the document authority or the scheme.
 * It queries the data column through getDataColumn and falls back to the Uri's own path when a
 * lookup yields nothing or throws.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class PictureUtil {

	/**
	 * 按目标宽高缩小采样读取图片，读不到时返回 null
	 */
	public static Bitmap compressBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// If the bounds decode failed, outWidth and outHeight are -1, so the loop never doubles
		// and the second decode simply returns null.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 宽高都不小于目标值的最大 2 的幂采样率 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A zero or negative target would let every quotient pass, so scaling is skipped and 1 is
		// returned.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Example: a 4000x3000 image with a 800x600 target doubles to 2 (2000, 1500) and then to 4
		// (1000, 750). It stops at 4 because 500 < 800.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 把相册返回的 Uri 转成文件路径（支持 file://、content:// 和 4.4 起的文档 Uri）；
	 * 查不到时返回 uri.getPath()
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		try {
			if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					// Ids look like "primary:DCIM/a.jpg", which maps to the external storage
					// directory plus "/DCIM/a.jpg". Other volumes leave path null and fall back to
					// uri.getPath().
					String[] split = docId.split(":");
					if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
						path = Environment.getExternalStorageDirectory() + "/" + split[1];
					}
				} else if ("com.android.providers.downloads.documents".equals(authority)) {
					// The document id is parsed as a numeric row id; a non-numeric id throws, and
					// the catch below leaves the fallback path.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					path = getDataColumn(context, contentUri, null, null);
				} else if ("com.android.providers.media.documents".equals(authority)) {
					String[] split = docId.split(":");
					Uri contentUri = null;
					if ("image".equals(split[0])) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(split[0])) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(split[0])) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					if (contentUri != null && split.length > 1) {
						// The part after the colon selects the row; for example, image:42 queries
						// the Images table with _id=42.
						path = getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
					}
				}
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				path = getDataColumn(context, uri, null, null);
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				path = uri.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
