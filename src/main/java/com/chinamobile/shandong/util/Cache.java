/*
 * Abstract source of bitmaps looked up by URL; subclasses supply getBitmap.
 */
package com.chinamobile.shandong.util;

import android.graphics.Bitmap;

public abstract class Cache {

	abstract Bitmap getBitmap(String url);
}
