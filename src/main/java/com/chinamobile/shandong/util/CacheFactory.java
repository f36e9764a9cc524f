/*
 * Maps type 0 to the shared DrawableCache; any other type yields null.
 */
package com.chinamobile.shandong.util;

public class CacheFactory {

	public static Cache getInstance(int type) {
		Cache ret = null;
		if (type == 0) {
			ret = DrawableCache.getInstance();
		}
		return ret;
	}
}
