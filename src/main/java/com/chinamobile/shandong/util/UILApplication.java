/*
 * Static setup for the Universal Image Loader library. initImageLoader configures the shared
 * ImageLoader with a disk cache in the app's own cache directory, initializes it, and records that
 * in initState. The two setOptions overloads build display options for image views. Both cache in
 * memory and on disk and decode as RGB_565; one adds rounded corners with a launcher placeholder,
 * the other uses a gray logo.
 */
package com.chinamobile.shandong.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.chinamobile.shandong.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class UILApplication extends Application {
	public static boolean initState = false;
	/** ImageLoader配置*/

	public static void initImageLoader(Context context) {
		// Directory named by Contents.UILCacheDir, resolved by StorageUtils under the app's own
		// storage.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, Contents.UILCacheDir);
		// LIFO order serves the newest image requests first, and the lowered thread priority keeps
		// loader threads below normal ones.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024) // 50 MiB
			.diskCache(new UnlimitedDiscCache(cacheDir))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		// Set only after init returns, so getInitState tells callers whether ImageLoader is ready
		// to use.
		initState = true;
	}
	public static boolean getInitState() {
		return initState;
	}
	/**
	 * A corner value callers can pass to setOptions(int); it is public and not final, so it can be
	 * changed at run time.
	 */
	public static int  DEGREE_90 = 90;
	/**
	 * 生成带圆角的DisplayImageOptions配置
	 * @param degree	图片圆角角度
	 * @return	DisplayImageOptions	图片显示配置
	 */
	public static DisplayImageOptions setOptions(int degree) {
		// RoundedBitmapDisplayer takes degree as a corner radius in pixels. RGB_565 stores 2 bytes
		// per pixel instead of 4, halving bitmap memory but dropping alpha.
		DisplayImageOptions options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) // resource or drawable
		.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(degree))
		.build();
		return options;
	}
	/** 获得默认图片的配置信息*/
	public static DisplayImageOptions setOptions() {
		DisplayImageOptions options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_logo_gray) // resource or drawable
		.showImageOnFail(R.drawable.ic_logo_gray) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
}
