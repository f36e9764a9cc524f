/*
 * Process-wide LRU cache of byte arrays keyed by string, sized in bytes through sizeOf; the
 * private constructor makes the static instance the only one, and toStatics formats its counters.
 */
package com.chinamobile.shandong.util;

public class ImageCache extends android.util.LruCache<String, byte[]> {
	
	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes of array data before least-recently-used entries are
	 * evicted.
	 */
	public final static int CACHE_SIZE = 1024 * 1024 * 8;
	public static ImageCache cache = new ImageCache(CACHE_SIZE);
	
	public static ImageCache getCache() {
		return cache;
	}

	private ImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, byte[] value) {
		return value.length; // size of image(bytes)
	}
	
	public static String toStatics() {
		String str = "this.size()=" + cache.size() + ",maxSize=" + cache.maxSize() + ",putCount=" + cache.putCount()
				+ ",createCount=" + cache.createCount() + ",evictionCount=" + cache.evictionCount() + ",hitCount="
				+ cache.hitCount() + ",missCount=" + cache.missCount();
		return str;
	}

}
